/*
 * Builds the settings screen: it shows the login server address, user name and app version, and
 * mirrors four stored settings from SharedPreferencesUtil into widgets that write changes straight
 * back. Those settings are alarm center, push, auto-close video and the close-video delay.
 * onAttach keeps the host MainActivity so alarm changes can also be pushed to it. A
 * ToOptionsListener given through setToOptionsListener receives the real-time status request, and
 * logout is handed to a FragmentLogoutDialog shown in the child fragment manager.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.callback.ToOptionsListener;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.LogManager;

public class FragmentOptionSetting extends Fragment implements View.OnClickListener {

	private static final String TAG = "FragmentOptionSetting";

	private Button mRealTimeButton;
	private TextView mServerAddressTextView;
	private TextView mUserNameTextView;
	private TextView mSerialNumberTextView;
	private TextView mCeibaiiVersionTextView;

	private RelativeLayout mLogoutRelativeLayout;

	private ToggleButton mToggleButtonAlarm;
	private ToggleButton mToggleButtonPush;
	private ToggleButton mToggleButtonCloseVideo;

	private TextView mCloseVideoTimeTextView;

	/**
	 * These are starting values only; onCreateView overwrites all four with the stored preferences
	 * before any widget reads them.
	 */
	private boolean isAlarmCenter = true;
	private boolean isPush = false;
	private boolean isCloseVideo = false;

	private int nCloseVideoTime = 1;

	private CeibaiiApplication myApp;

	private RelativeLayout mClosevideoTimeLayout;

	/**
	 * The arguments bundle is left empty; the fragment carries no per-instance parameters.
	 */
	public static FragmentOptionSetting newInstance() {
		FragmentOptionSetting fragment = new FragmentOptionSetting();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Set in onAttach, which runs before onCreateView, so the alarm toggle listener can call it;
	 * the cast throws ClassCastException if the host activity is not a MainActivity.
	 */
	private MainActivity mMainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The returned bundle is not used.
		getArguments();
		myApp = CeibaiiApplication.newInstance();
		LogManager.d(TAG, "onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView()");
		View v = inflater.inflate(R.layout.fragment_options_setting, container,
				false);

		mRealTimeButton = (Button) v.findViewById(R.id.setting_realtime);
		mRealTimeButton.setOnClickListener(this);

		mServerAddressTextView = (TextView) v
				.findViewById(R.id.setting_server_address);
		// Server address and user name come from the application's login user entity, so that
		// entity must exist before this view is built.
		mServerAddressTextView.setText(myApp.getmLoginUserEntity()
				.getServerIp());
		mUserNameTextView = (TextView) v.findViewById(R.id.setting_user_name);
		mUserNameTextView.setText(myApp.getmLoginUserEntity().getUserName());
		mSerialNumberTextView = (TextView) v
				.findViewById(R.id.setting_serial_number);
		mCeibaiiVersionTextView = (TextView) v
				.findViewById(R.id.setting_ceibaiii_version);
		mCeibaiiVersionTextView.setText(getResources().getString(
				R.string.app_version));

		mLogoutRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.setting_logout);
		mLogoutRelativeLayout.setOnClickListener(this);
		// Preferences are read on every view creation, so coming back to this screen shows the
		// latest stored values.
		isAlarmCenter = SharedPreferencesUtil.getInstance().isAlarmCenter();
		isPush = SharedPreferencesUtil.getInstance().isPush();
		isCloseVideo = SharedPreferencesUtil.getInstance().isCloseVideo();
		nCloseVideoTime = SharedPreferencesUtil.getInstance()
				.getCloseVideoTime();

		mToggleButtonAlarm = (ToggleButton) v
				.findViewById(R.id.setting_alarm_center);
		// The checked state is set before the listener is attached, so restoring the saved value
		// neither writes it back nor notifies MainActivity.
		mToggleButtonAlarm.setChecked(isAlarmCenter);
		mToggleButtonAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferencesUtil.getInstance().setAlarmCenter(isChecked);
				// MainActivity is told as well as the preference store, so the alarm-center change
				// reaches it at once.
				mMainActivity.setChangeAlarmCenter(isChecked);
			}
		});
		mToggleButtonPush = (ToggleButton) v.findViewById(R.id.setting_push);
		mToggleButtonPush.setChecked(isPush);
		mToggleButtonPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferencesUtil.getInstance().setPush(isChecked);
			}
		});
		// The push toggle shows its stored value but is disabled and dimmed to 30% opacity, so the
		// user cannot reach its listener.
		mToggleButtonPush.setEnabled(false);
		mToggleButtonPush.setAlpha(0.3f);

		mCloseVideoTimeTextView = (TextView) v
				.findViewById(R.id.setting_closevideo_time);
		String timeMinute;
		// The singular unit is used only for exactly 1; for example, a stored 5 becomes "5"
		// followed by the plural minutes string.
		if (nCloseVideoTime == 1) {
			timeMinute = new StringBuilder(String.valueOf(nCloseVideoTime))
					.append(getResources().getString(R.string.setting_minute))
					.toString();
		} else {
			timeMinute = new StringBuilder(String.valueOf(nCloseVideoTime))
					.append(getResources().getString(R.string.setting_minutes))
					.toString();
		}

		mCloseVideoTimeTextView.setText(timeMinute);

		mClosevideoTimeLayout = (RelativeLayout) v
				.findViewById(R.id.setting_closevideotime_view);
		mClosevideoTimeLayout.setClickable(true);
		mClosevideoTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String minuteLanguage = getResources().getString(
						R.string.setting_minute);
				String minutesLanguage = getResources().getString(
						R.string.setting_minutes);
				// Five fixed choices; their order must match the index-to-minutes mapping in the
				// item listener below.
				final String closeVideoTimeItems[] = { "1 " + minuteLanguage,
						"3 " + minutesLanguage, "5 " + minutesLanguage,
						"7 " + minutesLanguage, "10 " + minutesLanguage };
				Dialog alertDialog = new AlertDialog.Builder(v.getContext())
						.setTitle(R.string.setting_selecttime_title)
						.setItems(closeVideoTimeItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The label shows the chosen item's text directly; only the stored
								// value goes through the index mapping.
								mCloseVideoTimeTextView
										.setText(closeVideoTimeItems[which]);
								// Index 0 keeps the default of 1 minute; for example, which == 2
								// stores 5. Only the preference is updated, not the
								// nCloseVideoTime field.
								int nTime = 1;

								if (which == 1) {
									nTime = 3;
								} else if (which == 2) {
									nTime = 5;
								} else if (which == 3) {
									nTime = 7;
								} else if (which == 4) {
									nTime = 10;
								}
								SharedPreferencesUtil.getInstance()
										.setCloseVideoTime(nTime);
							}
						})
						.setNegativeButton(R.string.login_cancel,
								new DialogInterface.OnClickListener() {
									// Cancel does nothing beyond the dialog closing, so the stored
									// delay stays as it was.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				alertDialog.show();
			}
		});

		mToggleButtonCloseVideo = (ToggleButton) v
				.findViewById(R.id.setting_auto_closevideo);
		// As with the alarm toggle, the state is set before the listener, so the restored value is
		// not saved again.
		mToggleButtonCloseVideo.setChecked(isCloseVideo);
		mToggleButtonCloseVideo
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferencesUtil.getInstance().setCloseVideo(
								isChecked);

					}
				});

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_realtime:
			// With no listener set, tapping real-time status does nothing.
			if (mToOptionsListener != null) {
				mToOptionsListener.toOptions(Constant.OPTIONS_REALTIMESTATUS);
			}
			break;
		case R.id.setting_logout:
			// A new logout dialog is created on each tap and added to the child fragment manager
			// under this class's TAG.
			FragmentLogoutDialog mFragmentLogoutDialog = new FragmentLogoutDialog();
			mFragmentLogoutDialog.show(getChildFragmentManager(), TAG);
			break;

		default:
			break;
		}
	}

	private ToOptionsListener mToOptionsListener;

	/**
	 * Needed before a real-time tap can do anything; it may be replaced or set to null at any
	 * time.
	 */
	public void setToOptionsListener(ToOptionsListener mToOptionsListener) {
		this.mToOptionsListener = mToOptionsListener;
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
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		super.onDestroy();
	}

}
