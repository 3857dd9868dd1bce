/*
 * Shows a connected vehicle's live video channels full screen, with a top bar for mute and exit
 * and a bottom bar of per-channel checkboxes that both hide after 4 seconds. onCreate reads the
 * channel bitmask and count from the application's connected-car entity, registers with
 * VideoPreviewControl for frames, builds one checkbox row per channel and places
 * FragmentVideoFullScreenPager in the container. Frames from RealPlayRGBFrame are passed through
 * BaseBiz.executeSingle to that fragment. Channel toggles, mute changes and page changes update
 * application-wide state and set an activity result, and `handler` messages drive the hide and
 * toggle timers for the bars.
 */
package com.symetia.ceibaii;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.fragment.FragmentVideoFullScreenPager;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.view.VideoChannelHorizontalScrollView;
import com.symetia.ceibaii.view.VideoFullScreenView;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.common.StreamType;
import com.symetia.videoview.utils.VideoPreviewControl;

/**
 * 视频预览全屏 
 *
 */
public class VideoFullScreenActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, VideoFullScreenView.OnVideoFrameDoubleTapListener,
View.OnClickListener,RealPlayInterface ,View.OnTouchListener,VideoFullScreenView.OnVideoTouchUpListener,IRegisterIOTCListener{

	private static final String TAG = "VideoFullScreenActivity";

	private ImageView mExitFullScreenImageView;
	private ImageView mMuteImageView;

	private LinearLayout mBottomLinearLayout;
	private RelativeLayout mTopRelativeLayout;
	private LinearLayout mChanneCountlLinearLayout;
	private VideoChannelHorizontalScrollView mVideoChannelHorizontalScrollView;

	private RelativeLayout[] mChannelRelativeLayout;
	private CheckBox[] mChannelCheckBox;
	private TextView[] mChannelTextView;


	private VideoPreviewControl mVideoPreviewControl ;
	private FragmentVideoFullScreenPager mFragmentVideoFullScreenPager;

	private ConnectedCarInfoEntity mConnectedCarInfoEntity;
	private CeibaiiLocalService mCeibaiiLocalService;

	/**
	 * Bitmask of enabled channels: bit i set means channel i is checked and playing, e.g. 5
	 * (binary 101) means channels 0 and 2.
	 */
	private int mChannel = 0;
	/**
	 * Number of channel rows built in onCreate; falls back to 4 when no car is connected.
	 */
	private int mChannelCount = 0;
	private boolean isMute = false;
	/**
	 * Whether the top and bottom bars are shown; the handler reads it to decide which way a tap
	 * toggles them.
	 */
	private boolean isVisiable = true;

	/**
	 * `handler` message codes: HIDETIMER only hides the bars, while SHOWTIMER toggles them.
	 */
	private static int VISIABLE_HIDETIMER = 1;
	private static int VISIABLE_SHOWTIMER = 2;
	/**
	 * Set by a drag of more than two move events or by a double tap, and cleared by the next
	 * touch-up, so that touch-up does not toggle the bars.
	 */
	private boolean isDoubleTapOrDrag = false;//是否为double tap事件
	private GestureDetector mGestureDetector;
	/**
	 * ACTION_MOVE events counted within the current gesture on the video container; reset on
	 * ACTION_UP.
	 */
	private int mMoveCount = 0;
	/**
	 * Index of the focused pager page, taken from the application and updated in onPageSelected.
	 */
	private int mCurrentChannel = -1;

	private String devName;

	private CeibaiiApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.d(TAG, "onCreate()");
		// Keeps the screen awake and hides the status bar while video is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_layout_fullscreen);

		myApp = CeibaiiApplication.newInstance();
		myApp.setmOnVideoFrameDoubleTapListener(this);
		myApp.setmOnVideoTouchUpListener(this);

		// Without a connected car, mChannel stays 0 and mute stays false, so four unchecked rows
		// are built and every click handler only shows a toast.
		mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
		if(mConnectedCarInfoEntity != null){
			devName = mConnectedCarInfoEntity.getName();
			mChannel = mConnectedCarInfoEntity.getChannel();
			mChannelCount = mConnectedCarInfoEntity.getChannelCount();
			isMute = myApp.isMute();
		}else{
			mChannelCount = 4;
		}

		LogManager.d(TAG, "mChannelCount=" + mChannelCount + " mChannel=" + mChannel);
		// Registers before any channel is played so frames reach RealPlayRGBFrame; focus starts on
		// the channel stored in the application.
		mVideoPreviewControl = VideoPreviewControl.getInstance();
		mVideoPreviewControl.registerListener(this);
		mVideoPreviewControl.setmFocusChannel(myApp.getmCurrentChannel());
		mCurrentChannel = myApp.getmCurrentChannel();

		// The service reference is filled in asynchronously by mServiceConnection; the binding is
		// released in onDestroy.
		this.bindService(new Intent(this, CeibaiiLocalService.class), mServiceConnection, Service.BIND_AUTO_CREATE);

		mTopRelativeLayout = (RelativeLayout)findViewById(R.id.video_fullscreen_top);
		mTopRelativeLayout.setOnTouchListener(this);

		mBottomLinearLayout = (LinearLayout)findViewById(R.id.video_fullscreen_bottom);
		mBottomLinearLayout.setOnTouchListener(this);

		mVideoChannelHorizontalScrollView = (VideoChannelHorizontalScrollView)findViewById(R.id.video_fullscreen_videochannelhorizontalscrollview);
		mVideoChannelHorizontalScrollView.setOnTouchListener(this);


		mMuteImageView = (ImageView)findViewById(R.id.video_fullscreen_mute);
		if(isMute){
			mMuteImageView.setBackgroundResource(R.drawable.video_mute_press);
		}else{
			mMuteImageView.setBackgroundResource(R.drawable.video_mute_normal);
		}
		mMuteImageView.setOnClickListener(this);

		mExitFullScreenImageView = (ImageView)findViewById(R.id.video_fullscreen_exit);
		mExitFullScreenImageView.setOnClickListener(this);

		// First auto-hide of the bars; each later interaction removes and re-queues this message
		// to restart the 4 s countdown.
		handler.sendEmptyMessageDelayed(VISIABLE_HIDETIMER, 4000);

		mChanneCountlLinearLayout = (LinearLayout)findViewById(R.id.video_fullscreen_channelcount_contianer);

		// Arrays sized by the channel count; a count of 0 builds no rows.
		mChannelRelativeLayout = new RelativeLayout[mChannelCount];
		mChannelCheckBox = new CheckBox[mChannelCount];
		mChannelTextView = new TextView[mChannelCount];

		for(int i = 0; i < mChannelCount; i++){

			mChannelRelativeLayout[i] = (RelativeLayout)getLayoutInflater().inflate(R.layout.video_channel_item, null);
			mChannelRelativeLayout[i].setOnClickListener(mChannelRelativeLayoutOnClickListener);
			// The tag carries the row index that mChannelRelativeLayoutOnClickListener reads back.
			mChannelRelativeLayout[i].setTag(i);
			mChannelCheckBox[i] = (CheckBox)mChannelRelativeLayout[i].findViewById(R.id.video_channel_cb);
			mChannelTextView[i] = (TextView)mChannelRelativeLayout[i].findViewById(R.id.video_channel_tv);
			// Tests bit i of the mask, e.g. mChannel = 6 (binary 110) checks rows 1 and 2; the
			// check is applied through the checkbox's message queue 100 ms later rather than
			// immediately.
			if(((mChannel >> i) & 1) != 0){
				final int channelIndex = i;
				mChannelCheckBox[i].postDelayed(new Runnable() {
					@Override
					public void run() {
						mChannelCheckBox[channelIndex].setChecked(true);
					}
				}, 100);

				LogManager.d(TAG, "i="+i);
			}
			// Labels are 1-based, so row 0 shows "1".
			mChannelTextView[i].setText("" + (i + 1));
			mChanneCountlLinearLayout.addView(mChannelRelativeLayout[i]);
		}

		mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

		mFragmentVideoFullScreenPager = FragmentVideoFullScreenPager.newInstance();
		// The fragment field is set before the transaction commits, so frames arriving early are
		// already forwarded to it.
		getSupportFragmentManager().beginTransaction().replace(R.id.video_fullscreen_container, mFragmentVideoFullScreenPager).commit();		

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.video_fullscreen_mute:

			// Restarts the 4 s hide countdown so the bars stay up while being used.
			handler.removeMessages(VISIABLE_HIDETIMER);
			handler.sendEmptyMessageDelayed(VISIABLE_HIDETIMER, 4000);

			if(mConnectedCarInfoEntity == null){
				Toast.makeText(myApp, getResources().getString(R.string.video_request_target_car) , Toast.LENGTH_SHORT).show();
			}else{
				LogManager.d(TAG, "onClick(" + myApp.isMute() +")");

				// Flips the application-wide mute flag, swaps the icon, pushes the new state to
				// VideoPreviewControl and returns it as a boolean under the extra "channel" with
				// RESULT_MUTE; setResult replaces any earlier result, so the caller sees only the
				// last action.
				if(myApp.isMute()){
					myApp.setMute(false);
					mMuteImageView.setBackgroundResource(R.drawable.video_mute_normal);
				}else{
					myApp.setMute(true);
					mMuteImageView.setBackgroundResource(R.drawable.video_mute_press);
				}

				mVideoPreviewControl.setMute(myApp.isMute());
				Intent intent = new Intent();
				intent.putExtra("channel", myApp.isMute());
				setResult(Constant.RESULT_MUTE, intent);
			}
			break;
		case R.id.video_fullscreen_exit:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		LogManager.d(TAG, "onTouch(pager)");
		// Touches on the bars or the channel strip only restart the hide countdown. On the video
		// container, a touch-up that was not a drag or double tap schedules a bar toggle 300 ms
		// later; a double tap inside that window cancels it through onVideoFrameDoubleTapListener.
		if (view.getId() == R.id.video_fullscreen_top
				|| view.getId() == R.id.video_fullscreen_bottom
				|| view.getId() == R.id.video_fullscreen_videochannelhorizontalscrollview){
			handler.removeMessages(VISIABLE_HIDETIMER);
			handler.sendEmptyMessageDelayed(VISIABLE_HIDETIMER, 4000);
		}else if(view.getId() == R.id.video_fullscreen_container){

			if(event.getAction() == MotionEvent.ACTION_MOVE){
				mMoveCount ++;
				// Up to two move events still count as a tap; the third marks the gesture as a
				// drag.
				if(mMoveCount > 2){
					isDoubleTapOrDrag = true;
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				if(!isDoubleTapOrDrag){
					handler.removeMessages(VISIABLE_SHOWTIMER);
					handler.sendEmptyMessageDelayed(VISIABLE_SHOWTIMER, 300);
				}else{
					isDoubleTapOrDrag = false;
				}
				mMoveCount = 0;
			}
			// Every container event is fed to the detector so MySimpleOnGestureListener can report
			// double taps.
			mGestureDetector.onTouchEvent(event);
		}

		// Returning false leaves the event unconsumed, so the touched view still handles it, such
		// as scrolling the channel strip.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogManager.d(TAG, "onTouchEvent(" + event.getAction() + ")");
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		LogManager.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogManager.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogManager.e(TAG, "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogManager.e(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		// Unregisters the listeners and drops pending messages, so no frame or timer reaches this
		// activity's views after it is gone.
		mVideoPreviewControl.unregisterListener(this);
		myApp.setmOnVideoFrameDoubleTapListener(null);
		myApp.setmOnVideoTouchUpListener(null);
		handler.removeMessages(VISIABLE_HIDETIMER);
		handler.removeMessages(VISIABLE_SHOWTIMER);
		// Pairs with bindService in onCreate.
		unbindService(mServiceConnection);
		super.onDestroy();

	}

	//Click event
	private View.OnClickListener mChannelRelativeLayoutOnClickListener = new View.OnClickListener() {
		// Toggles one channel row: flips its checkbox and its bit in mChannel, writes the mask
		// back to the shared entity, then stops or starts that channel's stream and updates the
		// pager's state for it.
		@Override
		public void onClick(View v) {

			handler.removeMessages(VISIABLE_HIDETIMER);
			handler.sendEmptyMessageDelayed(VISIABLE_HIDETIMER, 4000);

			if(mConnectedCarInfoEntity == null){
				Toast.makeText(myApp, getResources().getString(R.string.video_request_target_car) , Toast.LENGTH_SHORT).show();
			}else{
				int mIndex = (Integer) v.getTag();
				LogManager.d(TAG, "mIndex=" + mIndex);

				// Adding or subtracting the bit depends on the checkbox state matching the bit,
				// e.g. mChannel = 1 and row 2 unchecked gives 1 + 4 = 5, and tapping it again
				// gives 5 - 4 = 1.
				boolean isChecked = mChannelCheckBox[mIndex].isChecked();
				mChannelCheckBox[mIndex].setChecked(!isChecked);
				if(!isChecked){
					mChannel = mChannel + (1 << mIndex);
				}else{
					mChannel = mChannel - (1 << mIndex);
				}
				LogManager.d(TAG, "mChannel = " + mChannel);
				mConnectedCarInfoEntity.setChannel(mChannel);



				// A channel that was checked is stopped and shown as STOP; one that was unchecked
				// starts on the main stream and is shown as LOADING until frames arrive.
				if(isChecked){

					mVideoPreviewControl.stopVideo(mIndex);
					if(mFragmentVideoFullScreenPager != null){
						mFragmentVideoFullScreenPager.setmCurrentState(mConnectedCarInfoEntity.getName(), mIndex, VideoFullScreenView.STOP);
					}
				}else{ 

					mVideoPreviewControl.playVideo(mIndex, StreamType.MAIN_STREAM_TYPE);
					if(mFragmentVideoFullScreenPager != null){
						mFragmentVideoFullScreenPager.setmCurrentState(mConnectedCarInfoEntity.getName(), mIndex, VideoFullScreenView.LOADING);
					}
				}

				// Returns the new mask under the extra "channel" with RESULT_CHANNEL.
				Intent intent = new Intent();
				intent.putExtra("channel", mChannel);
				setResult(Constant.RESULT_CHANNEL, intent);

			}

		}
	};

	/**
	 * Created as a field, so it uses the looper of the thread that constructs the activity. A
	 * SHOWTIMER that finds the bars visible hides them and cancels the pending hide; one that
	 * finds them hidden shows them and starts a fresh 4 s hide.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what == VISIABLE_HIDETIMER){
				mTopRelativeLayout.setVisibility(View.GONE);
				mBottomLinearLayout.setVisibility(View.GONE);
				isVisiable = false;
			}else if(msg.what == VISIABLE_SHOWTIMER){
				LogManager.d(TAG, "handleMessage(VISIABLE_SHOWTIMER)");
				if(isVisiable){	
					handler.removeMessages(VISIABLE_HIDETIMER);
					mTopRelativeLayout.setVisibility(View.GONE);
					mBottomLinearLayout.setVisibility(View.GONE);
					isVisiable = false;
				}else{
					handler.removeMessages(VISIABLE_HIDETIMER);
					handler.sendEmptyMessageDelayed(VISIABLE_HIDETIMER, 4000);
					mTopRelativeLayout.setVisibility(View.VISIBLE);
					mBottomLinearLayout.setVisibility(View.VISIBLE);
					isVisiable = true;
				}
			}
		}
	};

	/**
	 * Keeps the local service instance from the binder; a disconnect leaves the last reference in
	 * place.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder)service).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Called by VideoPreviewControl for each RGB frame of a channel; the frame is forwarded to the
	 * pager fragment through BaseBiz.executeSingle, and dropped if the fragment field is null.
	 */
	@Override
	public void RealPlayRGBFrame(final int nChannel, final byte[] data, final int width, final int height, final int ratote) {
		LogManager.d(TAG, "RealPlayRGBFrame() nChannel=" + nChannel);
		BaseBiz.executeSingle( new Runnable() {
			@Override
			public void run() {
				if(mFragmentVideoFullScreenPager != null){
					mFragmentVideoFullScreenPager.RealPlayRGBFrame(nChannel, data, width, height, ratote);
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	/**
	 * Moves the preview focus to the selected page's channel, stores it in the application, and
	 * returns it under "currentpager" with RESULT_CURRENTPAGER.
	 */
	@Override
	public void onPageSelected(int position) {
		mVideoPreviewControl.setmFocusChannel(position);
		myApp.setmCurrentChannel(position);
		mCurrentChannel = position;

		Intent intent = new Intent();
		intent.putExtra("currentpager", position);
		setResult(Constant.RESULT_CURRENTPAGER, intent);
	}

	/**
	 * Marks every enabled channel as showing video data, e.g. mChannel = 3 marks channels 0 and 1;
	 * with no car it only shows the toast.
	 */
	public void setmCurrentState(){
		if(mConnectedCarInfoEntity == null){
			Toast.makeText(myApp, getResources().getString(R.string.video_request_target_car) , Toast.LENGTH_SHORT).show();
		}else{
			for(int i = 0; i < mChannelCount; i++){
				if((((mChannel >> i) & 1) == 1)){
					if(mFragmentVideoFullScreenPager != null){
						mFragmentVideoFullScreenPager.setmCurrentState(mConnectedCarInfoEntity.getName(), i, VideoFullScreenView.VIDEO_DATA);
					}
				}
			}
		}
	}

	/**
	 * Cancels the pending single-tap toggle and sets the flag so the touch-up that ends this
	 * gesture is ignored too.
	 */
	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		LogManager.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
		handler.removeMessages(VISIABLE_SHOWTIMER);
		isDoubleTapOrDrag = true;
	}

	@Override
	public void onVideoTouchUpListener(int channel) {
		LogManager.d(TAG, "onVideoTouchUpListener(" + channel + ")");
		// Same single-tap rule as in onTouch: toggle after 300 ms unless a double tap or drag set
		// isDoubleTapOrDrag. In that case, clear it.
		if(!isDoubleTapOrDrag){
			handler.sendEmptyMessageDelayed(VISIABLE_SHOWTIMER, 300);
		}else{
			isDoubleTapOrDrag = false;
		}
	}

	/**
	 * Only onDoubleTap acts, reporting -1 as the channel because the detector sees the whole
	 * container; the other overrides log or defer to the defaults.
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogManager.d(TAG, "onDoubleTap()");
			onVideoFrameDoubleTapListener(-1);
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			LogManager.d(TAG, "onFling()");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
	}

	/**
	 * The IRegisterIOTCListener callbacks from here to the end take no action and return 0; video
	 * reaches this activity only through RealPlayRGBFrame.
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
	public int receiveSessionInfo(int arg0, int arg1, String arg2) {
		return 0;
	}
	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}
	@Override
	public int receiveIOStatusInfo(IOInfo[] iolist, AccInfo accinfo,
			PluseInfo pluseInfo) {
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
	@Override
	public int receiveBlackBoxGpsFrame(int nState,
			BlackBoxGpsFrame[] bbFrameList) {
		return 0;
	}
	@Override
	public int receiveBlackBoxAlarmFrame(int nState,
			BlackBoxAlarmFrame[] bbFrameList) {
		return 0;
	}
	@Override
	public int receiveBlackBoxAccelFrame(int nState,
			BlackBoxAccelFrame[] bbFrameList) {
		return 0;
	}
	@Override
	public int receiveBlackBoxStateFrame(int nState,
			BlackBoxStateFrame[] bbFrameList) {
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
