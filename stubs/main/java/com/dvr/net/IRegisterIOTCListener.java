// Stand-in for the DVR SDK's listener interface com.dvr.net.IRegisterIOTCListener: the callbacks its implementers
// in the app override. The stand-in DvrNet calls receiveSessionInfo(channel, code, message) for a channel error.
package com.dvr.net;

import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;

public interface IRegisterIOTCListener {
	int receiveSessionInfo(int nChannel, int nErrorCode, String sSessionMsg);

	int receiveFrameData(int nChannel, int nFrmType, int nKeyfrm, int nHdTag, int nSize, long frmNo);

	int receiveChnConfigInfo(int nChannel, String aStrXml[]);

	int receiveHearbeatInfo(int nResult);

	int receiveTransData(byte[] pData, int nSize);

	int receiveUploadInfo(String sUploadMsg);

	int receivePlaybackInfo(String sPlaybackGuid, int nResult, String sPlaybackMsg);

	int receiveIOStatusInfo(IOInfo[] IoList, AccInfo nAcc, PluseInfo nPulse);

	int receiveOBDInfo(OBDInfo oOBDInfo);

	int receiveGPSInfo(SimpleGPSInfo oGPSInfo);

	int receiveAccelerateInfo(AccelInfo oAccelInfo);

	int receiveParameter(String sIdentity, String sParaInfo);

	int receiveStateInfo(StateInfo info);

	int receiveEventStatusInfo(int status, int status1, int status2);

	int receivePBInfo(PBInfo info);

	int receivePunchCardInfo(PunchCardInfo info);

	int receiveSensorInfo(SensorInfo info);

	int receiveBlackBoxStateFrame(int i, BlackBoxStateFrame[] aState);

	int receiveBlackBoxGpsFrame(int i, BlackBoxGpsFrame[] aState);

	int receiveBlackBoxAlarmFrame(int i, BlackBoxAlarmFrame[] aState);

	int receiveBlackBoxAccelFrame(int i, BlackBoxAccelFrame[] aState);

	int receiveProxyMsgData(byte[] pData, int nSize);

	int receiveX6Info(X6Info x6Info);

	int receiveMediaTaskStop(String sGuid);
}
