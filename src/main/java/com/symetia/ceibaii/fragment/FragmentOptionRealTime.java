/*
 * Hosts the real-time page, which swaps one child container between a map fragment and a video
 * fragment, found by the fixed tags "realtimeitemmap" and "realtimeitemvideo". The current item
 * lives in the application object, so other screens share it: onCreateView reads it to rebuild the
 * page, and the clicks and public methods check and update it. The map fragment, once added, is
 * shown and hidden, but going to the map removes every video fragment, so video is created anew
 * each time. onAttach must run before onCreateView, because the view code already calls the host
 * activity.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.callback.ToOptionsListener;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.utils.LogManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 实时管理
 * 
 */
public class FragmentOptionRealTime extends Fragment implements View.OnClickListener {
	private static final String TAG = "FragmentOptionRealTime";

	/**
	 * Host set in onAttach; every branch of onCreateView calls it, so it must be non-null by then.
	 */
	private MainActivity mMainActivity;

	private Button mSettingButton;
	private Button mMapButton;
	private Button mVideoButton;

	// 地图
	private Fragment mMapFragment;
	private FragmentRealTimeMap mFragmentRealTimeMap;
	private FragmentGoogleMap mFragmentGoogleMap;
	// 视频
	private FragmentRealTimeVideo mFragmentRealTimeVideo;
	private CeibaiiApplication myApp;
	/**
	 * Read once in onCreate; it decides which of the two map classes is created and how the tagged
	 * map fragment is cast, so it must match whatever was added under the tag.
	 */
	private boolean isThisBaiduMap;
	// 下层页面跳转监听器
	private ToOptionsListener mToOptionsListener;
	/**
	 * Snapshot taken in onCreateView only; clicks and the public methods read the application
	 * value directly instead.
	 */
	private int currentItemOptions;
	/**
	 * Channel saved when leaving video for the map and written back on the next video click; 0
	 * until the map button first saves one.
	 */
	private int mCurchannel = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();

