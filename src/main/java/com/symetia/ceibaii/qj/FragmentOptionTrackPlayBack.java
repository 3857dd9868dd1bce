/*
 * Switches a child container between a playback calendar and a track map, while toggling a
 * vehicle-tree bar, a return bar and the options screen's tabs. The calendar is created in
 * onCreate for today's date and shown first. loadTrackPlayBack records the vehicle name and has
 * the calendar refresh for a given address and terminal. toOptionBDTrackFragment then shows a map
 * of a point list, and the return bar removes that map and brings the calendar back. mContent
 * records which child is showing, and switchToFragment depends on it being accurate.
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
import android.widget.RelativeLayout;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.fragment.FragmentOptions;

import java.util.Calendar;
import java.util.List;

/**
 * 选项界面中轨迹回放fragment
 */
public class FragmentOptionTrackPlayBack extends Fragment {
	private static final String TEM_ID = "VehicleId";
	
	/**
	 * The child currently shown in trackplayback_container; switchToFragment hides it when moving
	 * on.
	 */
	private Fragment mContent;
	
	private FragmentPlaybackCalendar mFragmentPlaybackCalendar;
	
	private FragmentTrackBaidu mFragmentTrackBaidu;
	
	private MainActivity mMainActivity;
	
	private FragmentOptions mFragmentOption;
	
	private RelativeLayout cartreeRl;
	
	private RelativeLayout returnRl;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private View view;
	
	private String vehicleName = "";

	public static FragmentOptionTrackPlayBack newInstance(String temId) {
		FragmentOptionTrackPlayBack fragment = new FragmentOptionTrackPlayBack();

		final Bundle args = new Bundle();
		args.putString(TEM_ID, temId);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //当前日期    
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //获取当前年份    
        // Calendar.MONTH is zero-based, so for March this holds 2 and is passed to the calendar
        // fragment unchanged.
        mMonth = c.get(Calendar.MONTH);//获取当前月份    
        mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码    
        
        // Created here rather than in onCreateView so the same calendar instance survives
        // recreation of this fragment's view.
        mFragmentPlaybackCalendar = FragmentPlaybackCalendar.newInstance(mYear, mMonth, mDay);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_option_trackplayback, container, false);
		
		cartreeRl = (RelativeLayout) view.findViewById(R.id.track_play_vehicletree);
		returnRl = (RelativeLayout) view.findViewById(R.id.track_play_return);
		
		returnRl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				cartreeRl.setVisibility(View.VISIBLE);
				returnRl.setVisibility(View.GONE);
				if(mFragmentOption!=null){
					mFragmentOption.hideTab(true);
				}
				// the track's map is not shown again, so it is removed instead of hidden
				getChildFragmentManager().beginTransaction().remove(mContent).commit();
				switchToFragment(null, mFragmentPlaybackCalendar);
			}
		});
		
		cartreeRl.setVisibility(View.VISIBLE);
		returnRl.setVisibility(View.GONE);
		
		// Gives the calendar a reference to this fragment before it is shown.
		mFragmentPlaybackCalendar.setParentFragment(this);
		
		// On the first view mContent is null and the calendar is added; if the calendar is already
		// current, switchToFragment does nothing.
		switchToFragment(mContent, mFragmentPlaybackCalendar);

		return view;
	}
	
	public void loadTrackPlayBack(String vehicleName,
			String ip, String port, String terId){
		// The name is only stored when the calendar exists, which holds from onCreate onward.
		if(mFragmentPlaybackCalendar!=null){
			this.vehicleName = vehicleName;
			mFragmentPlaybackCalendar.refreshCalender(ip, port, terId);
		}
	}
	

	public void switchToFragment(Fragment from, Fragment to) {
		// Switching to the fragment already current is a no-op, and mContent is updated before the
		// transaction is built.
		if (from != to) {
			mContent = to;
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Callers must pass a non-null target, since isAdded is called on it before the null
			// checks below; a fragment that was added before is shown again rather than added
			// twice.
			if (!to.isAdded()) { // 先判断是否被add过
				if (from != null) {
					ft.hide(from);
				}
				if (to != null) {
					ft.add(R.id.trackplayback_container, to).commit(); // 隐藏当前的fragment，添加下一个到Activity中
				}
			} else {
				if (from != null) {
					ft.hide(from);
				}
				if (to != null) {
					ft.show(to).commit(); // 隐藏当前的fragment，显示下一个
				}
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// For any other host, mMainActivity stays null, so mFragmentOption stays null and the tab
		// toggling is skipped.
		if (activity instanceof MainActivity) {
			mMainActivity = (MainActivity) activity;
		}

		if (mMainActivity != null) {
			// Looks up the options screen by its "options" tag in the activity's own fragment
			// manager.
			mFragmentOption = (FragmentOptions) mMainActivity.getSupportFragmentManager().findFragmentByTag("options");
		}
		super.onAttach(activity);
	}
	
	/**
	 * Each call adds a new map fragment to the container, then hides the option tabs until return
	 * is pressed, which removes it.
	 */
	public void toOptionBDTrackFragment(List<RMGPSData> pointList){
		cartreeRl.setVisibility(View.GONE);
		returnRl.setVisibility(View.VISIBLE);
		// The new map becomes mContent, which is what lets the return handler remove it.
		switchToFragment(mContent, FragmentTrackBaidu2.newInstance(this.vehicleName, pointList));
		
		if(mFragmentOption!=null){
			// The return handler passes true to restore what this call changes with false.
			mFragmentOption.hideTab(false);
		}
		
	}
}
