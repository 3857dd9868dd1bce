/*
 * Shows one full-size video page per channel in a swipeable ViewPager, starting at the channel
 * passed to newInstance. The pager's adapter builds every per-channel FragmentSingleVideo during
 * onCreateView and keeps them in mFragmentList. Frames, recording flags and state updates arriving
 * by channel number are routed to the page at that index. Page events go to the optional
 * page-change listener and to the indicator. The indicator is bound to the pager only if
 * setIndicatorViewPager runs before onCreateView; routing calls made before the view exists do
 * nothing.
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

public class FragmentSingleViewPager extends Fragment implements VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface,
        OnChannelUIRefresh {
    private final static String TAG = "FragmentSingleViewPager";

    /**
     * Keys for the argument Bundle written by newInstance and read back in onCreate.
     */
    private static final String PARAM_CAHNNELS = "channels";
    private static final String PARAM_CURRENT_CHANNEL = "currentChannel";
    private static final String PARAM_DEVNAME = "devname";
    private static final String PARAM_RECORD_CHANNEL = "recordChannel";

    private int mChannels; //多通道 2 4 9 16
    private int mCurrentChannel; // 当前通道值，通道1用0表示  ，通道2用1表示，依次类推
    private String devName; //设备名

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;
    private List<FragmentSingleVideo> mFragmentList;

    private OnVideoPageChangeListener onVideoPageChangeListener;
    private Fragment mParentFragment;


    private IndicatorViewPager mIndicatorViewPager;
    /**
     * Bit i set means channel i is recording, so 5 (binary 101) marks channels 0 and 2.
     */
    private int mRecordingchennel;//正在录像的通道，按位表示

    /**
     * Values travel in the argument Bundle rather than fields so onCreate can read them back when
     * the fragment is recreated.
     */
    public static FragmentSingleViewPager newInstance(String devName, int channels, int currentChannel, int recordingchennel) {
        FragmentSingleViewPager fragment = new FragmentSingleViewPager();
        Bundle param = new Bundle();
        param.putString(PARAM_DEVNAME, devName);
        param.putInt(PARAM_CAHNNELS, channels);
        param.putInt(PARAM_CURRENT_CHANNEL, currentChannel);
        param.putInt(PARAM_RECORD_CHANNEL, recordingchennel);
        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults; mChannels stays 0, so the adapter
        // builds no pages.
        if (getArguments() != null) {
            devName = getArguments().getString(PARAM_DEVNAME);
            mChannels = getArguments().getInt(PARAM_CAHNNELS);
            mCurrentChannel = getArguments().getInt(PARAM_CURRENT_CHANNEL);
            mRecordingchennel = getArguments().getInt(PARAM_RECORD_CHANNEL);
        }
        LogManager.d(TAG, "onCreate(void)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.video_pager, container, false);

        mPager = v.findViewById(R.id.pager);
        mPager.setPageTransformer(true, new DepthPageTransformer());

        // The adapter constructor fills mFragmentList, so the list is null until this line runs.
        mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        //设置当前选择的
        mPager.setCurrentItem(mCurrentChannel);
        // Page positions equal channel indexes, so a position can index mFragmentList directly.
        mPager.setOnPageChangeListener(new OnPreviewPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogManager.d(TAG, "onPageSelected(" + position + ")");
                // Re-applies devName and the recording mask on selection, because setmCurrentState
                // and setmRecordingchannel may have changed them after the page was built.
                mFragmentList.get(position).setDevName(devName);
                mFragmentList.get(position).setmRecordingchennel(mRecordingchennel);

                if (onVideoPageChangeListener != null) {
                    onVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.SINGLE, position);
                }

                //TAB 公用
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogManager.d(TAG, "onPageScrolled(" + position + ")");

                // The same values are pushed while dragging, so the page at position is updated
                // before the swipe settles.
                mFragmentList.get(position).setDevName(devName);
                mFragmentList.get(position).setmRecordingchennel(mRecordingchennel);
                // TAB 公用
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogManager.d(TAG, "onPageScrollStateChanged()");
                // TAB 公用
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager.onPageScrollStateChanged(state);
                }
            }
        });

        // The indicator is bound only when it was set before this point; a later
        // setIndicatorViewPager call stores it but never binds it to the pager.
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setIndicatorViewPager(mPager);
        }

        LogManager.d(TAG, "onCreateView(void)");
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Nulls the support Fragment's private child manager field by reflection, so a later
            // getChildFragmentManager call builds a new manager. If the field is absent or
            // inaccessible, the exception is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // A double tap in single view asks the parent to switch that channel to the GROUP frame
        // type; nothing happens if no parent was set or it lacks the listener.
        if (mParentFragment instanceof OnVideoFrameChangedListener) {
            ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel, VideoFrameType.GROUP);
        }
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] rgb, int width, int height, int ratote) {
        LogManager.d(TAG, "RealPlayRGBFrame(" + nChannel + ") ");
        // Frames for channels outside the list are dropped: with 4 channels, nChannel 4 or -1 is
        // ignored, as is any frame before the list exists.
        if (mFragmentList != null && nChannel >= 0 && nChannel < mFragmentList.size()) {
            FragmentSingleVideo fragmentSingleVideo = mFragmentList.get(nChannel);
            if (fragmentSingleVideo != null) {
                fragmentSingleVideo.RealPlayRGBFrame(nChannel, rgb, width, height, ratote);
            }
        }

    }

    /**
     * 设置当前页
     * @param nPage
     */
    public void setPager(int nPage) {
        // Before onCreateView the pager is null and the request is ignored.
        if (mPager != null) {
            mPager.setCurrentItem(nPage);
        }
    }

    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }


    /**
     * 设置所有通道的手势
     * @param isGesture
     */
    public void setGesture(boolean isGesture) {
        LogManager.d(TAG, "setGesture(" + isGesture + "),mFragmentList=" + mFragmentList);

        // Before the adapter exists there are no pages, so the gesture setting is not stored for
        // later pages.
        if (mFragmentList == null) {
            return;
        }
        for (int i = 0; i < mFragmentList.size(); i++) {
            mFragmentList.get(i).setGesture(isGesture);
        }

    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
        LogManager.d(TAG, "setIndicatorViewPager()");
        this.mIndicatorViewPager = mIndicatorViewPager;
    }

    /**
     * 状态变化需要更新状态
     * @param channel
     */
    @Override
    public void onChannelUIRefresh(int channel) {
        LogManager.d(TAG, "onChannelUIRefresh()");
        // Same bounds rule as frame routing: unknown channels and calls before onCreateView are
        // ignored.
        if (mFragmentList != null && channel >= 0 && channel < mFragmentList.size()) {
            FragmentSingleVideo fragmentSingleVideo = mFragmentList.get(channel);
            if (fragmentSingleVideo != null) {
                fragmentSingleVideo.onChannelUIRefresh(channel);
            }
        }
    }


    public void setCurrentRecord(int nChannel, boolean isshowrecordicon) {

        // Only changes the icon flag of one page; mRecordingchennel is left as it was, so page
        // selection later re-applies the stored mask.
        if (mFragmentList != null && nChannel >= 0 && nChannel < mFragmentList.size()) {
            FragmentSingleVideo fragmentSingleVideo = mFragmentList.get(nChannel);
            if (fragmentSingleVideo != null) {
                fragmentSingleVideo.setMCurrenShowrecordicon(isshowrecordicon);
            }
        }
    }

    public void setmRecordingchannel(int channel) {
        // The stored mask feeds later page selections and scrolls; the loop also pushes it to
        // every existing page at once.
        this.mRecordingchennel = channel;
        Log.e("lakechannel", String.valueOf(channel));
        if (mFragmentList != null) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                mFragmentList.get(i).setmRecordingchennel(channel);
            }
        }
    }

    public void setmCurrentState(String devname, int nChannel, int currentState) {
        LogManager.d("[3]setmCurrentState:nChannel =" + nChannel + "currentState");
        if (mFragmentList != null && nChannel >= 0 && nChannel < mFragmentList.size()) {
            FragmentSingleVideo fragmentSingleVideo = mFragmentList.get(nChannel);
            if (fragmentSingleVideo != null) {
                // devName changes only when the channel is valid; pages receive the new name on
                // their next select or scroll.
                this.devName = devname;
                LogManager.d("[4]setmCurrentState:nChannel =" + nChannel + "currentState");
                fragmentSingleVideo.setmCurrentState(currentState);
            }
        }
    }

    /**
     * Builds every channel page once, up front, so getItem hands back the same instances rather
     * than new ones.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            LogManager.d(TAG, "MyFragmentStatePagerAdapter()");
            List<FragmentSingleVideo> fList = new ArrayList<FragmentSingleVideo>(mChannels);
            for (int i = 0; i < mChannels; i++) {
                FragmentSingleVideo fragmentSingleVideo = FragmentSingleVideo.newInstance(i, mRecordingchennel);
                fragmentSingleVideo.setParentFragment(FragmentSingleViewPager.this);
                // Shift binds tighter than &, so this tests bit i: mask 6 (binary 110) gives false
                // for channel 0 and true for channels 1 and 2.
                if ((mRecordingchennel >> i & 1) != 0) {
                    fragmentSingleVideo.setMCurrenShowrecordicon(true);
                } else {
                    fragmentSingleVideo.setMCurrenShowrecordicon(false);
                }
                fragmentSingleVideo.setmRecordingchennel(mRecordingchennel);

                fList.add(fragmentSingleVideo);
            }

            // The wrapper synchronizes each single list call such as get or size.
            mFragmentList = Collections.synchronizedList(fList);
            LogManager.d(TAG, "MyFragmentStatePagerAdapter(void)");
        }

        @Override
        public Fragment getItem(int position) {
            // Position is the channel index, from 0 to mChannels - 1.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Equals mChannels, since one page was created per channel.
            return mFragmentList.size();
        }
    }


}
