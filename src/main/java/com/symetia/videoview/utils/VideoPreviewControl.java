/*
 * Shared controller for live multi-channel preview, holding one IPreviewBiz per channel in an
 * array sized by setPreviewBiz. Starting, stopping, muting and stream switching are queued on
 * BaseBiz's single executor, so they run in call order off the caller's thread, while recording
 * and capture run directly. As the stream library's frame, audio and session callback, it forwards
 * RGB frames to registered listeners only for channels currently visible, judged from the layout
 * type, the first channel of the group page and the focus channel. The remaining stream callbacks
 * are accepted and ignored.
 */
package com.symetia.videoview.utils;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.avstream.RealPlayInterface;
import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.biz.IPreviewBiz;
import com.symetia.videoview.biz.PreviewBizImpl;
import com.symetia.videoview.common.StreamType;
import com.symetia.videoview.common.VideoFrameType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VideoPreviewControl  implements RealPlayInterface, AudioTrackInterface, IRegisterIOTCListener {
	
	private static final String TAG = "VideoPreviewControl";

	/**
	 * Last mute setting, applied to each channel created later in playVideo so new channels match
	 * the current state.
	 */
	private boolean isMute = false;
	
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static VideoPreviewControl mVideoPreviewControl;
	
	/**
	 * One slot per channel, indexed by channel number; a null slot means that channel is not
	 * playing. The array itself stays null until setPreviewBiz runs, and every method checks for
	 * that.
	 */
	private IPreviewBiz [] previewBizImplArray;
	
	/**
	 * Channel whose frames pass in SINGLE layout and the only channel whose audio is written.
	 */
	private int mFocusChannel = 0;
	
	/**
	 * In GROUP layout, frames pass for this channel and the three after it.
	 */
	private int mFirstChannelOfPage;
	
	/**
	 * Set by onVideoFrameChangedListener and read on each RGB frame to pick the filtering rule.
	 */
	private VideoFrameType mVideoFrameType = VideoFrameType.GROUP; 
	
	private VideoPreviewControl(){};
	
	/**
	 * Listeners are cast to RealPlayInterface for frames and to IRegisterIOTCListener for session
	 * info, so each must implement the interface of every callback it will receive. Iteration
	 * holds the list's own lock, as a synchronized list requires.
	 */
	private List<Object> regList = Collections.synchronizedList(new Vector<Object>());
	
	public static VideoPreviewControl getInstance(){
		if(mVideoPreviewControl == null){
			mVideoPreviewControl = new VideoPreviewControl();
		}
		return mVideoPreviewControl;
	}

	/**
	 * Replaces the slots with an empty array of the given length; channel objects in the old array
	 * are not stopped by this method.
	 */
	public void setPreviewBiz(int length) {
		previewBizImplArray = new PreviewBizImpl[length];
	}
	
	/**
	 * 录像 
	 */
	public void recordVideo(String path) {
		if(previewBizImplArray == null){
			return ;
		}
		// The same path argument is passed to every playing channel.
		for(int i = 0; i < previewBizImplArray.length; i++) {
			IPreviewBiz previewBiz = previewBizImplArray[i];
			if(previewBiz != null)
				previewBiz.RecordingVideo(path);
		}
	}

	/**
	 * Returns true only when the slot was empty and a new channel was created and its start
	 * queued; playback itself runs later on the executor, so true does not mean the stream opened.
	 * An existing channel is left untouched and gives false.
	 */
	public boolean playVideo(final int index, StreamType streamType) {
		boolean playResult = false;
		if(previewBizImplArray == null){
			return playResult;
		}
		if (previewBizImplArray[index] == null) {
			final IPreviewBiz previewBiz = new PreviewBizImpl(index, streamType, this, this);
			playResult = true;
			previewBizImplArray[index] = previewBiz;
			// Mute is applied before the start is queued, so the channel begins with the current
			// setting.
			previewBizImplArray[index].setMute(isMute);
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					previewBiz.playVideo();
				}
			});
		}
		return playResult;
	}
	
	/**
	 * @param picturename path prefix of the captured images
	 */
	public List<Map<String, Object>> captureImage(String picturename) {
		List<Map<String, Object>> bmpList = new ArrayList<Map<String, Object>>();
		if(previewBizImplArray == null){
			return bmpList;
		}
		for (int i = 0; i < previewBizImplArray.length; i++) {
			final IPreviewBiz previewBiz = previewBizImplArray[i];
			if (previewBiz != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Channel numbers in names are 1-based and padded to two digits, e.g. prefix
				// "/sdcard/cap" with channel index 0 gives "/sdcard/cap_01.jpg", and index 11
				// gives "/sdcard/cap_12.jpg".
				String bmpName = String.format("_%02d.jpg", i + 1);
				final String path = picturename + bmpName;
				// Each entry holds the 0-based channel under "channel" and the image path under
				// "path"; empty slots get no entry.
				map.put("channel", i);
				map.put("path", path);
				previewBiz.getCapture(path);
				bmpList.add(map);
			}
		}
		return bmpList;
	}
	
	/**
	 * 设置静音
	 * @param mute
	 */
	public void setMute(final boolean mute) {
		// Stored before the loop so channels created after this call also get the new setting.
		isMute = mute;
		if (previewBizImplArray != null) {
			for (int i = 0; i < previewBizImplArray.length; i++) {
				final IPreviewBiz previewBiz = previewBizImplArray[i];
				// A task is queued for every slot, and the null check runs against the object
				// captured now, not whatever the slot holds when the task runs.
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						if (previewBiz != null)
							previewBiz.setMute(mute);
					}
				});
			}
		}
	}

	/**
	 * 停止录像
	 */
	public void stoprecordvideo() {
		if(previewBizImplArray == null){
			return ;
		}
		for (int i = 0; i < previewBizImplArray.length; i++) {
			IPreviewBiz previewBiz = previewBizImplArray[i];
			if (previewBiz != null)
				previewBiz.StopRecordingVideo();
		}
	}
	/**
	 * 停止播放
	 */
	public void stopVideo(int index) {
		// An index at or past the array length is ignored.
		if(previewBizImplArray == null || previewBizImplArray.length <= index){
			return ;
		}
		final IPreviewBiz previewBiz = previewBizImplArray[index];
		// The slot is cleared at once, so a following playVideo for this index creates a new
		// channel immediately; its start is queued after this stop.
		previewBizImplArray[index] = null;
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (previewBiz != null)
					previewBiz.stopVideo();
			}
		});
	}

	/**
	 * Stops every channel on the calling thread instead of the executor, so it blocks until each
	 * stopVideo returns. It first waits for the tasks already queued on the single executor, so a
	 * channel's queued start runs before its stop and not after it.
	 */
	public void stopVideoInAsyncTask() {
		if (previewBizImplArray != null) {
			try {
				BaseBiz.getSingleExe().submit(new Runnable() {
					@Override
					public void run() {
					}
				}).get();
			} catch (Exception e) {
				// A failed or interrupted wait is only printed, and the stops below proceed
				// anyway.
				e.printStackTrace();
			}
			for (int i = 0; i < previewBizImplArray.length; i++) {
				if (previewBizImplArray[i] != null)
					previewBizImplArray[i].stopVideo();
				// Every slot is cleared, whether or not it held a channel.
				previewBizImplArray[i] = null;
			}
		}
	}

	public void closeVideo() {
		if(previewBizImplArray == null){
			return ;
		}
		for(int i = 0; i < previewBizImplArray.length; i++){
			// Each stop is only queued, so closeVideo returns before the channels have stopped.
			stopVideo(i);
		}

	}


	@Override
	public int receiveSessionInfo(int nChannel, int nErrorCode, String sSessionMsg) {
		synchronized (regList) {
			for (Object obj : regList) {
				((IRegisterIOTCListener) obj).receiveSessionInfo(nChannel, nErrorCode, sSessionMsg);
			}
		}
		return 0;
	}

	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] pBuffer, int rw, int rh, int type) {
		if (previewBizImplArray != null) {
			synchronized (regList) {
				// For example, with first channel 4, frames from channels 4 to 7 pass if their
				// slot is set, and channel 8 is dropped; frames for a cleared slot are dropped
				// too.
				if (mVideoFrameType == VideoFrameType.GROUP) {
					if (nChannel >= mFirstChannelOfPage && nChannel < mFirstChannelOfPage + 4 && previewBizImplArray[nChannel] != null) {
						for (Object obj : regList) {
							((RealPlayInterface) obj).RealPlayRGBFrame(nChannel, pBuffer, rw, rh, type);
						}
					}
				} else if (mVideoFrameType == VideoFrameType.SINGLE) {
					// Any layout other than GROUP or SINGLE passes no frames.
					if (nChannel == mFocusChannel && previewBizImplArray[nChannel] != null) {
						for (Object obj : regList) {
							((RealPlayInterface) obj).RealPlayRGBFrame(nChannel, pBuffer, rw, rh, type);
						}
					}
				}
			}
		}
	}
	
	public IPreviewBiz[] getPreviewBizImplArray() {
		return previewBizImplArray;
	}
	
	public <T> void registerListener(T callback) {
		synchronized (regList) {
			// The first registration also hooks this controller into PreviewBizImpl, so stream
			// callbacks reach it only while at least one listener is registered. A callback
			// already in the list is not added twice.
			if (regList.size() == 0) {
				PreviewBizImpl.registerIOTCListener(this);
			}
			if (regList.contains(callback))
				return;
			regList.add(callback);
		}
	}

	public <T> void unregisterListener(T callback) {
		synchronized (regList) {
			if (regList.contains(callback))
				regList.remove(callback);
			// Removing the last listener unhooks the controller; this also happens when an unknown
			// callback is passed while the list is empty.
			if (regList.size() == 0) {
				PreviewBizImpl.unregisterIOTCListener(this);
			}
		}
	}
    
	/**
	 * 监听预览页面视频切换
	 */
	public void onVideoFrameChangedListener(VideoFrameType videoFrameType, final int showChannel) {
		// The layout is stored before the null check, so frame filtering switches mode even when
		// no channels exist.
		mVideoFrameType = videoFrameType;
		if (previewBizImplArray == null) {
			return;
		}
		for (int i = 0; i < previewBizImplArray.length; i++) {
			if (mVideoFrameType == VideoFrameType.GROUP) {
				// showChannel is a bit mask, with bit i selecting channel i. For example, 5
				// (binary 101) selects channels 0 and 2. Selected channels switch to the phone
				// stream in GROUP layout and to the main stream in SINGLE layout, and unselected
				// channels are left as they are.
				if ((((showChannel >> i) & 1) != 0)) {
					final IPreviewBiz previewBiz = previewBizImplArray[i];
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							if (previewBiz != null)
								previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE);
						}
					});
				}
			} else if (mVideoFrameType == VideoFrameType.SINGLE) {
				if ((((showChannel >> i) & 1) != 0)) {
					final IPreviewBiz previewBiz = previewBizImplArray[i];
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							if (previewBiz != null)
								previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
						}
					});
				}
			}
		}
	}
    
	public void setmFocusChannel(int channel) {
		LogManager.d(TAG, "setmFocusChannel(" + channel + ")");
		// Takes effect on the next audio packet and RGB frame, which compare against this value.
		mFocusChannel = channel;
	}
	public void setmFirstChannelOfPage(int channel) {
		LogManager.d(TAG, "setmFirstChannelOfPage(" + channel + ")");
		// Takes effect on the next RGB frame in GROUP layout.
		mFirstChannelOfPage = channel;
	}

	@Override
	public void InputAudioData(int nChannel, byte[] pData, int nSize) {
		// Audio is played only for the focus channel; nChannel must fall within the array. The slot
		// is read once, as stopVideo can empty it from another thread.
		final IPreviewBiz previewBiz = previewBizImplArray == null ? null : previewBizImplArray[nChannel];
		if (previewBiz == null) {
			return;
		}
		if (nChannel == mFocusChannel) {
			previewBiz.writeVoiceData(pData, nSize);
		}
	}

	@Override
	public int receiveFrameData(int nChannel, int nFrmType, int nKeyfrm, int nHdTag, int nSize, long frmNo) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int nChannel, String aStrXml[]) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int nResult) {
		return 0;
	}

	@Override
	public int receiveTransData(byte[] pData, int nSize) {
		return 0;
	}

	@Override
	public int receiveUploadInfo(String sUploadMsg) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String sPlaybackGuid, int nResult, String sPlaybackMsg) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] IoList, AccInfo nAcc, PluseInfo nPulse) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo oOBDInfo) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo oGPSInfo) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo oAccelInfo) {
		return 0;
	}

	@Override
	public int receiveParameter(String sIdentity, String sParaInfo) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo info) {
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int status, int status1, int status2) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo info) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo info) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo info) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int i, BlackBoxStateFrame[] aState) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int i, BlackBoxGpsFrame[] aState) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int i, BlackBoxAlarmFrame[] aState) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int i, BlackBoxAccelFrame[] aState) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] pData, int nSize) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info x6Info) {
		return 0;
	}

	@Override
	public int receiveMediaTaskStop(String sGuid) {
		return 0;
	}

}
