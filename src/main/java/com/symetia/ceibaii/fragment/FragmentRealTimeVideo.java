/*
 * Runs the live-video screen for the connected vehicle: a child FragmentVideoView shows the
 * streams, a scrollable strip holds one checkbox per channel, and a toolbar offers open or close
 * all, snapshot, recording, mute, full screen and a text message to the vehicle. The open channels
 * are kept as a bitmask in mChannel, where bit i is the channel labelled i+1, and that mask is
 * mirrored into the shared ConnectedCarInfoEntity. showVideo then pushes the mask to the video
 * view and brings the checkboxes in line with it. Each open or close change is reported on a
 * background thread by UploadLog, and a handler that reposts itself every second closes all
 * channels once the configured idle minutes have passed. Sending a message is a GET followed by up
 * to MAX_QUERY_NUM result polls, and each reply code is fed back into mUpdateHandler.
 */
package com.symetia.ceibaii.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetia.ceibaii.herocms.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MessageEntity;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.TextUtils;
import com.symetia.ceibaii.view.VideoChannelHorizontalScrollView;
import com.symetia.ceibaii.webservice.DataEntity;
import com.symetia.ceibaii.webservice.WebService;
import com.symetia.videoview.common.Account;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.fragment.FragmentVideoView;
import com.symetia.videoview.listener.OnVideoFrameChangedListener;
import com.symetia.videoview.listener.OnVideoPageChangeListener;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, touch and video-callback listener, so onClick and onTouch tell
 * the toolbar buttons apart by view id.
 */
