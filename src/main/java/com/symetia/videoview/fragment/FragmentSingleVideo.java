/*
 * Hosts a single VideoView for one global channel whose index comes from newInstance. onCreateView
 * configures the view, onResume applies the recording mask to its record icon, and onPause
 * recycles it. Frames, cached bitmaps, state and device name are passed straight to the view.
 * Focus and double-tap events go to the parent fragment only if setParentFragment supplied one
 * that implements the matching listener. setGesture and setmRecordingchennel store their value
 * even before the view exists, so it is applied once the view is built or resumed.
 */
package com.symetia.videoview.fragment;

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
import com.symetia.videoview.view.VideoView;
import com.symetia.videoview.view.VideoView.LittleBitmap;
import com.symetia.videoview.view.VideoView.OnVideoFrameDoubleTapListener;
import com.symetia.videoview.view.VideoView.OnVideoFrameFocusListener;

public class FragmentSingleVideo extends Fragment implements OnVideoFrameFocusListener,
        OnVideoFrameDoubleTapListener,RealPlayInterface,OnChannelUIRefresh {
    private static final String TAG = "FragmentSingleVideo";

    /**
     * Global channel index, used as the view's channel, the cache key and the bit position in the
     * mask.
     */
    private int mIndex;
    /**
     * Recording bit mask; -1 and 0 both hide the icon.
     */
    private int mRecordingChnnel;
    /**
     * Defaults to true and is applied in onCreateView, so setGesture called earlier still takes
     * effect.
     */
    private boolean isGesture = true;
    private VideoView mVideoView;

    private Fragment mParentFragment;

    private static String INDEX = "index";
    private static String RECORDCHANNEL = "recordingchannel";

    public static FragmentSingleVideo newInstance(int index,int mRecordingchennel) {
        FragmentSingleVideo fragmentSingleVideo = new FragmentSingleVideo();

        Bundle args = new Bundle();
        args.putInt(INDEX, index);
        args.putInt(RECORDCHANNEL,mRecordingchennel);
        fragmentSingleVideo.setArguments(args);
        return fragmentSingleVideo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mIndex and the mask stay 0, giving channel 0 with no icon.
        if (getArguments() != null) {
            mIndex = getArguments().getInt(INDEX);
            mRecordingChnnel = getArguments().getInt(RECORDCHANNEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.video_view, container, false);
        mVideoView = v.findViewById(R.id.videoView);

        mVideoView.setmChannel(mIndex);

        Log.e("kestrel","setmChannel=="+mIndex);

        mVideoView.setVideoFrameFocusListener(this);
        mVideoView.setVideoFrameDoubleTapListener(this);
        mVideoView.setGesture(isGesture);
        mVideoView.setmCurrentOrientation(getResources().getConfiguration().orientation);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so mVideoView is set here. Example: mIndex=2 and mask
        // 0b0100 shows the icon, while mask 0b0011 hides it.
        mVideoView.setmRecordingchannel(mRecordingChnnel);
        // Here -1 means no recording data and clears the icon; setmRecordingchennel clears it for 0
        // as well. Any other value is read as a bit mask indexed by mIndex.
        if (mRecordingChnnel != -1 ) {
                //Synchronous light  recording
                if ((mRecordingChnnel >> mIndex & 1) != 0) {
                    mVideoView.setShowRecordIcon(true);
                }else {

                    mVideoView.setShowRecordIcon(false);
                }
        }
        else {
            mVideoView.setShowRecordIcon(false);
        }

        Log.e("kestrel","single setmRecordingchannel=="+mRecordingChnnel);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.recycle();
        }
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        LogManager.v(TAG, "onVideoFrameFocusListener channel ="+channel);
        if (mParentFragment instanceof OnVideoFrameFocusListener) {
            ((OnVideoFrameFocusListener)mParentFragment).onVideoFrameFocusListener(channel);
        }
    }

    /**
     * The mask is stored even without a view so that the next onResume applies it; with a view the
     * icon updates at once.
     */
    public void setmRecordingchennel(int chennel){
        long startTime = System.currentTimeMillis();
        this.mRecordingChnnel = chennel;

        Log.e("kestrelchannel",String.valueOf(chennel));

        if (mVideoView!=null){

            mVideoView.setmRecordingchannel(chennel);


            mVideoView.setmRecordingchannel(mRecordingChnnel);

            if ( mRecordingChnnel !=  0 && mRecordingChnnel != -1) {
                if ((mRecordingChnnel >> mIndex & 1) != 0) {
                    mVideoView.setShowRecordIcon(true);
                }else {
                    mVideoView.setShowRecordIcon(false);
                }
            }
            else {
                mVideoView.setShowRecordIcon(false);
            }

            long endTime = System.currentTimeMillis();
            Log.e("kestrel","single setmRecordingchannel=="+mRecordingChnnel +" spend time is " +(endTime - startTime));
        }

    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (mParentFragment instanceof OnVideoFrameDoubleTapListener) {
            ((OnVideoFrameDoubleTapListener)mParentFragment).onVideoFrameDoubleTapListener(channel);
        }
    }
    
    public void setParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    // RealPlayInterface

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height, int ratote) {
        // Unlike the group fragment, nChannel is not checked; every frame goes to the single view.
        LogManager.d(TAG, "RealPlayRGBFrame() mVideoView=" + mVideoView);
        if (mVideoView != null) {
            // Receiving a frame marks the view state as VIDEO_DATA before the bitmap is drawn.
            mVideoView.setmCurrentState(VideoView.VIDEO_DATA);
            mVideoView.setBitmap(data, width, height);
        }
    }

    public void setGesture(boolean isGesture) {
        this.isGesture = isGesture;
        if (mVideoView != null) {
            mVideoView.setGesture(isGesture);
        }
    }


    @Override
    public void onChannelUIRefresh(int channel) {
        LogManager.d(TAG, "onChannelUIRefresh() channel=" + channel);
        // The cache key is the channel as passed, with no page offset added.
        final LittleBitmap littleBitmap = BitmapCache.readBitmap(channel);
        if (littleBitmap != null) {
            if (mVideoView != null) {
                mVideoView.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Checked again because the runnable runs about 10 ms after it is posted.
                        if (mVideoView != null) {
                            mVideoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(),
                                    littleBitmap.getHeight());
                        }
                        
                    }
                }, 10);
            }
        }
    }


    public void setMCurrenShowrecordicon(boolean show){
        if (mVideoView!=null){
            mVideoView.setShowRecordIcon(show);
        }

    }

    /**
     * Does nothing before onCreateView, and the state is not stored for later.
     */
    public void setmCurrentState(int currentState) {
        if (mVideoView!=null){
            LogManager.d("[2]setmCurrentState:currentState ="+currentState+" channel:"+mVideoView.getmChannel());
            mVideoView.setmCurrentState(currentState);
        }
    }


    public void setDevName(String devName) {
        LogManager.d(TAG, "setDevName(" + devName + ")");
        if (mVideoView != null) {
            mVideoView.setDevName(devName);
        }
    }
}
