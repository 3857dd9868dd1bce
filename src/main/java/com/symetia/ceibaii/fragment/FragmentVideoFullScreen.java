/*
 * Shows live video for one channel in a full-screen layout. The channel is fixed when the fragment
 * is created and restored from its arguments in onCreate. The fragment registers itself with
 * PreviewBizImpl for device callbacks when its view is built and unregisters in onDestroy. RGB
 * frames and connection state are passed to the VideoFullScreenLayout only when they name this
 * channel, and the device name is passed whenever the view exists. Every other device callback is
 * accepted and ignored.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.ixnetia.ceibaii.herocms.R;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.view.VideoFullScreenLayout;
import com.symetia.videoview.biz.PreviewBizImpl;

public class FragmentVideoFullScreen extends Fragment implements
		View.OnClickListener, RealPlayInterface, IRegisterIOTCListener {

	private static final String TAG = "FragmentVideoFullScreen";

	/**
	 * Bundle key under which newInstance stores the channel number.
	 */
	private static String CURRENT_CHANNEL = "channel";

	/**
	 * -1 means no channel was given; a fragment left at -1 forwards only callbacks that also pass
	 * -1.
	 */
	private int mChannel = -1;

	private CeibaiiApplication myApp;

	private VideoFullScreenLayout mVideoFullScreenLayout;

	public static FragmentVideoFullScreen newInstance(int channel) {
		FragmentVideoFullScreen fragment = new FragmentVideoFullScreen();
		// The channel is set on the field and also saved in the arguments, so a fragment the
		// framework re-creates gets it back in onCreate.
		fragment.setmChannel(channel);

		Bundle args = new Bundle();
		args.putInt(CURRENT_CHANNEL, channel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// If the key is missing, the current field value is kept as the default.
			mChannel = getArguments().getInt(CURRENT_CHANNEL, mChannel);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView(" + mChannel + ")");

		View v = inflater.inflate(R.layout.fragment_video_fullscreen, container,
				false);

		mVideoFullScreenLayout = (VideoFullScreenLayout) v
				.findViewById(R.id.video_fullscreen_layout);
		mVideoFullScreenLayout.setOnClickListener(this);

		mVideoFullScreenLayout.setmPage(mChannel);

		// Registration happens after the layout field is assigned; it is undone in onDestroy
		// rather than when the view goes away.
		PreviewBizImpl.registerIOTCListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		LogManager.d(TAG, "onClick(" + mChannel + ")");

		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		super.onDestroy();
		PreviewBizImpl.unregisterIOTCListener(this);
	}

	public int getmChannel() {
		return mChannel;
	}

	public void setmChannel(int mChannel) {
		this.mChannel = mChannel;
	}

	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] data, int width,
			int height, int ratote) {
		// Every frame is logged; the check below then drops frames for other channels and any
		// frame that arrives before the view exists. For example, a fragment for channel 2 ignores
		// a frame with nChannel 3.
		LogManager.d(TAG, "RealPlayRGBFrame() nChannel=" + nChannel
				+ "  mChannel=" + mChannel
				+ "\n  mVideoFullScreenLayout=" + mVideoFullScreenLayout);
		if (nChannel == mChannel && mVideoFullScreenLayout != null) {
			mVideoFullScreenLayout.RealPlayRGBFrame(nChannel, data, width,
					height, ratote);
		}
	}

	public void setmCurrentState(String devName, int nChannel, int mCurrentState) {

		LogManager.d(TAG, "nChannel=" + nChannel + " setmCurrentState("
				+ mCurrentState + ")");
		// Uses the same filter as frames: only state for this fragment's channel is forwarded,
		// together with the device name.
		if (nChannel == mChannel && mVideoFullScreenLayout != null) {
			mVideoFullScreenLayout.setmCurrentState(devName, mCurrentState);
		}
	}

	public void setDevName(String devName) {
		LogManager.d(TAG, "setDevName(" + devName + ")");
		// No channel check is made here, unlike the two methods above; any name is shown as long
		// as the view exists.
		if (mVideoFullScreenLayout != null) {
			mVideoFullScreenLayout.setDevName(devName);
		}
	}

	/**
	 * This and the listener callbacks below do nothing and return 0; video reaches this fragment
	 * only through RealPlayRGBFrame and setmCurrentState.
	 */
	@Override
	public int receiveEventStatusInfo(int arg0, int arg1, int arg2) {
		return 0;
	}

	@Override
	public int receiveFrameData(int arg0, int arg1, int arg2, int arg3,
			int arg4, long arg5) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int arg0) {
		return 0;
	}

	@Override
	public int receiveParameter(String arg0, String arg1) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receiveSessionInfo(int nChannel, int errorCode, String errorCause) {
		return 0;
	}

	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] iolist, AccInfo accInfo, PluseInfo pluseInfo) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo obdinfo) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info x6info) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo gpsinfo) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo accelinfo) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo stateinfo) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo sessionInfo) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo info) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo info) {
		return 0;
	}

	/**
	 * The black box frame callbacks are ignored too; the arrays passed in are never read.
	 */
	@Override
	public int receiveBlackBoxGpsFrame(int nState, BlackBoxGpsFrame[] bbFrameList) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int nState, BlackBoxAlarmFrame[] bbFrameList) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int nState, BlackBoxAccelFrame[] bbFrameList) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int nState, BlackBoxStateFrame[] bbFrameList) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int arg0, String[] arg1) {
		return 0;
	}

	@Override
	public int receiveMediaTaskStop(String arg0) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] arg0, int arg1) {
		return 0;
	}

	@Override
	public int receiveUploadInfo(String arg0) {
		return 0;
	}

}