public class FragmentRealTimeVideo extends Fragment implements
		OnClickListener, OnVideoFrameChangedListener,
		OnVideoPageChangeListener, OnTouchListener {
	private static final String TAG = "FragmentRealTimeVideo";
	/**
	 * Static, so it is shared by every instance. newInstance(carinfo) writes it, then onCreate,
	 * onPause and showVideo read it from or write it back to the application object.
	 */
	private static ConnectedCarInfoEntity mConnectedCarInfoEntity;
	/**
	 * Child fragment that renders the video. It is created in onCreateView and added under the tag
	 * "fragmentvideo".
	 */
	private FragmentVideoView mFragmentVideoView;

	private MainActivity mMainActivity;

	private String devName;

	private RelativeLayout mOpenAllRelativeLayout;
	private RelativeLayout mSnapshotRelativeLayout;
	private RelativeLayout mVideoRecordingRelativeLayout;
	private RelativeLayout mMuteRelativeLayout;

	private ImageView mSnapshotImageView;
	private ImageView mVideotapeImagView;
	private ImageView mOpenAllImageView;

	private TextView mVideotapeTextView;
	private TextView mOpenAllTextView;

	private RelativeLayout mMessageRelativeLayout;

	private RelativeLayout mFullScreenRelativeLayout;
	private ImageView mFullScreenImageView;

	private ImageView mLeftImageView;
	private ImageView mRightImageView;

	/**
	 * These three arrays are parallel, indexed by channel, and sized to mChannelCount whenever the
	 * strip is built.
	 */
	private RelativeLayout[] mChannelRelativeLayout;
	private CheckBox[] mChannelCheckBox;
	private TextView[] mChannelTextView;

	/**
	 * Width of one channel cell, read from a dimension resource and handed to the scroll view so
	 * it can page the strip by whole cells.
	 */
	private int mPageScrollWidth;
	private VideoChannelHorizontalScrollView mVideoChannelHorizontalScrollView;

	private LinearLayout mChanneCountlLinearLayout;

	/**
	 * True between a recording start and stop made from this screen. The application's recording
	 * mask holds which channels are being recorded.
	 */
	private boolean isrecording = false;
	private boolean isFullScreen = false;
	/**
	 * Bitmask of the open channels. For example, channels 1 and 3 open give 0b101, which is 5.
	 */
	private int mChannel = 0;
	/**
	 * Number of channels on the vehicle. It falls back to 4 when there is no connected vehicle, so
	 * the strip still shows four disabled-looking cells.
	 */
	private int mChannelCount = 0;
	private final static int CHECK_VIDEO = 0;
	/**
	 * Bitmask of the channels the vehicle lets the user open. A channel whose bit is clear gets
	 * the disabled background and cannot be toggled.
	 */
	private int mVisibleChannels=0;
	private boolean isAllOpen = false;
	private CeibaiiApplication myApp;
	private ImageView mMuteImageView;
	private TextView mMuteTextView;
	/**
	 * Start of the idle period that CHECK_VIDEO measures against. Every showVideo call resets it.
	 */
	private long lPlayvideoTime=System.currentTimeMillis();
	/**
	 * 60 * 60000 ms is one hour. It sets the time window sent with message-result queries.
	 */
	private final static long TIMELENGTH = 60*60000;
	/**
	 * Runs on the thread that created the fragment. onResume starts the CHECK_VIDEO loop and
	 * onPause stops it.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what==CHECK_VIDEO){
				LogManager.d(TAG, "Check Video");
				LogManager.d(TAG, "CloseVideo"+SharedPreferencesUtil.getInstance().isCloseVideo()+"CHN"+mChannel);
				// The auto-close only runs when the preference is enabled, a vehicle is connected
				// and at least one channel is open.
				if (SharedPreferencesUtil.getInstance().isCloseVideo()&&
				    mConnectedCarInfoEntity!=null&&mChannel>0){
					long currentTime=System.currentTimeMillis();
					// The preference is in minutes and is turned into ms here. For example, 5
					// minutes gives 5*60*1000 = 300000.
					int comparetime=SharedPreferencesUtil.getInstance().getCloseVideoTime()*60*1000;
					// Once the time since the last showVideo passes the limit, the mask is cleared
					// and written to the entity. showVideo(false) then closes every channel and
					// restarts the timer.
					if ((currentTime-lPlayvideoTime)>comparetime){
						mChannel=0;
						mConnectedCarInfoEntity.setChannel(mChannel);
						showVideo(false);
						lPlayvideoTime=System.currentTimeMillis();
					}
				}
				// Reposted on every run whatever the outcome, so the check repeats each second
				// until onPause removes the pending messages.
				mHandler.sendEmptyMessageDelayed(CHECK_VIDEO, 1000);
			}
		}
	};

	public static FragmentRealTimeVideo newInstance() {
		FragmentRealTimeVideo fragment = new FragmentRealTimeVideo();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores carinfo in the static field. onCreate then replaces that value with the application's
	 * current entity.
	 */
	public static FragmentRealTimeVideo newInstance(
			ConnectedCarInfoEntity carinfo) {
		FragmentRealTimeVideo fragment = new FragmentRealTimeVideo();
		mConnectedCarInfoEntity = carinfo;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument bundle is read and its result is not used.
		getArguments();

		myApp = CeibaiiApplication.newInstance();
		// The application object is where the vehicle's name, channel count, visible mask and open
		// mask come from.
		mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
		if (mConnectedCarInfoEntity != null) {
			devName = mConnectedCarInfoEntity.getName();
			mChannelCount = mConnectedCarInfoEntity.getChannelCount();
			mVisibleChannels = mConnectedCarInfoEntity.getVisibleChannels();
			// When the fragment is restored, the mask saved under SAVED_CHANNEL wins and is
			// written back into the entity. This way showVideo, which reads the entity, sees the
			// same mask.
			if (savedInstanceState != null) {
				mChannel = savedInstanceState.getInt(SAVED_CHANNEL);
				mConnectedCarInfoEntity.setChannel(mChannel);
			}
			else
				mChannel = mConnectedCarInfoEntity.getChannel();
		} else
			mChannelCount = 4;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView()");
		// Builds the toolbar and the channel strip, creates the child video view from the current
		// state, and reports any channel whose checkbox state differs from the mask.
		View v = inflater.inflate(R.layout.fragment_realtime_video, container,
				false);
		mOpenAllRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.video_open_all);
		mOpenAllRelativeLayout.setOnClickListener(this);
		mOpenAllRelativeLayout.setOnTouchListener(this);

		mSnapshotRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.video_snapshot);
		mSnapshotRelativeLayout.setOnClickListener(this);
		mSnapshotRelativeLayout.setOnTouchListener(this);
		mVideoRecordingRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.video_recording);
		mVideoRecordingRelativeLayout.setOnClickListener(this);
		mVideoRecordingRelativeLayout.setOnTouchListener(this);

		mOpenAllImageView = (ImageView) v
				.findViewById(R.id.video_open_all_icon);
		mOpenAllTextView = (TextView) v.findViewById(R.id.video_open_all_tv);

        mMuteRelativeLayout=(RelativeLayout)v.findViewById(R.id.video_mute);
        mMuteRelativeLayout.setOnClickListener(this);
        mMuteRelativeLayout.setOnTouchListener(this);

		mMuteImageView=(ImageView)v.findViewById(R.id.video_mute_icon);
		mMuteTextView=(TextView)v.findViewById(R.id.video_mute_tv);

		mVideotapeImagView = (ImageView) v
				.findViewById(R.id.video_recording_icon);
		mVideotapeTextView = (TextView) v.findViewById(R.id.video_recording_tv);

		
		mMessageRelativeLayout = (RelativeLayout) v.findViewById(R.id.video_message);
		mMessageRelativeLayout.setOnClickListener(this);
		mMessageRelativeLayout.setOnTouchListener(this);

		mFullScreenRelativeLayout = (RelativeLayout) v.findViewById(R.id.video_full_screen);
		mFullScreenRelativeLayout.setOnClickListener(this);
		mFullScreenImageView = (ImageView) v.findViewById(R.id.video_full_screen_icon);

		//消息配置
		RelativeLayout messageLayout = (RelativeLayout) v.findViewById(R.id.rl_video_message);
		String serverIp = SharedPreferencesUtil.getInstance().getAlphaIp();
		String serverPort = SharedPreferencesUtil.getInstance().getAlphaPort();
		// The message button is only shown when a valid alpha server IP and a non-empty port are
		// set in preferences.
		if (TextUtils.isLegalServer(serverIp) && !TextUtils.isEmpty(serverPort)) {
			messageLayout.setVisibility(View.VISIBLE);
		} else {
			messageLayout.setVisibility(View.GONE);
		}

		// The mute icon and label start from the application-wide mute flag, so the state survives
		// the view being rebuilt.
		if (myApp.isMute()) {
			mMuteImageView.setBackgroundResource(R.drawable.video_mute_press);
			mMuteTextView.setText(getResources().getString(R.string.video_mute_open));
		} else {
			mMuteImageView.setBackgroundResource(R.drawable.video_mute_normal);
			mMuteTextView.setText(getResources().getString(R.string.video_mute_close));
		}

		mLeftImageView = (ImageView) v.findViewById(R.id.video_left);
		mLeftImageView.setOnClickListener(this);
		mRightImageView = (ImageView) v.findViewById(R.id.video_right);
		mRightImageView.setOnClickListener(this);

		mVideoChannelHorizontalScrollView = (VideoChannelHorizontalScrollView) v
				.findViewById(R.id.video_videochannelhorizontalscrollview);
		mPageScrollWidth = (int) getActivity().getResources().getDimension(
				R.dimen.video_channel_select_width);
		// The scroll view needs the cell width and the channel count to work out how far the left
		// and right arrows move it.
		mVideoChannelHorizontalScrollView.setPagesScrollParms(
				mPageScrollWidth, mChannelCount);
		mChanneCountlLinearLayout = (LinearLayout) v
				.findViewById(R.id.video_channelcount_contianer);
		mChannelRelativeLayout = new RelativeLayout[mChannelCount];
		mChannelCheckBox = new CheckBox[mChannelCount];
		mChannelTextView = new TextView[mChannelCount];
		List<Integer> openList = new ArrayList<Integer>();
		List<Integer> closeList = new ArrayList<Integer>();
		for (int i = 0; i < mChannelCount; i++) {
			mChannelRelativeLayout[i] = (RelativeLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.video_channel_item,
							null);
			mChannelRelativeLayout[i]
					.setOnClickListener(mChannelRelativeLayoutOnClickListener);
			// The tag holds the channel index. mChannelRelativeLayoutOnClickListener reads it back
			// to know which bit to flip.
			mChannelRelativeLayout[i].setTag(i);
			mChannelCheckBox[i] = (CheckBox) mChannelRelativeLayout[i]
					.findViewById(R.id.video_channel_cb);
			mChannelCheckBox[i].setEnabled(true);
			final int channel = i;
			// For example, with mVisibleChannels 0b0101 and i = 1, the shift gives 0b10 and the &
			// 1 gives 0, so channel 2 is shown as disabled.
			final boolean isVisible = ((mVisibleChannels >> i) & 1) != 0;
			if (!isVisible) {
				mChannelCheckBox[i]
						.setBackgroundResource(R.drawable.bottom_chanell_disable);
			}
			if (((mChannel >> i) & 1) != 0) {
				// A channel that is in the mask but whose checkbox is not yet checked counts as
				// newly opened for the log upload.
				if(!mChannelCheckBox[channel].isChecked())
			    openList.add(channel);
				// The checked state is applied in a posted runnable, so it runs after onCreateView
				// returns. A channel in the mask that is not visible ends up unchecked and
				// disabled.
				mChannelCheckBox[i].postDelayed(new Runnable() {
		
					@Override
					public void run() {
						mChannelCheckBox[channel].setChecked(isVisible);
						mChannelCheckBox[channel].setEnabled(isVisible);
						mChannelCheckBox[channel].setSelected(isVisible);
						// Runs after each posted change, so the open-all label reflects the final
						// checkbox states.
						checkOpenStatus();
					}
				}, 1);
				
				LogManager.d(TAG, "i=" + i);
			} else{
				// A checked checkbox for a channel missing from the mask counts as closed for the
				// log upload.
				if (mChannelCheckBox[channel].isChecked())
				    closeList.add(channel);
				mChannelCheckBox[i].postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mChannelCheckBox[channel].setChecked(false);
					}
				}, 1);
				LogManager.d(TAG, "i=" + i);
			}
			mChannelTextView[i] = (TextView) mChannelRelativeLayout[i]
					.findViewById(R.id.video_channel_tv);
			// Cell labels are 1-based: index 0 shows "1".
			mChannelTextView[i].setText(i + 1 + "");
			mChanneCountlLinearLayout.addView(mChannelRelativeLayout[i]);
		}
		// The log is only uploaded when at least one channel changed.
		if(openList.size()>0||closeList.size()>0){
			Log.d("WebService", "upload");
			UploadLog(openList, closeList);
		}
		FragmentManager.enableDebugLogging(true);
		// The child view starts from the vehicle name, channel count, open mask and the layout
		// last reported through the frame and page callbacks, which the application object keeps.
		Account mAccount = new Account(devName, mChannelCount, mChannel,
				myApp.getmCurrentChannel(), myApp.getmVideoFrameType().get());
		mFragmentVideoView = FragmentVideoView.newInstance(mAccount);
		mFragmentVideoView.setVisibleChannel(mVisibleChannels);

		// On a fresh start the child is added. On restore, replace swaps out any fragment the
		// child manager already holds in the container for this new instance.
		if (savedInstanceState == null) {
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.video_container, mFragmentVideoView,
							"fragmentvideo").commit();
		} else {
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.video_container, mFragmentVideoView,
							"fragmentvideo").commit();
		}
		mFragmentVideoView.setOnVideoFrameChangedListener(this);
		mFragmentVideoView.setOnVideoPageChangeListener(this);
		// The child is told which channels are being recorded, so its record icons match across
		// view rebuilds.
		mFragmentVideoView.setmRecordingchennel(myApp.getRecordingchannel());
		ViewUtils.inject(v);
		return v;
	}

	/**
	 * Sets isAllOpen and the open-all label. Only visible channels count, so with visible mask
	 * 0b011 and channels 1 and 2 checked, isAllOpen becomes true and the button offers to close
	 * all. With no visible channels at all it is also true.
	 */
	private void checkOpenStatus() {
		isAllOpen = true;
		for (int i = 0; i < mChannelCount; i++) {
			if (!mChannelCheckBox[i].isChecked()
					&& (((mVisibleChannels >> i) & 1) != 0)) {
				isAllOpen = false;
				break;
			}
		}
		if (isAllOpen) {
			mOpenAllTextView.setText(getResources().getString(
					R.string.video_all_close));
		} else {
			mOpenAllTextView.setText(getResources().getString(
					R.string.video_all_open));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_left:
			// The scroll view is passed 1 for the left arrow and 2 for the right arrow.
			mVideoChannelHorizontalScrollView.onScrollPages(1);
			break;
		case R.id.video_right:
			mVideoChannelHorizontalScrollView.onScrollPages(2);
			break;

		case R.id.video_open_all:
			if (mConnectedCarInfoEntity == null) {
				TextUtils.showToast(mMainActivity, getResources()
						.getString(R.string.video_request_target_car));
			} else {
				// The counts are re-read from the entity before the mask is rebuilt, in case the
				// vehicle's data changed.
				mChannelCount = mConnectedCarInfoEntity.getChannelCount();
				mVisibleChannels = mConnectedCarInfoEntity.getVisibleChannels();
				// Toggles the strip. If every visible channel is open, all are closed, and any
				// recording is stopped and its indicator and mask cleared. Otherwise the mask
				// becomes exactly the visible channels.
				if (isAllOpen) {
					mChannel = 0;
					if (isrecording) {
						mVideotapeImagView
								.setBackgroundResource(R.drawable.video_record_normal);
						mVideotapeTextView
								.setText(R.string.video_recording);
						for (int i = 0; i < mChannelCount; i++) {
							mFragmentVideoView.setmRecordIcon(i, false);
						}
						isrecording = false;
						myApp.setRecordingchannel(0);
						mFragmentVideoView.stoprecordingVideo();
						mFragmentVideoView.setmRecordingchennel(0);
					}
				} else {
					// The mask is set to exactly the visible channels. For example, visible 0b1011
					// with 4 channels gives 1 + 2 + 8 = 11.
					mChannel = 0;
					for (int i = 0; i < mChannelCount; i++) {
						if (((mVisibleChannels >> i) & 1) != 0) {
							mChannel += 1 << i;
						}
					}
				}
				LogManager.d(TAG, "isAllOpen=" + isAllOpen + " mChannelCount="
						+ mChannelCount + " mChannel=" + mChannel);
				
				// The mask must be in the entity before showVideo(false), because that path reads
				// it back from the entity.
				mConnectedCarInfoEntity.setChannel(mChannel);
				showVideo(false);
			}
			break;
		case R.id.video_snapshot:// 视频截图
			if (mConnectedCarInfoEntity == null) {
				TextUtils.showToast(mMainActivity, getResources()
						.getString(R.string.video_request_target_car));

			} else {
				if (mFragmentVideoView != null) {
					String appName = getResources().getString(
							R.string.app_name);
					// Snapshots go under external storage in appName/snapshot/vehicleName/,
					// followed by a 14-digit year-month-day-hour-minute-second stamp.
					// Calendar.MONTH is zero-based, so 1 is added.
					String dirPath = Environment.getExternalStorageDirectory()
							+ "/" + appName + "/snapshot/"
							+ mConnectedCarInfoEntity.getName() + "/";
					Calendar calendar = Calendar.getInstance();
					String TimeTag = String.format("%04d%02d%02d%02d%02d%02d",
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND));
					dirPath += TimeTag;
					// CaptureImage returns a list of maps, each with a "path" key, which the popup
					// shows as a grid.
					popImageViewer(mFragmentVideoView.CaptureImage(dirPath));
				}
			}
			break;
		case R.id.video_message:
			if (mConnectedCarInfoEntity == null) {
				TextUtils.showToast(mMainActivity,  getResources()
						.getString(R.string.video_request_target_car));
			} else {
           		sendMessageDialog();
			}
           		
			break;
		case R.id.video_full_screen:
			// The flag stops onStop from closing every channel while the activity switches to full
			// screen. onResume clears it again.
			isFullScreen = true;
			mMainActivity.OnVideoFullScreen();
			break;
		case R.id.video_mute://静音
			if (mConnectedCarInfoEntity == null) {
				TextUtils.showToast(mMainActivity, getResources()
						.getString(R.string.video_request_target_car));
			}
			else {
				// The mute flag is flipped in the application first, then applied to the video
				// view. The icon and label only update when the video view exists.
				myApp.setMute(!myApp.isMute());
			    if (mFragmentVideoView != null) {
				    mFragmentVideoView.setMute(myApp.isMute());
				    if (myApp.isMute()) {
		    			mMuteImageView.setBackgroundResource(R.drawable.video_mute_press);
						mMuteTextView.setText(getResources().getString(R.string.video_mute_open));
				    }
				    else {
						mMuteImageView.setBackgroundResource(R.drawable.video_mute_normal);
						mMuteTextView.setText(getResources().getString(R.string.video_mute_close));
				    }
			    }
			}
		   break;
		case R.id.video_recording:
			if (mConnectedCarInfoEntity == null) {
				TextUtils.showToast(mMainActivity, getResources()
						.getString(R.string.video_request_target_car));
			} else {
				String appName = getResources().getString(R.string.app_name);
				String dirPath = Environment.getExternalStorageDirectory()
						+ "/" + appName + "/record/";
				// Recording uses the mask from the entity. With no channel open, the button does
				// nothing.
				mChannel = mConnectedCarInfoEntity.getChannel();
				if (mChannel != 0) {
					mChannelCount = mConnectedCarInfoEntity.getChannelCount();
					mVisibleChannels = mConnectedCarInfoEntity
							.getVisibleChannels();
					// When stopping, the record icons are cleared only for the channels that are
					// open, and the recording mask is reset in both the application and the video
					// view.
					if (isrecording) {
						mVideotapeImagView
								.setBackgroundResource(R.drawable.video_record_normal);
						mVideotapeTextView
								.setText(R.string.video_recording);
						for (int i = 0; i < mChannelCount; i++) {
							if (((mChannel >> i) & 1) != 0) {
								LogManager.d(TAG, "i=" + i);
								mFragmentVideoView.setmRecordIcon(i, false);
							}
						}
						myApp.setRecordingchannel(0);
						mFragmentVideoView.stoprecordingVideo();
						mFragmentVideoView.setmRecordingchennel(0);
						isrecording = false;
					} else {
						// When starting, every open channel is marked as recording and the rest
						// are cleared. The whole open mask becomes the recording mask, and files
						// go to appName/record/.
						isrecording = true;
						mVideotapeImagView
								.setBackgroundResource(R.drawable.video_recording);
						mVideotapeTextView
								.setText(R.string.video_stop_recording);
						if (mFragmentVideoView != null) {
							for (int i = 0; i < mChannelCount; i++) {
								{
									if (((mChannel >> i) & 1) != 0) {
										LogManager.d(TAG, "i=" + i);
										mFragmentVideoView.setmRecordIcon(i,
												true);
									} else {
										mFragmentVideoView.setmRecordIcon(i,
												false);
									}
								}
							}
							myApp.setRecordingchannel(mChannel);
							mFragmentVideoView.setmRecordingchennel(mChannel);
							mFragmentVideoView.recordingVideo(dirPath);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles one channel. It flips that channel's bit, narrows an active recording to the
	 * channels still open, then calls showVideo(false) to apply the change.
	 */
	private OnClickListener mChannelRelativeLayoutOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mConnectedCarInfoEntity == null) {
				Toast.makeText(
						myApp,
						getResources().getString(
								R.string.video_request_target_car),
						Toast.LENGTH_SHORT).show();
			} else {
				int mIndex = (Integer) v.getTag();
				LogManager.d(TAG, "mIndex=" + mIndex);
				// A tap on a channel whose visible bit is clear is ignored.
				if (((mVisibleChannels >> mIndex) & 1) != 0) {
					// The bit is added or subtracted according to the checkbox, so the checkbox
					// has to match the mask. For example, mask 5 (0b101) with unchecked index 1
					// becomes 5 + 2 = 7.
					boolean isChecked = mChannelCheckBox[mIndex].isChecked();
					if (!isChecked) {
						mChannel += 1 << mIndex;
					} else {
						mChannel -= 1 << mIndex;
					}
					LogManager.d(TAG, "mChannel = " + mChannel);
					mConnectedCarInfoEntity.setChannel(mChannel);
					mChannelCount = mConnectedCarInfoEntity.getChannelCount();
					mVisibleChannels = mConnectedCarInfoEntity
							.getVisibleChannels();
					// An active recording keeps only the channels that are both open and
					// recording. For example, recording 0b011 with the new mask 0b001 leaves
					// 0b001, and only channel 1 keeps its record icon.
					int recordingchannel = myApp.getRecordingchannel();
					if (isrecording && (recordingchannel != 0)) {
						for (int i = 0; i < mChannelCount; i++) {
							if ((((mChannel >> i) & 1) != 0)
									&& (((recordingchannel >> i) & 1) != 0)) {
								LogManager.d(TAG, "i=" + i);
								mFragmentVideoView.setmRecordIcon(i, true);
							} else {
								mFragmentVideoView.setmRecordIcon(i, false);
							}
						}
						myApp.setRecordingchannel(mChannel
								& recordingchannel);

						// If no channel is open, or no recording channel is left, the recording
						// flag and the button return to their idle state.
						if (mChannel == 0) {
							myApp.setRecordingchannel(0);
							isrecording = false;
							mVideotapeImagView
									.setBackgroundResource(R.drawable.video_record_normal);
							mVideotapeTextView
									.setText(R.string.video_recording);
						}
						if (myApp.getRecordingchannel() == 0) {
							myApp.setRecordingchannel(0);
							isrecording = false;
							mVideotapeImagView
									.setBackgroundResource(R.drawable.video_record_normal);
							mVideotapeTextView
									.setText(R.string.video_recording);
						}
						mFragmentVideoView.setmRecordingchennel(myApp
								.getRecordingchannel());
					} else {
						// When not recording, a zero recording mask in the application is pushed
						// to the video view and the button is reset.
						if (recordingchannel == 0) {
							myApp.setRecordingchannel(0);
							isrecording = false;
							mFragmentVideoView.setmRecordingchennel(0);
							mVideotapeImagView
									.setBackgroundResource(R.drawable.video_record_normal);
							mVideotapeTextView
									.setText(R.string.video_recording);
						}
					}
					showVideo(false);
				}
			}
		}
	};

	/**
	 * Gives press feedback to the open-all button only. It returns false, so the click listener
	 * still fires.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (v.getId()) {
		case R.id.video_open_all:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mOpenAllImageView
						.setBackgroundResource(R.drawable.video_allopen_press);
				mOpenAllTextView.setTextColor(getResources().getColor(
						R.color.text_blue_color));
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mOpenAllImageView
						.setBackgroundResource(R.drawable.video_allopen_normal);
				mOpenAllTextView.setTextColor(getResources().getColor(
						R.color.text_gray_white_color));
			}
			break;
		case R.id.video_mute:
			if (ev.getAction() ==MotionEvent.ACTION_DOWN ) {
	
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP) {
			
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogManager.d(TAG, "onResume()");
		isFullScreen = false;
	    // Starts the once-a-second auto-close check. Each onResume posts one CHECK_VIDEO message.
	    mHandler.sendEmptyMessageDelayed(CHECK_VIDEO,1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogManager.d(TAG, "onPause()");
		if (mConnectedCarInfoEntity != null) {
			
			// The entity, including its current mask, is written back to the application so other
			// screens see the latest channel state.
			myApp.setmConnectedCarInfoEntity(mConnectedCarInfoEntity);
			
		}
        // Stops the auto-close loop while the fragment is not in the foreground.
        mHandler.removeMessages(CHECK_VIDEO);
		LogManager.d(TAG, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
	    LogManager.d(TAG, "onStop()");
	    // Leaving the screen closes every channel, unless it is leaving because of the full-screen
	    // switch.
	    if (mConnectedCarInfoEntity != null && !isFullScreen) {
	    	mChannel = 0;
			mConnectedCarInfoEntity.setChannel(mChannel);
			showVideo(false);
	    }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity, otherwise this cast throws ClassCastException.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child FragmentManager through reflection, so
			// the next attach builds a new one instead of reusing one tied to the old activity. A
			// RuntimeException is thrown if the field is missing.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		// The recording mask is reset when the fragment is destroyed.
		myApp.setRecordingchannel(0);
		super.onDestroy();
	}

	@Override
	public void onVideoFrameChangedListener(int channel, VideoFrameType val) {
		LogManager.d(TAG, "frameType=" + val.get() + "  channel=" + channel);
		myApp.setmVideoFrameType(val);
		myApp.setmCurrentChannel(channel);
	}

	@Override
	public void onVideoPageChangeListener(VideoFrameType val, int channel) {
		LogManager.d(TAG, "frameType=" + val.get() + "  channel=" + channel);
		myApp.setmVideoFrameType(val);
		myApp.setmCurrentChannel(channel);
	}

	private PopupWindow mPopupCapture;

	private View mpopViewer;

	private List<Map<String, Object>> mbmpList;
	/**
	 * Shows the captured images in a full-screen grid with Save and Cancel. Nothing is shown for
	 * an empty list.
	 */
	public void popImageViewer(List<Map<String, Object>> bmpList)
	{
		if(bmpList.size() == 0)
			return;
		// Kept in a field so the Save and Cancel handlers can go through the same paths.
		mbmpList = bmpList;
		int nSize = bmpList.size();			
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;  
		options.inTempStorage = new byte[1024*810];	
		
		LayoutInflater mInflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mpopViewer = mInflater.inflate(R.layout.captureimageviewer, null);
		//创建BitmapGrid
		LinearLayout layout = new LinearLayout(mInflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.argb(200, 40, 40, 40));
		layout.setPadding(0, 0, 0, 0);
		
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();				
		params.weight = 1;
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		params.setMargins(1, 1, 1, 1);
		
		// Grid side is ceil(sqrt(n)). For example, 1 image gives 1x1, 2 to 4 give 2x2, and 5 to 9
		// give 3x3. Slots past n get blank images.
		int nCell = (int)Math.ceil(Math.sqrt(nSize));	
		DisplayMetrics dm = mInflater.getContext().getResources().getDisplayMetrics(); 
		for(int i = 0; i < nCell; i++)
		{
			LinearLayout subLayout = new LinearLayout(mInflater.getContext());
			subLayout.setOrientation(LinearLayout.HORIZONTAL);		
			subLayout.setPadding(0, 0, 0, 0);
			subLayout.setBackgroundColor(Color.GRAY);
			
			TableLayout.LayoutParams subparams = new TableLayout.LayoutParams();
			subparams.weight = 1;
			if(mInflater.getContext().getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)
			{
				// In portrait each cell is screen width / nCell wide at a 4:3 ratio. For example,
				// 1080 px with nCell 2 gives 540 x 405. In landscape it is three quarters of that
				// width at 2:1, so 1920 px gives 720 x 360.
				subparams.width = dm.widthPixels/nCell;
				subparams.height = subparams.width/4*3;
			}
			else 
			{
				subparams.width = (dm.widthPixels/nCell)*3/4;
				subparams.height = subparams.width/2;
			}
			
			for(int j = 0; j < nCell; j++)
			{
				ImageView image = new ImageView(mInflater.getContext());
				// Slots are filled row by row at i*nCell+j. With 3 images and nCell 2, slots 0 to
				// 2 get images and slot 3 stays blank.
				if(i*nCell+j < nSize)
				{
					Map<String, Object> map = bmpList.get(i*nCell+j);
					String path = map.get("path").toString();
					image.setScaleType(ImageView.ScaleType.FIT_XY);				
					image.setImageBitmap(BitmapFactory.decodeFile(path));
					subLayout.addView(image, subparams);
				}
				else
				{
					image.setScaleType(ImageView.ScaleType.FIT_XY);				
					image.setPadding(0, 0, 0, 0);
					subLayout.addView(image,subparams);
				}
			}
			layout.addView(subLayout, params);	
				
		}	
		//加载BitmapGrid
		LinearLayout ImageViewGroup = (LinearLayout)mpopViewer.findViewById(R.id.preview_capture_imagegroup);			
		ImageViewGroup.addView(layout);
			
												
		mPopupCapture = null;
		// The popup is focusable and fills the screen, so it takes input until Save or Cancel
		// dismisses it.
		mPopupCapture = new PopupWindow(mpopViewer,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);				
		mPopupCapture.setOutsideTouchable(false);
		mPopupCapture.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.select_device_bg));		
		// Anchored on the video view's root and centred.
		mPopupCapture.showAtLocation(mFragmentVideoView.getView(), Gravity.CENTER, 0, 0);
		mPopupCapture.update();
		
		// Save hands each captured file to the media scanner, so it shows up in the gallery, then
		// closes the popup.
		mpopViewer.findViewById(R.id.preview_capture_save).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i = 0; i < mbmpList.size(); i++)
				{
					Map<String, Object> map = mbmpList.get(i);
					String path = map.get("path").toString();
					if(path != null)					
						saveCaptureImage(path, true);					
				}
				mPopupCapture.dismiss();
				
			}
		});
			
		// Cancel deletes every captured file from storage before closing the popup.
		mpopViewer.findViewById(R.id.preview_capture_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				for(int i = 0; i < mbmpList.size(); i++)
				{
					Map<String, Object> map = mbmpList.get(i);
					String path = map.get("path").toString();
					if(path != null)					
						new File(path).delete();				
				}
				mPopupCapture.dismiss();
			}
		});
	}
	
	/**
	 * With isSave false the file is deleted, and any exception is only printed. With isSave true a
	 * media-scanner broadcast is sent for the file.
	 */
	public void saveCaptureImage(String imgPath, boolean isSave)
	{
		if(isSave == false)
		{
			try{
				File file = new File(imgPath);
				file.delete();				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);		
			File file = new File(imgPath);		
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);					
			this.getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * With isChangeConnDev true, the channel strip is rebuilt for the vehicle now held by the
	 * application. Otherwise the existing strip is brought in line with the current entity's mask.
	 * Both paths pass the mask to the video view, reset the idle timer and refresh the open-all
	 * label.
	 */
	public void showVideo(boolean isChangeConnDev) {
		LogManager.d(TAG, "showVideo()");
		boolean isVisible;
		if (isChangeConnDev) {
			// The old cells are removed first. If the application has no vehicle, the strip is
			// left empty and nothing more happens.
			mChanneCountlLinearLayout.removeAllViews();
			mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
			if (mConnectedCarInfoEntity != null) {
				devName = mConnectedCarInfoEntity.getName();
				mChannel = mConnectedCarInfoEntity.getChannel();
				mChannelCount = mConnectedCarInfoEntity.getChannelCount();
				mVisibleChannels = mConnectedCarInfoEntity
						.getVisibleChannels();
				mVideoChannelHorizontalScrollView.setPagesScrollParms(
						mPageScrollWidth, mChannelCount);
				mChannelRelativeLayout = new RelativeLayout[mChannelCount];
				mChannelCheckBox = new CheckBox[mChannelCount];
				mChannelTextView = new TextView[mChannelCount];
				List<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < mChannelCount; i++) {
					mChannelRelativeLayout[i] = (RelativeLayout) getActivity()
							.getLayoutInflater().inflate(
									R.layout.video_channel_item, null);
					mChannelRelativeLayout[i]
							.setOnClickListener(mChannelRelativeLayoutOnClickListener);
					mChannelRelativeLayout[i].setTag(i);
					mChannelCheckBox[i] = (CheckBox) mChannelRelativeLayout[i]
							.findViewById(R.id.video_channel_cb);
					isVisible = ((mVisibleChannels >> i) & 1) != 0;
					// An open channel is checked and enabled only if it is also visible. Every
					// open channel is logged as opened, whatever it was before.
					if (((mChannel >> i) & 1) != 0) {
						LogManager.d(TAG, "i=" + i);
						mChannelCheckBox[i].setChecked(isVisible);
						mChannelCheckBox[i].setEnabled(isVisible);
						list.add(i);

					} else {
						if (!isVisible) {
							mChannelCheckBox[i]
									.setBackgroundResource(R.drawable.bottom_chanell_disable);
						} 
					}
					mChannelTextView[i] = (TextView) mChannelRelativeLayout[i]
							.findViewById(R.id.video_channel_tv);
					mChannelTextView[i].setText(i + 1 + "");
					mChanneCountlLinearLayout.addView(mChannelRelativeLayout[i]);
				}
				// The upload runs even when no channel is open, and then sends an empty batch.
				UploadLog(list, new ArrayList<Integer>());
				if (mFragmentVideoView != null) {
					mFragmentVideoView.setVisibleChannel(mVisibleChannels);
					mFragmentVideoView.showVideo(myApp
							.getmConnectedCarInfoEntity().getName(), myApp
							.getmConnectedCarInfoEntity().getChannelCount(),
							myApp.getmConnectedCarInfoEntity().getChannel(),
							isChangeConnDev);
				}
				lPlayvideoTime=System.currentTimeMillis();
				checkOpenStatus();
			}
		} else {
			if (mFragmentVideoView != null) {
				// The local entity is pushed to the application first, because the video view
				// below reads name, count and mask back from the application.
				myApp.setmConnectedCarInfoEntity(mConnectedCarInfoEntity);
				if (mConnectedCarInfoEntity == null) {
					// With no vehicle, every checkbox is unchecked and the video view is not told
					// anything.
					for (int i = 0; i < mChannelCount; i++) {
						mChannelCheckBox[i].setChecked(false);
					}
				} else {
					mChannel = mConnectedCarInfoEntity.getChannel();
					List<Integer> openVideoList = new ArrayList<Integer>();
					List<Integer> closeVideoList = new ArrayList<Integer>(); 	
					for (int i = 0; i < mChannelCount; i++) {
						// The mask is compared with the checkboxes. For example, mask 0b010 with
						// checkboxes 0b011 logs channel 1 as closed and leaves channel 2 unlogged.
						mChannelCheckBox[i].setEnabled(true);
						if (((mChannel >> i) & 1) != 0) {
							LogManager.d(TAG, "i=" + i);
							if(!mChannelCheckBox[i].isChecked())
								openVideoList.add(i);
						    mChannelCheckBox[i].setChecked(true);
						} else {
							if(mChannelCheckBox[i].isChecked())
								closeVideoList.add(i);
							mChannelCheckBox[i].setChecked(false);
						}
                    }
					if(openVideoList.size()>0||closeVideoList.size()>0)
						UploadLog(openVideoList, closeVideoList);
				  mFragmentVideoView.setVisibleChannel(mVisibleChannels);
			      mFragmentVideoView.showVideo(myApp
							.getmConnectedCarInfoEntity().getName(), myApp
							.getmConnectedCarInfoEntity().getChannelCount(),
							myApp.getmConnectedCarInfoEntity().getChannel(),
							isChangeConnDev);		
				}
				lPlayvideoTime=System.currentTimeMillis();
				checkOpenStatus();
			}
		}
	}

	/**
	 * Refreshes the mute icon and label from the application flag. It only does so when a vehicle
	 * is connected and the video view exists, and it does not change the video view's mute state.
	 */
	public void setMute() {
		LogManager.d(TAG, "setMute()");
		mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
		if (mConnectedCarInfoEntity != null) {
			if (mFragmentVideoView != null) {
				if (myApp.isMute()) {
					mMuteImageView.setBackgroundResource(R.drawable.video_mute_press);
					mMuteTextView.setText(getResources().getString(R.string.video_mute_open));
				}
				else {
					mMuteImageView.setBackgroundResource(R.drawable.video_mute_normal);
					mMuteTextView.setText(getResources().getString(R.string.video_mute_close));
				}
			}
		}
	}

	/**
	 * Unchecks every channel and tells the child to stop. The mask in mChannel and the entity is
	 * left as it is.
	 */
	public void stopVideo() {
		for (int i = 0; i < mChannelCount; i++) {
			mChannelCheckBox[i].setChecked(false);
		}
		checkOpenStatus();
		LogManager.d(TAG, "stopVideo()");
		if (mFragmentVideoView != null) {
			mFragmentVideoView.stopVideo();
		}
	}

	public void setPager(int mPage) {
		if (mFragmentVideoView != null) {
			mFragmentVideoView.setPager(mPage);
		}
	}

	/**
	 * Bundle key for the open mask. onSaveInstanceState writes it and onCreate reads it.
	 */
	public static final String SAVED_CHANNEL = "CurrentCount";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("CurrentCount", "onSaveInstanceState");
		if (mConnectedCarInfoEntity != null) {
			outState.putInt(SAVED_CHANNEL, mConnectedCarInfoEntity.getChannel());
		}
	}

	/**
	 * Builds one log record per opened or closed channel, all with the same timestamp, and posts
	 * them in a single web-service call on a new thread. Any exception, such as missing login
	 * data, is swallowed.
	 */
	private void UploadLog(final List<Integer> openList,
			final List<Integer> closeList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String key = myApp.getKey();
					LoginUserEntity loginUserEntity = myApp
							.getmLoginUserEntity();
					// The endpoint is the login server's IP with the application's web port, over
					// plain http.
					WebService webService = new WebService(
							"http://" + loginUserEntity.getServerIp() + ":"
									+ myApp.getWebPort());
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String time = sDateFormat.format(new Date());
					List<DataEntity> entities = new ArrayList<DataEntity>();
					for (int i = 0; i < openList.size(); i++) {
						DataEntity dataEntity = new DataEntity();
						dataEntity.setTerid(mConnectedCarInfoEntity.getId());
						dataEntity.setTime(time);
						dataEntity.setType("201-0");
						// The channel number is 1-based in the text. For example, index 2 produces
						// the open string, then "-", the channel string and ":3".
						dataEntity.setMsg(getString(R.string.log_Video_open)
								+ "-" + getString(R.string.log_Video_channel)
								+ ":" + (openList.get(i) + 1));
						dataEntity.setSource(3);
						entities.add(dataEntity);
					}
					for (int i = 0; i < closeList.size(); i++) {
						DataEntity dataEntity = new DataEntity();
						dataEntity.setTerid(mConnectedCarInfoEntity.getId());
						dataEntity.setTime(time);
						dataEntity.setType("201-0");
						dataEntity.setMsg(getString(R.string.log_Video_close) + "-"
								+ getString(R.string.log_Video_channel) + ":"
								+ (closeList.get(i) + 1));
						dataEntity.setSource(3);
						entities.add(dataEntity);
					}
					webService.UploadLog(entities, key);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	//消息
	private CommonAdapter<String> mMessageAdapter;
	/**
	 * Shared by the dialog, the adapter and the update handler. It is the in-memory copy of the
	 * saved message history.
	 */
	private List<String> messageList;
	private boolean isMessageUp = false;
	private FragmentProgressBarDialog mSendMessageProgressBarDialog;
	/**
	 * Trimmed text of the last message sent. When the send succeeds it is added to the history.
	 */
	private String messageString;//消息内容
	/**
	 * Codes 0 to 8 match the "result" field the server returns, and queryResult uses them directly
	 * as Message.what. 110 to 112 are local codes outside that range.
	 */
	private static final int NOT_EXECUTE = 0;
	private static final int SEND_SUCCESS = 1;
	private static final int SEND_FAILTURE = 2;
	private static final int NEWS_WRONG = 3;
	private static final int TERMINAL_TIMEOUT = 5;
	private static final int SERVER_TIMEOUT = 6;
	private static final int DEVICE_NOT_ONLINE = 7;
	private static final int CANNOT_EXECUTED_IMMEDIATELY = 8;
	private static final int QUERY_MESSAGE = 110;
	private static final int REQUEST_ERR = 111;
	private static final int TIME_OUT = 112;
	/**
	 * Counts result polls for the current message. It is reset on each send and raised in
	 * queryResult.
	 */
	private int queryNum = 0;//消息查询次数计数
	private static final int MAX_QUERY_NUM = 3;//消息查询次数
	/**
	 * Keeps the query parameters of the last send, so the handler can poll again without
	 * rebuilding them.
	 */
	private MessageEntity saveMessageEntity;//消息查询实体

	/**
	 * Opens the message dialog: an editable text field, a drop-down of saved messages, and a
	 * checkbox that decides whether a sent message is added to that history.
	 */
	private void sendMessageDialog() {
		//解析布局文件为View
		LinearLayout messageLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null);
		//文本
		TextView messageText = (TextView) messageLayout.findViewById(R.id.tv_video_message);
		EditText messageEditText = (EditText) messageLayout.findViewById(R.id.et_video_message);
		Button sendButton = (Button) messageLayout.findViewById(R.id.btn_send_message);
		Button cancelButton = (Button) messageLayout.findViewById(R.id.btn_nosend_message);
		ListView messageLisView = (ListView) messageLayout.findViewById(R.id.listview_message);
		ImageView messageIv = (ImageView) messageLayout.findViewById(R.id.iv_video_message);
		CheckBox saveMessageBox = (CheckBox) messageLayout.findViewById(R.id.cb_save_message);

		//添加保存选项是否勾选的功能
		boolean isSave = SharedPreferencesUtil.getInstance().isSaveMessage();
		saveMessageBox.setChecked(isSave);

		//消息
		final Dialog messageDialog = new Dialog(mMainActivity);
		//去掉标题栏
		messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//为对话框设置布局
		messageDialog.setContentView(messageLayout);
		// Cannot be cancelled with Back or an outside touch, so only the Send and Cancel buttons
		// close it.
		messageDialog.setCancelable(false);
		messageDialog.show();
		TextUtils.setDialogSize(messageDialog, mMainActivity);

		//已保存的消息列表
		messageList = SharedPreferencesUtil.getInstance().getMessageList();
		// When there is no history, a placeholder entry is added so the header text and the list
		// have something to show.
		if (messageList.size() == 0) {
			messageList.add(getResources().getString(R.string.video_message_nothing));
		}
		messageText.setText(messageList.get(0));
		//初始化消息适配器
		setMessageAdapter(messageLisView, messageText, messageEditText);

		//下拉按钮监听器
		messageIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isMessageUp) {
					isMessageUp = false;
					messageIv.setBackgroundResource(R.drawable.list_indicator_up);
					messageLisView.setVisibility(View.GONE);
				} else {
					isMessageUp = true;
					messageIv.setBackgroundResource(R.drawable.list_indicator_select);
					messageLisView.setVisibility(View.VISIBLE);
				}
			}
		});

		//添加保存选项是否勾选的功能
		saveMessageBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSave = SharedPreferencesUtil.getInstance().isSaveMessage();
				// Both the checkbox and the preference are set to the negation of the stored
				// value, so the two stay in step whatever the click did to the checkbox.
				saveMessageBox.setChecked(!isSave);
				SharedPreferencesUtil.getInstance().messageSave(!isSave);
			}
		});


		//发送消息加载对话框
		mSendMessageProgressBarDialog = new FragmentProgressBarDialog(mMainActivity.getResources()
				.getString(R.string.progressbar_dialog_sending));

		//发送消息
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取输入框消息并去空格
				messageString = messageEditText.getText().toString().trim();
				//关闭输入键盘
				InputMethodManagerUtils.closeInputMethod(mMainActivity, messageEditText);

				// The history is re-read from preferences and replaces the in-memory list, which
				// drops the placeholder before the success handler may add to it.
				List<String> tmpList = SharedPreferencesUtil.getInstance().getMessageList();
				if (!TextUtils.isEmpty(messageString)) {
					messageList.clear();
					messageList.addAll(tmpList);

					//合法的服务器地址
					String alphaIp = SharedPreferencesUtil.getInstance().getAlphaIp();
					String alphaPort = SharedPreferencesUtil.getInstance().getAlphaPort();
					StringBuilder serverSb = new StringBuilder();
					serverSb.append(alphaIp).append(":").append(alphaPort);
					//登录账户
					String userName = myApp.getmLoginUserEntity().getUserName()+System.currentTimeMillis();
					//车辆号码
					String carNo = mConnectedCarInfoEntity.getName();
					//发送消息
					sendMessage(Constant.URL_HEAD + serverSb.toString() + Constant.URL_SENDMESSAGE_PATH, serverSb.toString(),
							carNo, userName, messageString, 13);
					Log.e(TAG, Constant.URL_HEAD + serverSb.toString() + Constant.URL_SENDMESSAGE_PATH);

					// The input dialog closes as soon as the request is issued, and from then on
					// sendMessage's progress dialog shows the wait.
					if (messageDialog != null && messageDialog.isShowing()) {
						messageDialog.dismiss();
					}

				} else {
					TextUtils.showToast(mMainActivity,
							getResources().getString(R.string.video_message_not_empty));
				}
			}
		});

		//取消发送
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.closeInputMethod(mMainActivity, messageEditText);
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 设置消息适配器
	 * @param messageLisView
	 * @param messageTextView
	 * @param messageEdit
     */
	private void setMessageAdapter(ListView messageLisView, final TextView messageTextView,
							final EditText messageEdit) {
		mMessageAdapter = new CommonAdapter<String>(getActivity(), messageList,
				R.layout.login_item) {

			@Override
			public void convert(ViewHolder helper, String messageString,
								final int position) {
				TextView messageText = (TextView) helper.getConvertView().findViewById(R.id.login_record_name);
				ImageView deleteIv = (ImageView) helper.getConvertView().findViewById(R.id.login_delete_record);
				deleteIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting removes the entry at the adapter position, saves the shortened
						// list and redraws.
						messageList.remove(position);
						SharedPreferencesUtil.getInstance().putMessageList(messageList);
						mMessageAdapter.notifyDataSetChanged();
					}
				});
				messageText.setText(messageString);
			}
		};

		messageLisView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Choosing a saved message fills both the header and the edit box, then collapses
				// the list.
				messageTextView.setText(messageList.get(position));
				messageEdit.setText(messageList.get(position));
				messageLisView.setVisibility(View.GONE);
				isMessageUp = false;
			}
		});

		messageLisView.setAdapter(mMessageAdapter);
	}

	/**
	 * 发送消息
	 * @param url
	 * @param carNo
	 * @param account
     */
	private void sendMessage(String url, String alphaServer,  String carNo, String account, String message, int reportLevel) {
		// Builds a GET query with URL-encoded carNo, account and message, plus reportLevel. For
		// example, carNo "A 1" is sent as "A%201". The progress dialog is shown before the request
		// goes out.
		HttpUtils http = new HttpUtils();
		url += "?";
		url += ("carNo=" + Uri.encode(carNo) + "&");
		url += ("account=" + Uri.encode(account) + "&");
		url += ("message=" + Uri.encode(message) + "&");
		url += ("reportLevel=" + reportLevel);

		Log.e(TAG, url);
		mSendMessageProgressBarDialog.show(mMainActivity.getFragmentManager(), TAG);
		http.send(HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("HttpException", arg0.getMessage());
						// A transport failure is reported as TIME_OUT, which shows a toast and
						// closes the progress dialog.
						mUpdateHandler.sendEmptyMessage(TIME_OUT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//请求数据成功
						Log.e("responseInfo", responseInfo.toString());
						long currentTimeLen = System.currentTimeMillis();
						// The query window is built from the current time and plus or minus
						// TIMELENGTH (one hour) through TextUtils.getStartTime, and stored with
						// the carNo, message and account for polling.
						String startTime = TextUtils.getStartTime(currentTimeLen, TIMELENGTH);
						String endTime = TextUtils.getStartTime(currentTimeLen, -TIMELENGTH);
						saveMessageEntity = new MessageEntity();
						saveMessageEntity.setUrl(Constant.URL_HEAD + alphaServer + Constant.URL_QUERYRESULT_PATH);
						saveMessageEntity.setCarNo(carNo);
						saveMessageEntity.setMessage(message);//保存消息内容
						saveMessageEntity.setAccount(account);
						saveMessageEntity.setStartTime(startTime);
						saveMessageEntity.setEndTime(endTime);
						// The poll counter is reset, and the first result query goes out one
						// second after the send is accepted.
						queryNum = 0;
						mUpdateHandler.sendEmptyMessageDelayed(QUERY_MESSAGE, 1000);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler mUpdateHandler = new Handler() {
		// Runs on the thread that created the fragment, so it can update the UI and show toasts.
		// Server result codes close the progress dialog, and NOT_EXECUTE polls again until
		// MAX_QUERY_NUM is reached.
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			String carNo = null;
            switch (msg.what) {
                case QUERY_MESSAGE: //消息查询
                    queryResult(saveMessageEntity);
                    break;
                case SEND_SUCCESS:// 发送成功
                    carNo = bundle.getString("carNo");
					TextUtils.showToast(mMainActivity, carNo + getResources().getString(R.string.video_message_success));

					//如果保存信息勾选，则保存消息
					boolean isSave = SharedPreferencesUtil.getInstance().isSaveMessage();
					// When saving is on and the text is new, the oldest entry is dropped once
					// there are 10, so the history never grows past 10. For example, 10 entries
					// lose index 0, then the new one makes 10 again.
					if (isSave && !TextUtils.isExistInMessageList(messageString, messageList)) {
						if (messageList.size() >= 10) {
							messageList.remove(0);
						}
						messageList.add(messageString);
						SharedPreferencesUtil.getInstance().putMessageList(messageList);
					}
					closeDialog();
                    break;
                case SEND_FAILTURE:// 发送失败
                    carNo = bundle.getString("carNo");
					TextUtils.showToast(mMainActivity, carNo + getResources().getString(R.string.video_message_failure));
					closeDialog();
                    break;
                case NEWS_WRONG:// 消息内容有误
                    carNo = bundle.getString("carNo");
					TextUtils.showToast(mMainActivity,
							getFailureReason(carNo, getResources().getString(R.string.video_message_news_wrong)));
					closeDialog();
                    break;

                case TERMINAL_TIMEOUT:// 终端回应过期
                    carNo = bundle.getString("carNo");
					TextUtils.showToast(mMainActivity,
							getFailureReason(carNo, getResources().getString(R.string.video_message_terminal_timeout)));
					closeDialog();
                    break;
                case SERVER_TIMEOUT:// 服务器回应过期
                    carNo = bundle.getString("carNo");
					TextUtils.showToast(mMainActivity,
							getFailureReason(carNo, getResources().getString(R.string.video_message_server_timeout)));
					closeDialog();
                    break;
                case DEVICE_NOT_ONLINE:// 设备不在线
                    carNo = bundle.getString("carNo");
					TextUtils.showToast(mMainActivity,
							getFailureReason(carNo, getResources().getString(R.string.video_message_device_not_online)));
					closeDialog();
                    break;
                case CANNOT_EXECUTED_IMMEDIATELY:// 无法由终端立即执行
                    carNo = bundle.getString("carNo");
					TextUtils.showToast(mMainActivity,
							getFailureReason(carNo, getResources().getString(R.string.video_message_cannot_executed_immediately)));
					closeDialog();
                    break;

                case REQUEST_ERR:
					TextUtils.showToast(mMainActivity, getResources().getString(R.string.video_message_request_error));
					closeDialog();
                    break;

                case TIME_OUT:
					TextUtils.showToast(mMainActivity,
							mConnectedCarInfoEntity.getName() + getResources().getString(R.string.video_message_time_out));
					closeDialog();
                    break;

                case NOT_EXECUTE:
                    carNo = bundle.getString("carNo");
                    // queryNum is already raised by the poll that produced this reply. So the
                    // first NOT_EXECUTE (count 1) polls again, the second (count 2) polls again,
                    // and the third (count 3) shows the time-out toast.
                    if (queryNum < MAX_QUERY_NUM) {
                        queryResult(saveMessageEntity);
                    } else {
                        TextUtils.showToast(mMainActivity, carNo + getResources().getString(R.string.video_message_time_out));
                        closeDialog();
                    }
                    break;

                // Result codes with no case here, such as 4, are ignored.
                default:
                    break;
            }
		}

		;
	};

	/**
	 * 消息查询
	 * @param msg
     */
	private void queryResult(MessageEntity msg) {
		// Sends one result query using the saved parameters. The reply's "result" code, or
		// NOT_EXECUTE when it is absent, becomes a handler message carrying the reply's fields in
		// a bundle.
		HttpUtils http = new HttpUtils();
		String url = msg.getUrl() + "?";
		url += ("carNo=" + Uri.encode(msg.getCarNo()) + "&");
		url += ("message=" + Uri.encode(msg.getMessage()) + "&");
		url += ("account=" + Uri.encode(msg.getAccount()) + "&");
		// The start and end times are appended without URL encoding, unlike the other parameters.
		url += ("startTime=" + msg.getStartTime() + "&");
		url += ("endTime=" + msg.getEndTime());

		// Raised before the request is sent, so the counter includes a poll that then fails.
		queryNum++;

		http.send(HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("HttpException", arg0.getMessage());
						mUpdateHandler.sendEmptyMessage(TIME_OUT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//请求数据成功
						Log.e("responseInfo", responseInfo.toString());

						try {
							String message = responseInfo.result.toString();
							Log.e(TAG, message);
							if (!TextUtils.isEmpty(message)) {
								// 去掉首尾的方括号
								message = message.substring(1, message.length() - 1);
								JSONObject jsonObject = new JSONObject(message);
								Log.e(TAG, jsonObject.toString());
								Bundle bundle = new Bundle();
								Message msgMessage = mUpdateHandler.obtainMessage();
								if (jsonObject != null) {

									if (jsonObject.has("carNo")) {
										String carNo = jsonObject.getString("carNo");
										bundle.putString("carNo", carNo);
									}
									if (jsonObject.has("message")) {
										String message1 = jsonObject.getString("message");
										bundle.putString("message", message1);
									}
									if (jsonObject.has("account")) {
										String account = jsonObject.getString("account");
										bundle.putString("account", account);
									}
									if (jsonObject.has("logTime")) {
										String logTime = jsonObject.getString("logTime");
										bundle.putString("logTime", logTime);
									}
									// With no "result" field the reply counts as NOT_EXECUTE,
									// which sends the handler round another poll.
									if (jsonObject.has("result")) {
										int result = jsonObject.getInt("result");
										msgMessage.what = result;//将得到的消息发送给handler
									} else {
										msgMessage.what = NOT_EXECUTE;
									}
									msgMessage.setData(bundle);
									mUpdateHandler.sendMessage(msgMessage);
								}
							} else {
								// An empty body is treated as a time-out.
								mUpdateHandler.sendEmptyMessage(TIME_OUT);
							}
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
							mUpdateHandler.sendEmptyMessage(TIME_OUT);
						}
					}
				});


	}

	/**
	 * 获取失败返回信息
	 * @param carNo
	 * @param reasonString
     * @return
     */
	private String getFailureReason(String carNo, String reasonString) {
		// Produces the reason, then ",\n", then the vehicle number followed by the generic failure
		// text.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(reasonString).append(",\n").append(carNo).append(
				getResources().getString(R.string.video_message_failure));
		return stringBuilder.toString();
	}


	/**
	 * 关闭发送短信等待的对话框
	 */
	private void closeDialog() {
		// Safe to call before any send, because the progress dialog is only created once the
		// message dialog has opened.
		if (mSendMessageProgressBarDialog != null) {
			mSendMessageProgressBarDialog.dismiss();
		}
	}

}
