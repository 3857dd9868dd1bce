/*
 * Acts as the options-screen container for playback: it places a FragmentOptionRealBackList into
 * its own realback_container, reads a pager value from the application in onCreate, and keeps a
 * reference to its MainActivity host.
 */
package com.symetia.ceibaii.qj;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;

public class FragmentOptionRealBack extends Fragment implements View.OnClickListener{
	private static final String TAG = "FragmentOptionRealBack";
	private MainActivity mMainActivity;

	private ImageView img_back;
	private int realbacktpager;

	private CeibaiiApplication myApp;

	public static FragmentOptionRealBack newInstance() {
		return new FragmentOptionRealBack();

	}

	public void onCreate(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// getActivity is non-null here because onCreate follows onAttach; the application object
		// must be a CeibaiiApplication or this cast throws.
		myApp = (CeibaiiApplication) getActivity().getApplication();
		realbacktpager = myApp.getRealbacktpager();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_options_realback, container, false);

		img_back = (ImageView) v.findViewById(R.id.imag_realback);

		// Using the child manager keeps the list inside this fragment's layout, so
		// FragmentOptionRealBackList can later swap realback_container through the same manager.
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction f = fragmentManager.beginTransaction();
				f.replace(R.id.realback_container, new FragmentOptionRealBackList());
		// Each view creation replaces the container with a new list instance, and allowing state
		// loss avoids an exception if the state has already been saved, at the cost of the change
		// possibly not being restored.
		f.commitAllowingStateLoss();
		return v;

	}

	@Override
	public void onClick(View v) {
		v.getId();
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
		// The host must be a MainActivity or this cast throws.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		LogManager.d(TAG, "onDetach()");
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		super.onDestroy();
	}

}
