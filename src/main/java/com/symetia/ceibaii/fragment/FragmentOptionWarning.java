package com.symetia.ceibaii.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnetia.ceibaii.herocms.R;

/**
 * Warning page of the tab bar. It holds FragmentAlarmList (the all, urgent and speed bar) in its
 * own child manager, and alarm_list_frame, where the bar puts the list of the checked tab, so a
 * list's parent is this page and its grandparent FragmentOptions.
 */
public class FragmentOptionWarning extends Fragment {
	private static final String LOADING_ALARMINFO = "isloading";

	/**
	 * The flag is kept in the arguments so it survives recreation, and it is handed unchanged to
	 * the alarm bar.
	 */
	public static FragmentOptionWarning newInstance(boolean isLoading) {
		FragmentOptionWarning fragment = new FragmentOptionWarning();
		Bundle args = new Bundle();
		args.putBoolean(LOADING_ALARMINFO, isLoading);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the returned view to container.
		View v = inflater.inflate(R.layout.fragment_options_warning, container, false);
		// A restored page gets its bar back from the child manager.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().add(R.id.alarm_list_bar,
					FragmentAlarmList.newInstance(getArguments().getBoolean(LOADING_ALARMINFO))).commit();
		}
		return v;
	}
}
