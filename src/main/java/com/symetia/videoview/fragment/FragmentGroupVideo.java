/*
 * Shows one page of up to four channel tiles in a VideoLayout and passes events between that
 * layout and a parent fragment. newInstance stores the arguments, onCreate reads them, and
 * onCreateView applies them to the layout, including record icons driven by a bit mask where
 * global bit mPage*4+k controls tile k. Frames from RealPlayInterface go to the layout, cached
 * bitmaps are repainted on onChannelUIRefresh, and focus and double-tap events reach the parent
 * only if setParentFragment supplied one that implements the matching listener. The public setters
 * do nothing until onCreateView has set mVideoLayout, and onPause recycles every tile.
 */
package com.symetia.videoview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;
import com.symetia.videoview.R;
import com.symetia.videoview.listener.OnChannelUIRefresh;
import com.symetia.videoview.utils.BitmapCache;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.view.VideoLayout;
import com.symetia.videoview.view.VideoView;
import com.symetia.videoview.view.VideoView.LittleBitmap;
import com.symetia.videoview.view.VideoView.OnVideoFrameDoubleTapListener;
import com.symetia.videoview.view.VideoView.OnVideoFrameFocusListener;

public class FragmentGroupVideo extends Fragment implements OnVideoFrameFocusListener, OnVideoFrameDoubleTapListener,
        RealPlayInterface, OnChannelUIRefresh {

    private static final String TAG = "FragmentGroupVideo";

    /**
     * Argument keys; PARAM_COUNT and PARAM_MCOUNT are separate keys holding different values.
     */
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_COUNT = "count";
    private static final String PARAM_MCOUNT = "mCount";
    private static final String PARAM_RECORDCHANNEL = "recordingchannel";

    /**
     * Page index; the global channels shown here are mPage*4 to mPage*4+3.
     */
    private int mPage;
    private int mCount;
    private  int slotCount;
    /**
     * Bit mask over global channel numbers; bit n set means channel n shows the record icon.
     */
    private int mRecordingchannel;

    private VideoLayout mVideoLayout;

    private Fragment mParentFragment;

    /**
     * page selects the group of four global channels, count is the number visible on this page,
     * mRecordingchennel is the bit mask of recording channels and slotCount, the channel slots of
     * all pages, is stored under the "mCount" key.
     */
    public static FragmentGroupVideo newInstance(int page, int count, int mRecordingchennel,int slotCount ) {
        FragmentGroupVideo fragmentGroupVideo = new FragmentGroupVideo();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGE, page);
        args.putInt(PARAM_COUNT, count);
        args.putInt(PARAM_RECORDCHANNEL, mRecordingchennel);
        args.putInt(PARAM_MCOUNT, slotCount);
        fragmentGroupVideo.setArguments(args);
        return fragmentGroupVideo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays 0, so the fragment acts as page 0 with no recording
        // bits.
        if (getArguments() != null) {
            mPage = getArguments().getInt(PARAM_PAGE);
            mCount = getArguments().getInt(PARAM_COUNT);
            mRecordingchannel = getArguments().getInt(PARAM_RECORDCHANNEL);
            // slotCount comes from the "mCount" key, not "count"; the two keys hold different
            // values and must not be swapped.
            slotCount = getArguments().getInt(PARAM_MCOUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogManager.d(TAG, mPage + " onCreateView()");
        View v = inflater.inflate(R.layout.video_group, container, false);
        mVideoLayout = v.findViewById(R.id.videoLayout);

        mVideoLayout.setmPage(mPage);

        mVideoLayout.setmRecordingchannel(mRecordingchannel);
        Log.e("kestrel","FragmentGroupVideo mRecordingchannel"
                +mRecordingchannel+"mPage"+mPage);
        // Example: mPage=1 and mask 0b100000 (bit 5): i runs 4 to 7, only bit 5 is set, so tile
        // 5%4=1 shows the icon and tiles 0, 2 and 3 hide it. A zero mask hides all four.
        if (mRecordingchannel != 0 ) {

            int i = mPage*4;
            for ( ; i < mPage*4 + 4; i++) {

                if ((mRecordingchannel >> i & 1) != 0) {
                    int currenti = i %4;
                    // getChildAt returns null past the last child, so a layout with fewer than
                    // four tiles skips the missing ones.
                    VideoView  videoView = (VideoView) mVideoLayout.getChildAt(currenti);
                   if (videoView != null) {
                       videoView.setShowRecordIcon(true);
                   }
                }else {
                    int currenti = i %4;
                    VideoView  videoView = (VideoView) mVideoLayout.getChildAt(currenti);
                    if (videoView != null) {
                        videoView.setShowRecordIcon(false);
                    }
                }
            }

        }else {

            int i = mPage*4;
            for ( ; i < mPage*4 +4; i++) {

                int currenti = i %4;
                VideoView videoView = (VideoView) mVideoLayout.getChildAt(currenti);
                if (videoView!=null) {
                    videoView.setShowRecordIcon(false);
                }
            }
        }


        // Tile taps come back to this fragment's handlers, which forward them to the parent.
        mVideoLayout.setVideoFrameFocusListener(this);
        mVideoLayout.setVideoFrameDoubleTapListener(this);
        // mCount, not slotCount, sets how many tiles this page shows.
        mVideoLayout.setVisibleChannelCountOfCurrentPage(mCount);
        mVideoLayout.setmCurrentOrientation(getResources().getConfiguration().orientation);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogManager.d(TAG, mPage + " onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        LogManager.d(TAG, mPage + " onDestroy()");
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        LogManager.d(TAG, mPage + " onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogManager.d(TAG, mPage + " onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
        LogManager.d(TAG, mPage + " onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogManager.d(TAG, mPage + " onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogManager.d(TAG, mPage + " onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        LogManager.d(TAG, mPage + " onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogManager.d(TAG, mPage + " onPause()");
        super.onPause();

        // mVideoLayout is still null if onCreateView never ran, so there is nothing to recycle.
        if (mVideoLayout != null) {
            for (int i = 0; i < mVideoLayout.getChildCount(); i++) {
                VideoView videoView = (VideoView) mVideoLayout.getChildAt(i);
                if (videoView != null) {
                    videoView.recycle();
                }
            }
        }
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        LogManager.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        LogManager.d(TAG, "onVideoFrameFocusListener()"
                + (mParentFragment instanceof OnVideoFrameFocusListener));
        // instanceof is false for null, so the event is dropped when no parent has been set.
        if (mParentFragment instanceof OnVideoFrameFocusListener) {
            ((OnVideoFrameFocusListener) mParentFragment)
                    .onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        LogManager.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        LogManager.d(TAG, "onVideoFrameDoubleTapListener()"
                + (mParentFragment instanceof OnVideoFrameDoubleTapListener));
        if (mParentFragment instanceof OnVideoFrameDoubleTapListener) {
            ((OnVideoFrameDoubleTapListener) mParentFragment)
                    .onVideoFrameDoubleTapListener(channel);
        }
    }

    /**
     * Must be called for focus and double-tap events to leave this fragment.
     */
    public void setParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    // RealPlayInterface

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height, int ratote) {
        // Frames that arrive before onCreateView are discarded, not queued.
        if (mVideoLayout != null) {
            mVideoLayout.RealPlayRGBFrame(nChannel, data, width, height, ratote);
        }
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        // channel is the page-local tile index but the cache is keyed by global channel, e.g. page
        // 2, channel 1 reads key 9 and paints child 1.
        final LittleBitmap littleBitmap = BitmapCache.readBitmap(mPage * 4 + channel);
        if (littleBitmap != null) {
            if (mVideoLayout != null) {
                final VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
                if (videoView != null) {
                    // postDelayed queues the repaint on the view's message queue, so setBitmap
                    // runs on the UI thread about 10 ms later.
                    videoView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            videoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(),
                                    littleBitmap.getHeight());
                        }
                    }, 10);
                }
            }
        }
    }

    /**
     * channel is a page-local child index from 0 to 3, not a global channel number.
     */
    public void setCheckedChannelFrameColor(int channel) {

        LogManager.d(TAG, "setCheckedChannelFrameColor(" + channel + ") page=" + mPage);
        if (mVideoLayout != null) {
            final VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
            if (videoView != null) {
                videoView.setSelectedFrameColor();
            }
        }
    }

    public void restoreCheckedChannelFrameColor(int channel) {
        LogManager.d(TAG, "restoreCheckedChannelFrameColor(" + channel + ") page=" + mPage);
        if (mVideoLayout != null) {
            final VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
            if (videoView != null) {
                videoView.restoreDefaultFrameColor();
            }
        }
    }


    /**
     * nChannel is page-local; an index without a child is ignored.
     */
    public void setmCurrenShowrecordicon(int nChannel,boolean show){
        if (mVideoLayout!=null){
            VideoView videoView = (VideoView) mVideoLayout.getChildAt(nChannel);
            if (videoView!=null){
                videoView.setShowRecordIcon(show);
            }
        }
    }

    /**
     * The new mask is stored only while the view exists, so a call made before onCreateView is
     * lost. The icon logic repeats onCreateView's.
     */
    public void setmRecordingchennel(int chennel){
        if (mVideoLayout!=null){
            this.mRecordingchannel = chennel;
            if ( mRecordingchannel !=  0) {

                int i = mPage*4;

                for ( ; i < mPage*4 +4; i++) {
                    if ((chennel >> i & 1) != 0) {
                        int currenti = i %4;
                        VideoView videoView = (VideoView) mVideoLayout.getChildAt(currenti);
                        if (videoView!=null){
                            videoView.setShowRecordIcon(true);
                        }
                    }else {
                        int currenti = i %4;
                        VideoView videoView = (VideoView) mVideoLayout.getChildAt(currenti);
                        if (videoView!=null){
                            videoView.setShowRecordIcon(false);
                        }
                    }

                }
            }else {
                int i = mPage*4;
                for ( ; i < mPage*4 + 4; i++) {

                    int currenti = i %4;
                    VideoView videoView  = (VideoView) mVideoLayout.getChildAt(currenti);
                    if (videoView!=null){
                        videoView.setShowRecordIcon(false);
                    }
                }
            }

        }
    }

    /**
     * nChannel selects the page-local tile; only currentState is passed on.
     */
    public void setmCurrentState(String devName, int nChannel, int currentState) {
        LogManager.d(TAG, "[1]setmCurrentState(" + nChannel + ", " + currentState + ")");
        if (mVideoLayout!=null){
            VideoView videoView = (VideoView) mVideoLayout.getChildAt(nChannel);
            if (videoView!=null){
                videoView.setmCurrentState(currentState);
            }
        }
    }

    /**
     * Stops at the first missing child, so at most four tiles receive the name.
     */
    public void setDevName(String devName) {
        LogManager.d(TAG, "setDevName(" + devName + ")");
        if (mVideoLayout != null) {
            for (int i = 0; i < 4; i++) {
                VideoView videoView = (VideoView) mVideoLayout.getChildAt(i);
                if (videoView == null) {
                    break;
                } else {
                    videoView.setDevName(devName);
                }
            }
        }
    }
}
