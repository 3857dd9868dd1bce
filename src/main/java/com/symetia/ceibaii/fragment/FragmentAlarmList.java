/*
 * Tab bar with three radio buttons that puts a new FragmentAlarmCommon of type 1, 2 or 3 into
 * alarm_list_frame each time a different button is checked. The loading flag from newInstance is
 * handed only to the first list created and is then cleared. MenuPrev and MenuNext move the
 * checked button, and the checked-change callback does the switch.
 */
package com.symetia.ceibaii.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.utils.LogManager;

import java.lang.reflect.Field;

public class FragmentAlarmList extends Fragment implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "FragmentAlarmList";
	private RadioGroup mRadioGroup;
	private View v;
	/**
	 * The first callback for rdBtn_1 only sets this flag and creates no list.
	 */
	public boolean mInitialCheckHandled = false;
	public FragmentAlarmCommon fragAllList;
	private float mCurrentCheckedRadioLeft;
	
	private boolean isLoadingAlarmInfo = false;
	private static final String LOADING_ALARMINFO = "isloading";
	
	public static  FragmentAlarmList newInstance(boolean isLoading) {
		FragmentAlarmList fragment = new FragmentAlarmList();
		Bundle args = new Bundle();
		args.putBoolean(LOADING_ALARMINFO, isLoading);
		fragment.setArguments(args);
		return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			isLoadingAlarmInfo = getArguments().getBoolean(LOADING_ALARMINFO);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_alarm_list_bar,
				container, false);

		mRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		// Checking rdBtn_1 fires onCheckedChanged while the flag is still false, so that call only
		// sets it; showAlarmList then makes the call that loads tab 1.
		mRadioGroup.check(R.id.rdBtn_1);
		showAlarmList();
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Shows the tab-1 list under the bar, as a later check of rdBtn_1 does.
	 */
	public void showAlarmList() {
		mInitialCheckHandled = true;
		onCheckedChanged(mRadioGroup, R.id.rdBtn_1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogManager.v(TAG, "onDestroy unregisterReceiver");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// Clears the support Fragment's private child manager so a later attach builds a fresh
			// one; if the field is not found, a RuntimeException is thrown.
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedID) {
		// Resets all three backgrounds so only the newly checked button is highlighted.
		clearRadioChecked();
		if (checkedID == R.id.rdBtn_1 && mInitialCheckHandled == false) {
			mInitialCheckHandled = true;
		} else {
			RadioButton rdBtn = (RadioButton) v
					.findViewById(checkedID);
			rdBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.alarm_list_menu_select));
			HorizontalScrollView scrollView = (HorizontalScrollView) v
					.findViewById(R.id.horizontal);
			
			// The list goes into the manager returned by getFragmentManager, not the child
			// manager.
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			int type = 1;
			if (checkedID == R.id.rdBtn_1) {
				type = 1;
				mCurrentCheckedRadioLeft = 0;
			} else if (checkedID == R.id.rdBtn_2) {
				type = 2;
				mCurrentCheckedRadioLeft = 0;
			} else if (checkedID == R.id.rdBtn_3) {
				type = 3;
				// Horizontal scroll offset in pixels: tabs 1 and 2 scroll to 0, tab 3 scrolls to
				// 178.
				mCurrentCheckedRadioLeft = 178;
			}
			
			fragAllList = FragmentAlarmCommon.newInstance(type, isLoadingAlarmInfo);
			// Later tabs get false, so only the first list reloads on creation.
			isLoadingAlarmInfo = false;
			ft.replace(R.id.alarm_list_frame, fragAllList);
			
			ft.commitAllowingStateLoss();
			scrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft, 0);
		}
	}


	public void clearRadioChecked() {
		RadioButton rdBtn = (RadioButton) v
				.findViewById(R.id.rdBtn_1);
		rdBtn.setBackgroundDrawable(null);
		RadioButton rdBtn1 = (RadioButton) v
				.findViewById(R.id.rdBtn_2);
		rdBtn1.setBackgroundDrawable(null);
		RadioButton rdBtn2 = (RadioButton) v
				.findViewById(R.id.rdBtn_3);
		rdBtn2.setBackgroundDrawable(null);
	}

	public void MenuPrev() {
		int chckedID = mRadioGroup.getCheckedRadioButtonId();
		if (chckedID == R.id.rdBtn_1) {
			// Checking the button that is already checked fires no callback, so tab 1 stays as it
			// is.
			mRadioGroup.check(R.id.rdBtn_1);
		} else if (chckedID == R.id.rdBtn_2) {
			mRadioGroup.check(R.id.rdBtn_1);
		} else if (chckedID == R.id.rdBtn_3) {
			mRadioGroup.check(R.id.rdBtn_2);
		}
	}

	public void MenuNext() {
		int chckedID = mRadioGroup.getCheckedRadioButtonId();
		if (chckedID == R.id.rdBtn_1) {
			mRadioGroup.check(R.id.rdBtn_2);
		} else if (chckedID == R.id.rdBtn_2) {
			mRadioGroup.check(R.id.rdBtn_3);
		} else if (chckedID == R.id.rdBtn_3) {
			// Moving next from tab 3 wraps around to tab 1.
			mRadioGroup.check(R.id.rdBtn_1);
		}
	}

	public void showDialog(String title, String message, int type) {
		
	}
}