		myApp = CeibaiiApplication.newInstance();
		isThisBaiduMap = myApp.getIsThisBaiduMap();

	}

	public static FragmentOptionRealTime newInstance() {

		FragmentOptionRealTime fragmentOptionRealTime = new FragmentOptionRealTime();

		Bundle args = new Bundle();

		fragmentOptionRealTime.setArguments(args);
		return fragmentOptionRealTime;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView()");

		View view = inflater.inflate(R.layout.fragment_options_realtime, container, false);

		// 设置
		mSettingButton = (Button) view.findViewById(R.id.realtime_setting);
		mSettingButton.setOnClickListener(this);
		// 地图
		mMapButton = (Button) view.findViewById(R.id.realtime_map);
		mMapButton.setOnClickListener(this);
		// 视频
		mVideoButton = (Button) view.findViewById(R.id.realtime_video);
		mVideoButton.setOnClickListener(this);
		// Taking the item from the application object lets a re-created view come back on the same
		// page it left.
		currentItemOptions = myApp.getCurrentItemOptions();

		if (currentItemOptions == Constant.ITEMOPTIONS_VIDEO) {

			mMainActivity.isLockMapScreen(false);
			mMapButton.setSelected(false);
			mVideoButton.setSelected(true);
			mMapButton.setTextColor(getResources().getColor(R.color.text_default_color));
			mVideoButton.setTextColor(getResources().getColor(R.color.text_default_color));

			// A null state means a fresh start, so the fragment is added. Otherwise the child
			// manager has restored its fragments, and they are looked up by tag so no duplicate is
			// added.
			if (savedInstanceState == null) {
				LogManager.d(TAG, "onCreateView(null)");
				mFragmentRealTimeVideo = FragmentRealTimeVideo.newInstance();
				getChildFragmentManager().beginTransaction()
						.add(R.id.realtime_container, mFragmentRealTimeVideo, "realtimeitemvideo").commit();
			} else {
				LogManager.d(TAG, "onCreateView(not null)");
				mFragmentRealTimeVideo = (FragmentRealTimeVideo) getChildFragmentManager().findFragmentByTag(
						"realtimeitemvideo");
				if (isThisBaiduMap) {
					mMapFragment = (FragmentRealTimeMap) getChildFragmentManager()
							.findFragmentByTag("realtimeitemmap");
				} else {
					mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("realtimeitemmap");
				}
				// Restored video mode: the map, if one was restored, is hidden and the video shown
				// in a single transaction.
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				// No map fragment is restored when the map page was never opened.
				if (mMapFragment != null) {
					fragmentTransaction.hide(mMapFragment);
				}
				fragmentTransaction.show(mFragmentRealTimeVideo);
				fragmentTransaction.commit();
			}
		} else {

			mMainActivity.isLockMapScreen(false);
			mMapButton.setSelected(true);
			mVideoButton.setSelected(false);
			mMapButton.setTextColor(getResources().getColor(R.color.text_default_color));
			mVideoButton.setTextColor(getResources().getColor(R.color.text_default_color));

			if (savedInstanceState == null) {
				if (isThisBaiduMap) {
					mMapFragment = FragmentRealTimeMap.newInstance();
				} else {
					mMapFragment = FragmentGoogleMap.newInstance();
				}
				getChildFragmentManager().beginTransaction()
						.add(R.id.realtime_container, mMapFragment, "realtimeitemmap").commit();
			} else {
				// After restore only the reference is re-fetched; the child manager keeps the
				// restored fragment in its container.
				if (isThisBaiduMap) {
					mMapFragment = (FragmentRealTimeMap) getChildFragmentManager()
							.findFragmentByTag("realtimeitemmap");
				} else {
					mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("realtimeitemmap");
				}
			}
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 设置
		case R.id.realtime_setting:
			LogManager.d(TAG, "onClick()  R.id.realtime_setting");
			// The listener may never have been set, so the navigation call is skipped when it is
			// null.
			if (mToOptionsListener != null) {
				mToOptionsListener.toOptions(Constant.OPTIONS_SETTING);
			}
			// When leaving from video, the connected device's channel is reset to 0 before the
			// video fragment is told showVideo(false).
			if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
				ConnectedCarInfoEntity mConnectedCarEntity = myApp.getmConnectedCarInfoEntity();
				if (mConnectedCarEntity != null) {
					mConnectedCarEntity.setChannel(0);
					if (mFragmentRealTimeVideo != null) {
						mFragmentRealTimeVideo.showVideo(false);
					}
				}
			}
			break;
		// 地图
		case R.id.realtime_map:
			// Pressing the item that is already current does nothing.
			if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_MAP) {
				break;
			}

			mMainActivity.isLockMapScreen(false);
			// The current channel is saved before it is zeroed so a later video click can restore
			// it; channel 3, for example, leaves mCurchannel 3 and the entity at 0.
			if (myApp.getmConnectedCarInfoEntity() != null) {
				mCurchannel = myApp.getmConnectedCarInfoEntity().getChannel();
				myApp.getmConnectedCarInfoEntity().setChannel(0);
				mFragmentRealTimeVideo.showVideo(false);
			}
			myApp.setCurrentItemOptions(Constant.ITEMOPTIONS_MAP);
			mMapButton.setSelected(true);
			mVideoButton.setSelected(false);
			mMapButton.setTextColor(getResources().getColor(R.color.text_default_color));
			mVideoButton.setTextColor(getResources().getColor(R.color.text_default_color));

			// Map uses left-in/right-out animations and video uses right-in/left-out, so the slide
			// direction follows the direction of travel.
			FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
			mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);

			if (isThisBaiduMap) {
				mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("realtimeitemmap");
			} else {
				mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("realtimeitemmap");
			}
			// 为空说明是刚进入app，进入地图页面
			if (mMapFragment == null) {
				// No map under the tag yet, so the class chosen by isThisBaiduMap is created and
				// added within this transaction.
				if (isThisBaiduMap) {
					mMapFragment = FragmentRealTimeMap.newInstance();
				} else {
					mMapFragment = FragmentGoogleMap.newInstance();
				}
				mFragmentTransaction.add(R.id.realtime_container, mMapFragment, "realtimeitemmap");
			}
			// 防止出现多个FragmentRealTimeVideo
			List<Fragment> fragments = getChildFragmentManager().getFragments();
			// Matches by class rather than tag, so every video instance in the child manager is
			// removed, whatever its tag.
			for (int index = 0; index < fragments.size(); index++) {
				if (fragments.get(index) instanceof FragmentRealTimeVideo) {
					mFragmentTransaction.remove(fragments.get(index));
				}
			}
			// 删除video页面而非隐藏
			mFragmentTransaction.show(mMapFragment);
			mFragmentTransaction.commit();

			// The removed fragment is no longer referenced; setMute, stopVideo and setPager check
			// for null before use.
			mFragmentRealTimeVideo = null;
			System.gc();

			break;
		// 视频
		case R.id.realtime_video:
			if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
				break;
			}
			// With a connected device, the saved channel is restored and the switch goes through
			// showVideo(true, false), which adds a new video fragment because the current item is
			// not video. The break means the code below runs only when no device is connected.
			if (myApp.getmConnectedCarInfoEntity() != null) {
				myApp.getmConnectedCarInfoEntity().setChannel(mCurchannel);
				showVideo(true, false);
				break;
			}
			mMainActivity.isLockMapScreen(false);
			myApp.setCurrentItemOptions(Constant.ITEMOPTIONS_VIDEO);
			mMapButton.setSelected(false);
			mVideoButton.setSelected(true);
			mMapButton.setTextColor(getResources().getColor(R.color.text_default_color));
			mVideoButton.setTextColor(getResources().getColor(R.color.text_default_color));
			FragmentTransaction mFragmentTransaction2 = getChildFragmentManager().beginTransaction();
			mFragmentTransaction2.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);

			// Without a device, a video fragment still held under its tag is reused; otherwise a
			// new one is added.
			mFragmentRealTimeVideo = (FragmentRealTimeVideo) getChildFragmentManager().findFragmentByTag(
					"realtimeitemvideo");
			if (mFragmentRealTimeVideo == null) {
				mFragmentRealTimeVideo = FragmentRealTimeVideo.newInstance();
				mFragmentTransaction2.add(R.id.realtime_container, mFragmentRealTimeVideo, "realtimeitemvideo");

			}

			mFragmentTransaction2.hide(mMapFragment);
			mFragmentTransaction2.show(mFragmentRealTimeVideo);
			mFragmentTransaction2.commit();
			mFragmentRealTimeVideo.showVideo(false);
			break;
		default:
			break;
		}

	}

	// 监听对象
	public void setToOptionsListener(ToOptionsListener mToOptionsListener) {
		this.mToOptionsListener = mToOptionsListener;
	}

	// 切换fragment页面的方法
	public void switchToMap(AlarmEntity mAlarmEntity) {
		// Like the map button, but it passes the alarm to the map fragment. It runs even when the
		// map is already current, uses no custom animation and leaves the device channel
		// untouched.
		LogManager.d(TAG, "switchToMap()");
		// 设置锁屏类型为非锁屏
		mMainActivity.isLockMapScreen(false);
		myApp.setCurrentItemOptions(Constant.ITEMOPTIONS_MAP);
		mMapButton.setSelected(true);
		mVideoButton.setSelected(false);
		mMapButton.setTextColor(getResources().getColor(R.color.text_default_color));
		mVideoButton.setTextColor(getResources().getColor(R.color.text_default_color));

		FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();

		if (isThisBaiduMap) {
			mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("realtimeitemmap");
			if (mMapFragment != null) {
				((FragmentRealTimeMap) mMapFragment).setAlarmPointer(mAlarmEntity);
			}
		} else {
			mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("realtimeitemmap");
			if (mMapFragment != null) {
				((FragmentGoogleMap) mMapFragment).setAlarmPointer(mAlarmEntity);
			}
		}

		// 为空说明是刚进入app，进入地图页面
		if (mMapFragment == null) {
			// The new instance is cast to FragmentMapCommon so the alarm can be set on either map
			// class before the transaction adds it.
			if (isThisBaiduMap) {
				mMapFragment = FragmentRealTimeMap.newInstance();
			} else {
				mMapFragment = FragmentGoogleMap.newInstance();
			}
			((FragmentMapCommon) mMapFragment).setAlarmPointer(mAlarmEntity);
			mFragmentTransaction.add(R.id.realtime_container, mMapFragment, "realtimeitemmap");
		}
		// 防止出现多个FragmentRealTimeVideo
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		// Same removal as the map button, so only the map remains in the container.
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) instanceof FragmentRealTimeVideo) {
				mFragmentTransaction.remove(fragments.get(i));
			}
		}
		// 删除video页面而非隐藏
		mFragmentTransaction.show(mMapFragment);
		mFragmentTransaction.commit();
		System.gc();

		LogManager.d(TAG, "switchToMap(void)");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 轨迹回放页把操作项设为3，回到实时页时恢复为地图或视频
		if (!hidden && myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_TRACKPLAY) {
			// Whichever button is selected decides between video and map.
			myApp.setCurrentItemOptions(mVideoButton.isSelected() ? Constant.ITEMOPTIONS_VIDEO : Constant.ITEMOPTIONS_MAP);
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
		// A host that is not a MainActivity fails here with a ClassCastException.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child-manager field after detach, so the next
			// getChildFragmentManager call builds a new manager instead of reusing the old one.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			// A missing field or denied access is rethrown unchecked, so onDetach then throws
			// instead of continuing.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 视频接口
	 */
	public void showVideo(boolean isOpenVideo, boolean isChangeConnDev) {
		// There are three cases. When video is current, isChangeConnDev is forwarded to the
		// existing fragment, if there is one. Otherwise, when isOpenVideo is true, the page
		// switches to a new video fragment over the hidden map. With neither, nothing happens.
		LogManager.d(TAG, "showVideo()  myApp.getCurrentItemOptions()=" + myApp.getCurrentItemOptions());
		if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
			if (mFragmentRealTimeVideo != null) {
				mFragmentRealTimeVideo.showVideo(isChangeConnDev);
			}
		} else if (isOpenVideo) {
			mMainActivity.isLockMapScreen(false);
			myApp.setCurrentItemOptions(Constant.ITEMOPTIONS_VIDEO);
			mMapButton.setSelected(false);
			mVideoButton.setSelected(true);
			mMapButton.setTextColor(getResources().getColor(R.color.text_default_color));
			mVideoButton.setTextColor(getResources().getColor(R.color.text_default_color));
			FragmentTransaction mFragmentTransaction2 = getChildFragmentManager().beginTransaction();
			mFragmentTransaction2.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);

			// A new instance is always added here, with no tag lookup, since leaving for the map
			// removes every video fragment.
			mFragmentRealTimeVideo = FragmentRealTimeVideo.newInstance();
			mFragmentTransaction2.add(R.id.realtime_container, mFragmentRealTimeVideo, "realtimeitemvideo");

			mFragmentTransaction2.hide(mMapFragment);
			mFragmentTransaction2.show(mFragmentRealTimeVideo);
			mFragmentTransaction2.commit();
			mFragmentRealTimeVideo.showVideo(isChangeConnDev);
		}
	}

	/**
	 * Forwards only while video is current and a video fragment is held; otherwise the call is
	 * dropped.
	 */
	public void setMute() {
		LogManager.d(TAG, "setMute()");
		if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO && mFragmentRealTimeVideo != null) {
			mFragmentRealTimeVideo.setMute();
		}
	}

	/**
	 * Same guard as setMute; a stop request on the map page is ignored.
	 */
	public void stopVideo() {
		if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO && mFragmentRealTimeVideo != null)
			mFragmentRealTimeVideo.stopVideo();
	}

	/**
	 * The page number reaches the video fragment only under the same guard; it is not stored here
	 * for later.
	 */
	public void setPager(int mPage) {
		if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO && mFragmentRealTimeVideo != null)
			mFragmentRealTimeVideo.setPager(mPage);
	}
}
