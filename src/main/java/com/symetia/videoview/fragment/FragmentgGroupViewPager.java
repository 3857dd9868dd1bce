/*
 * Shows video channels in groups of four: a ViewPager holds one FragmentGroupVideo page per group
 * of four. Any call that takes a channel number is sent to page channel / 4, and most of them pass
 * slot channel % 4 to that page. Frame focus and double-tap events go up to the parent fragment,
 * and page changes are reported to the listener and the page indicator. The page list is built
 * only when onCreateView creates the adapter. Until then every call that routes by channel finds a
 * null list and does nothing.
 */
package com.symetia.videoview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;
import com.symetia.videoview.R;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.listener.OnChannelUIRefresh;
import com.symetia.videoview.listener.OnPreviewPageChangeListener;
import com.symetia.videoview.listener.OnVideoFrameChangedListener;
import com.symetia.videoview.listener.OnVideoPageChangeListener;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.view.DepthPageTransformer;
import com.symetia.videoview.view.IndicatorViewPager;
import com.symetia.videoview.view.VideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentgGroupViewPager extends Fragment implements VideoView.OnVideoFrameFocusListener, VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, OnChannelUIRefresh {
    private static final String TAG = "FragmentgGroupViewPager";

    private static final String PARAM_DEVNAME = "devname";
    private static final String PARAM_PAGES = "pages";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_COUNT_LAST_PAGE = "countLastPage";
    private static final String PARAM_RECORD_CHANNEL = "recordchannel";
    /**
     * Filled by MyFragmentStatePagerAdapter's constructor as a synchronized list, and null before
     * the first onCreateView. Page i serves channels 4*i to 4*i+3.
     */
    private List<FragmentGroupVideo> mFragmentGroupList;
    /**
     * Number of pages to build, read from the arguments. A value of zero gives an empty pager.
     */
    private int mPages;
    private ViewPager mPager;
    // 当前的pager
    private int mCurrentPage;
    // 最后一页个数
    private int mCountLastPage;

    private PagerAdapter mPagerAdapter;

    private OnVideoPageChangeListener onVideoPageChangeListener;

    /**
     * Receives focus and double-tap events, but only if it implements the matching listener
     * interface.
     */
    private Fragment mParentFragment;
    private String devName;
    /**
     * Passed to every page when pages are built, and again on each page selection or scroll.
     */
    private int mRecordingchannel;
    private IndicatorViewPager mIndicatorViewPager;

    /**
     * Every value goes into the arguments Bundle, which onCreate reads back. Keep the PARAM_ keys
     * in the two places matching.
     */
    public static FragmentgGroupViewPager newInstance(String devname, int pages, int currentPage, int countLastPage, int recordingchennel) {
        FragmentgGroupViewPager fragment = new FragmentgGroupViewPager();
        Bundle args = new Bundle();
        args.putString(PARAM_DEVNAME, devname);
        args.putInt(PARAM_PAGES, pages);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putInt(PARAM_COUNT_LAST_PAGE, countLastPage);
        args.putInt(PARAM_RECORD_CHANNEL, recordingchennel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all fields keep their defaults: zero pages, page 0 and a null
        // devName.
        if (getArguments() != null) {
            devName = getArguments().getString(PARAM_DEVNAME);
            mPages = getArguments().getInt(PARAM_PAGES);
            mCurrentPage = getArguments().getInt(PARAM_CURRENT_PAGE);
            mCountLastPage = getArguments().getInt(PARAM_COUNT_LAST_PAGE);
            mRecordingchannel = getArguments().getInt(PARAM_RECORD_CHANNEL);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the private mChildFragmentManager field of the support Fragment, so the detached
        // child manager is no longer held. If the field is missing or cannot be written, the
        // exception is rethrown as a RuntimeException.
        try {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.video_pager, container, false);
        mPager = v.findViewById(R.id.pager);
        mPager.setPageTransformer(true, new DepthPageTransformer());

        // Each onCreateView makes a new adapter, and its constructor replaces mFragmentGroupList
        // with newly created pages. References to the old pages are lost.
        mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Setting the start page after setAdapter lets the pager check the index against getCount.
        mPager.setCurrentItem(mCurrentPage);
        mPager.setOnPageChangeListener(new OnPreviewPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                LogManager.d(TAG, "onPageSelected(" + i + ")");
                // Pushes the current devName and recording channel to the selected page, so it
                // gets values that changed after the page was built.
                mFragmentGroupList.get(i).setDevName(devName);
                mFragmentGroupList.get(i).setmRecordingchennel(mRecordingchannel);
                if (onVideoPageChangeListener != null)
                    onVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.GROUP, i * 4);

                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageSelected(i);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called for each scroll step, with position as the left page of the scroll. That
                // page is refreshed here even if it is never selected.
                mFragmentGroupList.get(position).setDevName(devName);
                mFragmentGroupList.get(position).setmRecordingchennel(mRecordingchannel);

                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageScrollStateChanged(state);
                }

            }
        });


        // Binds the indicator only if setIndicatorViewPager ran before this view was created. An
        // indicator set later still gets the scroll callbacks above, but it is never bound to
        // mPager.
        if (mIndicatorViewPager != null)
            mIndicatorViewPager.setIndicatorViewPager(mPager);
        return v;
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            ((VideoView.OnVideoFrameFocusListener) mParentFragment).onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // A double tap asks the parent to switch the given channel to the SINGLE frame layout.
        if (mParentFragment instanceof OnVideoFrameChangedListener) {
            ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel, VideoFrameType.SINGLE);

        }
    }

    /**
     * Unlike the other routing methods, this passes the full channel number on, not channel % 4.
     */
    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height, int ratote) {
        // Each page holds four channels
        int currentPage = (int) Math.floor(nChannel * 1F / 4F);

        // The range check drops frames for channels beyond the built pages. Channel 9 with two
        // pages gives page 2, which is out of range, so the frame is ignored. Negative channels
        // are dropped too, because floor(-0.25) is -1.
        if (mFragmentGroupList != null && currentPage >= 0 && currentPage < mFragmentGroupList.size()) {
            FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(currentPage);
            if (fragmentGroupVideo != null)
                fragmentGroupVideo.RealPlayRGBFrame(nChannel, data, width, height, ratote);
        }

    }

    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener listener) {
        onVideoPageChangeListener = listener;
    }

    public void setIndicatorViewPager(IndicatorViewPager indicator) {
        LogManager.d(TAG, "setIndicatorViewPager()");
        mIndicatorViewPager = indicator;
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        // Example: channel 5 gives floor(1.25) = 1, so page 1 refreshes slot 5 % 4 = 1.
        int currentPage = (int) Math.floor(channel * 1F / 4F);
        if (mFragmentGroupList != null && currentPage >= 0 && currentPage < mFragmentGroupList.size()) {
            FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(currentPage);
            if (fragmentGroupVideo != null)
                fragmentGroupVideo.onChannelUIRefresh(channel % 4);
        }
    }

    /**
     * Highlights the frame of one channel on its page. It uses the same page and slot math as
     * onChannelUIRefresh.
     */
    public void setCheckedChannelFrameColor(int channel) {
        //Get which fragment group video
        LogManager.d(TAG, "setCheckedChannelFrameColor(" + channel + ")");
        int currentPage = (int) Math.floor(channel * 1F / 4F);
        if (mFragmentGroupList != null && currentPage >= 0 && currentPage < mFragmentGroupList.size()) {
            FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(currentPage);
            if (fragmentGroupVideo != null)
                fragmentGroupVideo.setCheckedChannelFrameColor(channel % 4);
        }
    }

    /**
     * Undoes setCheckedChannelFrameColor for the same channel, using the same page and slot math.
     */
    public void restoreCheckedChannelFrameColor(int channel) {
        //Get which fragment group video
        LogManager.d(TAG, "restoreCheckedChannelFrameColor(" + channel + ")");
        int currentPage = (int) Math.floor(channel * 1F / 4F);
        if (mFragmentGroupList != null && currentPage >= 0 && currentPage < mFragmentGroupList.size()) {
            FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(currentPage);
            if (fragmentGroupVideo != null)
                fragmentGroupVideo.restoreCheckedChannelFrameColor(channel % 4);
        }
    }

    /**
     * Shows or hides the record icon on slot channel % 4 of page channel / 4.
     */
    public void setCurrentRecord(int channel, boolean isshowrecordicon) {
        int currentPage = (int) Math.floor(channel * 1F / 4F);
        if (mFragmentGroupList != null && currentPage >= 0 && currentPage < mFragmentGroupList.size()) {
            FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(currentPage);
            if (fragmentGroupVideo != null)
                fragmentGroupVideo.setmCurrenShowrecordicon((channel % 4), isshowrecordicon);
        }
    }

    /**
     * The value is stored even when no pages exist yet. Pages built later read it in the adapter
     * constructor.
     */
    public void setmRecordingchannel(int channel) {
        this.mRecordingchannel = channel;
        if (mFragmentGroupList != null) {
            for (int i = 0; i < mFragmentGroupList.size(); i++)
                mFragmentGroupList.get(i).setmRecordingchennel(channel);
        }
    }

    public void setmCurrentState(String devname, int channel, int state) {
        LogManager.d(TAG, "setmCurrentState(" + channel + ", " + state + ")");
        int currentPage = (int) Math.floor(channel * 1F / 4F);
        LogManager.d(TAG, "mFragmentGroupList is " + mFragmentGroupList + ", currentPage=" + currentPage);
        if (mFragmentGroupList != null && currentPage >= 0 && currentPage < mFragmentGroupList.size()) {
            FragmentGroupVideo fragmentGroupVideo = mFragmentGroupList.get(currentPage);
            LogManager.d(TAG, "fragmentGroupVideo is " + fragmentGroupVideo);
            if (fragmentGroupVideo != null) {
                // devName changes only when the target page exists. Otherwise the new name is
                // dropped along with the state.
                devName = devname;
                fragmentGroupVideo.setmCurrentState(devname, channel % 4, state);
                LogManager.d(TAG, "setmCurrentState(" + channel + ", " + state + ") void");
            }
        }
    }


    /**
     * Builds all pages once, in its constructor. getItem then returns those same instances instead
     * of creating new ones.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            List<FragmentGroupVideo> list = new ArrayList<FragmentGroupVideo>(mPages);
            for (int i = 0; i < mPages; i++) {
                FragmentGroupVideo item;
                // Only the last page gets mCountLastPage. The others get -1, and every page gets
                // the total slot count mPages * 4. For example, with three pages and
                // mCountLastPage 2, pages 0 and 1 get -1 and page 2 gets 2, with 12 slots in all.
                if (i == mPages - 1) {
                    Log.e("MyFragmentStatePagerAdapter", "MyFragmentStatePagerAdapter mRecordingchannel==" + mRecordingchannel);
                    item = FragmentGroupVideo.newInstance(i, mCountLastPage, mRecordingchannel, mPages * 4);
                } else {
                    item = FragmentGroupVideo.newInstance(i, -1, mRecordingchannel, mPages * 4);
                }

                item.setmRecordingchennel(mRecordingchannel);
                list.add(item);

                // Links each page back to this pager fragment.
                item.setParentFragment(FragmentgGroupViewPager.this);
            }
            // Wrapped in a synchronized list, because frame callbacks may read the list from
            // another thread.
            mFragmentGroupList = Collections.synchronizedList(list);

        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below mPages. The pager only asks for positions below getCount.
            return mFragmentGroupList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentGroupList.size();
        }

    }

}
