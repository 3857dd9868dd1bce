/*
 * Hosts one full-screen video page per channel in a swipeable pager, routes incoming RGB frames
 * and state updates to the page whose index equals the channel number, and forwards page-change
 * events to the hosting VideoFullScreenActivity. The channel count is read from the connected car
 * info in onCreate, falling back to 4, and the adapter built in onCreateView rebuilds the page
 * list. Until then the list is empty, so frame and state calls are dropped by their bounds checks.
 * The device name is shared state: setmCurrentState stores it and every scroll or selection event
 * pushes it into the page at the reported position.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.VideoFullScreenActivity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.view.VideoFullScreenViewPager;
import com.symetia.videoview.view.DepthPageTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentVideoFullScreenPager extends Fragment implements RealPlayInterface,
																	ViewPager.OnPageChangeListener{
	private static final String TAG = "FragmentVideoFullScreenPager";
	
	/**
	 * Number of pages the adapter creates, taken from the connected car or 4 when no car info is
	 * available.
	 */
	private int mChannelCount;
	
    /**
     * Index i holds the page created for channel i, which is what lets a channel number be used
     * directly as a list index.
     */
    private List<FragmentVideoFullScreen> mFragmentVideoFullScreenList;
    
    private ConnectedCarInfoEntity mConnectedCarInfoEntity;
    
    private CeibaiiApplication myApp;
    
    private VideoFullScreenActivity mVideoFullScreenActivity;
    
    private String devName;
    
    public static FragmentVideoFullScreenPager newInstance() {
    	FragmentVideoFullScreenPager fragment = new FragmentVideoFullScreenPager();

        final Bundle args = new Bundle();


        fragment.setArguments(args);

        return fragment;
    }
    
    public FragmentVideoFullScreenPager() {
    	mFragmentVideoFullScreenList = new ArrayList<>();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		LogManager.d(TAG,"onCreate()");
		
        super.onCreate(savedInstanceState);

        getArguments();
        
        myApp = CeibaiiApplication.newInstance();
        mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
        if(mConnectedCarInfoEntity!=null){
        	devName = myApp.getmConnectedCarInfoEntity().getName();
        	mChannelCount = myApp.getmConnectedCarInfoEntity().getChannelCount();
        }else{
        	mChannelCount = 4;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	LogManager.d(TAG,"onCreateView()");

        final View v = inflater.inflate(R.layout.fragment_video_fullscreen_pager, container, false);
        
        VideoFullScreenViewPager viewPager =(VideoFullScreenViewPager) v.findViewById(R.id.video_fullscreen_pager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // The adapter constructor fills the page list, so it must run before the loop below; with
        // a current channel of 2 the loop finds page 2 and opens the pager there.
        viewPager.setAdapter(new MyFragmentStatePagerAdapter(getChildFragmentManager()));  
        
        for (int i=0; i<mFragmentVideoFullScreenList.size(); i++){
        	FragmentVideoFullScreen mFragmentVideoFullScreen = mFragmentVideoFullScreenList.get(i);
        	if(mFragmentVideoFullScreen!=null){
        		if(mFragmentVideoFullScreen.getmChannel()==myApp.getmCurrentChannel()){
					viewPager.setCurrentItem(i);
					break;
				}
        	}
        }
        
		// Registered after the initial setCurrentItem, so that first jump is not forwarded to the
		// activity.
		viewPager.setOnPageChangeListener(this);

        return v;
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
		// The page-change callbacks call into this activity, so the host must be a
		// VideoFullScreenActivity or this cast throws.
		mVideoFullScreenActivity = (VideoFullScreenActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onDestroy() {
    	LogManager.d(TAG,"onDestroy()");
        super.onDestroy();  
    }

	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height, int ratote) {
		LogManager.d(TAG,"RealPlayRGBFrame() nChannel="+nChannel);
        // Out-of-range channels are ignored: with 4 pages, nChannel 4 or -1 delivers nothing.
        if(mFragmentVideoFullScreenList!=null && (nChannel>=0 && nChannel<mFragmentVideoFullScreenList.size())){
        	FragmentVideoFullScreen mFragmentVideoFullScreen = mFragmentVideoFullScreenList.get(nChannel);
        	if(mFragmentVideoFullScreen!=null){
        		mFragmentVideoFullScreen.RealPlayRGBFrame(nChannel,data,width,height,ratote);
        	}
        }
	}

	public void setmCurrentState(String devName, int nChannel, int status) {
		if(mFragmentVideoFullScreenList!=null && (nChannel>=0 && nChannel<mFragmentVideoFullScreenList.size())){
        	FragmentVideoFullScreen mFragmentVideoFullScreen = mFragmentVideoFullScreenList.get(nChannel);
        	if(mFragmentVideoFullScreen!=null){
        		// The device name is only taken over when the channel maps to an existing page, so
        		// invalid updates leave it unchanged.
        		this.devName = devName;
        		mFragmentVideoFullScreen.setmCurrentState(devName, nChannel, status);
        	}
        }
	}
	
	/**
	 * Serves the pre-built page instances instead of creating fragments in getItem, so the list
	 * and the pager always refer to the same objects.
	 */
	private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
			
			FragmentVideoFullScreen mFragmentVideoFullScreen;
			// Empties the old list before it is replaced by a synchronized wrapper around a
			// freshly filled one of mChannelCount pages.
			mFragmentVideoFullScreenList.clear();
			List<FragmentVideoFullScreen> fList = new ArrayList<>(mChannelCount);
			for (int i=0;i<mChannelCount;i++){
				mFragmentVideoFullScreen = FragmentVideoFullScreen.newInstance(i);
				fList.add(mFragmentVideoFullScreen);
			}
			mFragmentVideoFullScreenList = Collections.synchronizedList(fList);
		}
		
		@Override
		public Fragment getItem(int position) {
			return mFragmentVideoFullScreenList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentVideoFullScreenList.size();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mVideoFullScreenActivity.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogManager.d(TAG,"onPageScrolled("+devName+")");
		// The position is used directly as a list index, relying on the pager never reporting more
		// pages than the adapter's count.
		mFragmentVideoFullScreenList.get(position).setDevName(devName);
		mVideoFullScreenActivity.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		LogManager.d(TAG,"onPageSelected("+devName+")");
		mFragmentVideoFullScreenList.get(position).setDevName(devName);
		mVideoFullScreenActivity.onPageSelected(position);
	}
}
