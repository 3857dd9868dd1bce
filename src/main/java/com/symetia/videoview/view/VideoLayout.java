/*
 * Arranges VideoView children in a square grid that shows one page of channels, sizes itself to
 * 5:4 in portrait or 16:9 otherwise, and copies decoded RGB frames into the child that matches a
 * channel. The fields mode, mPage, the visible count and the orientation must be set before a
 * layout pass, because onLayout uses them to give each cell its channel number and hit rectangle.
 * The tap, double-tap and pinch handlers test touches against those rectangles and report channel
 * numbers to the outer listeners.
 */
package com.symetia.videoview.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.dvr.avstream.RealPlayInterface;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.view.VideoView.OnVideoFrameDoubleTapListener;
import com.symetia.videoview.view.VideoView.OnVideoFrameFocusListener;

/*this class is used to show all VideoViews in a page*/
public class VideoLayout extends RelativeLayout implements OnVideoFrameFocusListener,
        OnVideoFrameDoubleTapListener, RealPlayInterface {

    private static final String TAG = "VideoLayout";

    private final float ratio16to9 = 16f / 9f;
    private final float ratio5to4 = 5f / 4f;

    /**
     * Cells per page; onLayout takes its square root as the grid side, so 4 gives a 2x2 grid.
     */
    private int mode = 4;//default mode is 4

    private int mCurrentOrientation;

    /**
     * Starts equal to mode, so a full page shows until a caller sets a smaller count.
     */
    private int mVisibleChannelCountOfCurrentPage = mode;


    private int mPage;

    private int mRecordingchannel; //recording channel

    private OnVideoFrameFocusListener mVideoFrameFocusListener;
    private OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public VideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LogManager.d(TAG, "VideoLayout()");
        init();
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public VideoLayout(Context context) {
        super(context);
        init();
    }

    private void init () {
        mGestureDetector = new GestureDetector(getContext(), new
                MySimpleOnGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MySimpleOnScaleGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // to judge which VideoView is getTouched and hanlder to that VideoView
        LogManager.d(TAG, "onTouchEvent()");
        // Every event goes to both detectors, so a pinch and a tap sequence are tracked from the
        // same stream.
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        // Returning true keeps the down event claimed, so the rest of the gesture still reaches
        // this layout.
        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Expects at least mode children, all VideoViews, since each cell casts
        // getChildAt(channelIndex).
        int gridSide = (int) Math.sqrt(mode);
        /*
           0 1
           2 3 is a mode 4
        * */
        int cellWidth = getWidth() / gridSide;
        int cellHeight = getHeight() / gridSide;
        for (int k = 0; k < gridSide; k++) {

            for (int m = 0; m < gridSide; m++) {

                // Row-major index, for example k=1, m=0 in a 2x2 grid gives cell 2.
                int channelIndex = k * gridSide + m;
                VideoView vv = (VideoView) getChildAt(channelIndex);

                // Cells past the visible count get empty bounds and no rect, so they show nothing
                // and taps no longer reach them.
                if (channelIndex + 1 > mVisibleChannelCountOfCurrentPage) {
                    vv.layout(0, 0, 0, 0);
                    vv.setmContentInLayoutRectF(null);
                    continue;
                }

                // The channel is page-relative, for example page 1, cell 3, mode 4 gives channel
                // 7.
                vv.setmChannel(mPage * mode + channelIndex);
                int left = m * cellWidth + getPaddingLeft();
                int top = k * cellHeight + getPaddingTop();
                // With width 800 and a 2x2 grid, cellWidth is 400, so cell m=1 spans 400 to 800
                // plus left padding on its left edge.
                int right = m * cellWidth + cellWidth;
                int bottom = k * cellHeight + cellHeight;
                vv.setLeft(left);
                vv.setTop(top);
                vv.setRight(right);
                vv.setBottom(bottom);
                // Each child reports double taps to this layout, which forwards them to the outer
                // listener.
                vv.setVideoFrameDoubleTapListener(this);
                // The gesture handlers hit-test against this rect, so it must match the bounds
                // just set.
                vv.setmContentInLayoutRectF(new RectF(left, top, right, bottom));
                vv.setmCurrentOrientation(mCurrentOrientation);

            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        LogManager.d(TAG, "onMeasure()");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = -1;
        int height = -1;

        // Here mode is a local that holds the measure-spec mode and hides the grid-size field.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        if (mode != MeasureSpec.UNSPECIFIED) {
            width = size;
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);
        size = MeasureSpec.getSize(heightMeasureSpec);


        if (mode != MeasureSpec.UNSPECIFIED) {
            height = size;
        }

        // Aspect is forced only when both dimensions are bounded; an unbounded one keeps the size
        // that super.onMeasure gave it.
        if (width != -1 && height != -1) {

            // The 1f factor keeps the division in floating point; 1920 / 1200 in integers would
            // give 1.
            float r = width * 1f / height;

            if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // The larger dimension is cut down to fit, for example 1080x1920 in portrait gives
                // r 0.5625, below 1.25, so height becomes 1080 / 1.25 = 864.
                if (r > ratio5to4) {
                    width = (int) (height * ratio5to4);
                } else if (r < ratio5to4) {
                    height = (int) (width / ratio5to4);
                }

            } else {

                // set the view's size
                if (r > ratio16to9) {
                    // For example 1920x1200 gives r 1.6, below 16/9, so height becomes 1920 /
                    // 1.778 = 1080, giving 1920x1080.
                    width = (int) (height * ratio16to9);
                } else if (r < ratio16to9) {
                    height = (int) (width / ratio16to9);
                }
            }
        }

        // A dimension that stays -1 falls back to the size super.onMeasure already measured.
        setMeasuredDimension(width == -1 ? getMeasuredWidth() : width,
                height == -1 ? getMeasuredHeight() : height);

    }


    public int getmPage() {
        return mPage;
    }


    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        LogManager.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        // Relays a focus report to the outer listener; with none set, it is dropped.
        if (mVideoFrameFocusListener != null) {
            mVideoFrameFocusListener.onVideoFrameFocusListener(channel);
        }
    }


    public void setVideoFrameFocusListener(
            OnVideoFrameFocusListener mVideoFrameFocusListener) {
        this.mVideoFrameFocusListener = mVideoFrameFocusListener;
        LogManager.v(TAG, "setVideoFrameFocusListener =" + mVideoFrameFocusListener);
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        LogManager.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        if (mVideoFrameDoubleTapListener != null) {
            mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
        }
    }


    public void setVideoFrameDoubleTapListener(
            OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener) {
        this.mVideoFrameDoubleTapListener = mVideoFrameDoubleTapListener;
    }


    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int nWidth, int nHeight, int stride) {
        //to find the VideoView whose channel == nChannel
        int pos = nChannel % mode;
        // The modulo maps a channel to its cell on the page, for example channel 7 with mode 4
        // goes to child 3; this matches the channel that onLayout gave that child only when the
        // frame belongs to the current page.
        VideoView vv = (VideoView) getChildAt(pos);
        //to set bitmap to VideoView
        vv.setBitmap(data, nWidth, nHeight);
    }


    /**
     * @param mVisibleChannelCountOfCurrentPage the mVisibleChannelCountOfCurrentPage to set
     */
    public void setVisibleChannelCountOfCurrentPage(int mVisibleChannelCountOfCurrentPage) {
        // Zero or negative counts are ignored and the previous count stays in place.
        if (mVisibleChannelCountOfCurrentPage > 0)
            this.mVisibleChannelCountOfCurrentPage = mVisibleChannelCountOfCurrentPage;
    }

    /**
     * @param mRecordingchannel the mRecordingchannel to set
     */
    public void setmRecordingchannel(int mRecordingchannel) {
        this.mRecordingchannel = mRecordingchannel;
    }


    /**
     * @return the mCurrentOrientation
     */
    public int getmCurrentOrientation() {
        return mCurrentOrientation;
    }


    /**
     * @param mCurrentOrientation the mCurrentOrientation to set
     */
    public void setmCurrentOrientation(int mCurrentOrientation) {
        this.mCurrentOrientation = mCurrentOrientation;
    }

    public class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogManager.d(TAG, "onDoubleTap() ");
            // Every child is tested, so a tap inside more than one rect reports each matching
            // channel.
            for (int i = 0; i < getChildCount(); i++) {

                VideoView v = (VideoView) getChildAt(i);

                // Hidden cells have a null rect from onLayout and are skipped here.
                if (v == null || v.getmContentInLayoutRectF() == null) {
                    continue;
                }

                boolean isFit = v.getmContentInLayoutRectF().contains(e.getX(), e.getY());

                if (isFit) {
                    if (mVideoFrameDoubleTapListener != null) {
                        mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(v.getmChannel());
                    }
                }
            }
            return super.onDoubleTap(e);
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogManager.d(TAG, "onSingleTapUp()");
            // GestureDetector also calls this on the first tap of a double tap, so focus may be
            // reported before the double-tap callback.
            for (int i = 0; i < getChildCount(); i++) {
                VideoView v = (VideoView) getChildAt(i);
                if (v == null || v.getmContentInLayoutRectF() == null) {
                    continue;
                }
                boolean isFit = v.getmContentInLayoutRectF().contains(e.getX(), e.getY());
                if (isFit) {
                    if (mVideoFrameFocusListener != null) {
                        mVideoFrameFocusListener.onVideoFrameFocusListener(v.getmChannel());
                    }
                }
            }

            return super.onSingleTapUp(e);
        }


    }

    public class MySimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            LogManager.d(TAG, "onScale()");
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            LogManager.d(TAG, "onScaleBegin()");
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogManager.d(TAG, "onScaleEnd()");
            super.onScaleEnd(detector);
            // A factor above 1 means the fingers moved apart; that reports the first channel of
            // the current page, for example page 2 with mode 4 gives channel 8.
            if (detector.getScaleFactor() > 1) {
                if (mVideoFrameDoubleTapListener != null)
                    mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(mPage * mode);
            }
        }

    }
}
