/*
 * Hosts one VideoFullScreenView as child 0 and sizes it. In portrait, both measuring and layout
 * trim the area to a 5:4 width-to-height box, and layout centres the child in that box and pushes
 * channel, orientation, device name and the gesture and zoom flags to it. As the RealPlayInterface
 * receiver, it hands each RGB frame straight to that child, and device name and state updates are
 * forwarded there too. Orientation is read from the application configuration at construction and
 * can be replaced through setmCurrentOrientation; the change reaches the child only on the next
 * layout. Every method that touches the child casts child 0, so that child must be a
 * VideoFullScreenView.
 */
package com.symetia.ceibaii.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dvr.avstream.RealPlayInterface;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;

public class VideoFullScreenLayout extends RelativeLayout implements RealPlayInterface{

	private final static String TAG = "VideoFullScreenLayout";
	
	private CeibaiiApplication myApp;
	private int mCurrentOrientation;
	/**
	 * Target width-to-height ratio in portrait, 1.25.
	 */
	private final float _5ratio4 = 5F / 4F;
	private String devName;
	
	public int getmCurrentOrientation() {
		return mCurrentOrientation;
	}

	public void setmCurrentOrientation(int mCurrentOrientation) {
		this.mCurrentOrientation = mCurrentOrientation;
	}

	/**
	 * Channel handed to the child through setmChannel on every layout pass.
	 */
	private int mPage;

	public VideoFullScreenLayout(Context context) {
		super(context);
		myApp = CeibaiiApplication.newInstance();
		mCurrentOrientation = myApp.getResources().getConfiguration().orientation;
	}

	public VideoFullScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		myApp = CeibaiiApplication.newInstance();
		mCurrentOrientation = myApp.getResources().getConfiguration().orientation;
	}

	public VideoFullScreenLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LogManager.d(TAG, "VideoFullScreenLayout()");
		myApp = CeibaiiApplication.newInstance();
		mCurrentOrientation = myApp.getResources().getConfiguration().orientation;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogManager.d(TAG, "onLayout() mPage = " + mPage);
		
		// 视频窗口的宽高比例
		float ratio = 0F;
		int vWidth = getWidth();
		int vHeight = getHeight();
		int left, top, right, bottom;
		left = top = right = bottom = 0;
		VideoFullScreenView mVideoFullScreenView = (VideoFullScreenView) getChildAt(0);
		// 竖屏时将视频窗口调整为1.25（5：4）的宽高比例
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait example: 1000x600 gives a ratio of 1.67, above 1.25, so the width becomes
			// 600*1.25=750. 500x600 gives 0.83, so the height becomes 500/1.25=400. Landscape
			// keeps the full size.
			ratio = vWidth * 1F / vHeight;
			if (ratio > _5ratio4) {
				vWidth = (int) (vHeight * _5ratio4);
			} else if (ratio < _5ratio4) {
				vHeight = (int) (vWidth / _5ratio4);
			}
		}

		right = vWidth;
		bottom = vHeight;
		// The child is centred by setting its bounds directly: with 1000x600 and the width cut to
		// 750, it spans x 125..875 and y 0..600.
		mVideoFullScreenView.setLeft((getWidth() - vWidth) / 2);
		mVideoFullScreenView.setTop((getHeight() - vHeight) / 2);
		mVideoFullScreenView.setRight((getWidth() - vWidth) / 2 + vWidth);
		mVideoFullScreenView.setBottom((getHeight() - vHeight) / 2 + vHeight);
		mVideoFullScreenView
				.setmContentInLayoutRectF(new RectF(left, top, right, bottom));
		// These setters run on each layout pass, so a value changed through setmPage or
		// setmCurrentOrientation reaches the child only when layout runs again.
		mVideoFullScreenView.setGesture(true);
		mVideoFullScreenView.setmChannel(mPage);
		mVideoFullScreenView.setZoom(true);
		mVideoFullScreenView.setmCurrentOrientation(mCurrentOrientation);
		mVideoFullScreenView.setDevName(devName);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogManager.d(TAG, "onMeasure()");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		// An unspecified dimension is marked -1 so the ratio is skipped, and then keeps the size
		// super.onMeasure gave it.
		if (widthMode == MeasureSpec.UNSPECIFIED)
			widthSize = -1;

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if (heightMode == MeasureSpec.UNSPECIFIED)
			heightSize = -1;

		// Portrait example: an AT_MOST 1080x1920 spec gives a ratio of 0.5625, so the height
		// becomes 1080/1.25=864 and the width stays 1080.
		if (widthSize != -1 && heightSize != -1) {
			// 视频窗口的宽高比例
			float ratio = widthSize * 1F / heightSize;

			if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				// 竖屏时调整为1.25（5：4）的宽高比例
				if (ratio > _5ratio4) {
					widthSize = (int) (heightSize * _5ratio4);
				} else if (ratio < _5ratio4) {
					heightSize = (int) (widthSize / _5ratio4);
				}
			}
		}
		// A side that was not specified keeps the size super.onMeasure chose; any other side uses
		// the spec size or the trimmed size, even in AT_MOST mode.
		setMeasuredDimension(widthSize == -1 ? getMeasuredWidth() : widthSize, heightSize == -1 ? getMeasuredHeight() : heightSize);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogManager.d(TAG, "onTouchEvent()  event=" + event.getAction());
		return super.onTouchEvent(event);
	}

	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] pRGBData, int width,
			int height, int ratote) {
		LogManager.d(TAG, "RealPlayRGBFrame()  nChannel=" + nChannel);
		VideoFullScreenView videoView = (VideoFullScreenView) getChildAt(0);
		// Frame width and height pass through unchanged; nChannel is only logged and ratote is not
		// used here.
		videoView.setBitmap(pRGBData, width, height);
	}

	public void setmCurrentState(String devName, int mCurrentState) {
		LogManager.d(TAG, "setmCurrentState(" + mCurrentState + ")");
		// The name is kept in this layout as well, so the next layout pass applies it to the child
		// again.
		this.devName = devName;
		VideoFullScreenView videoView = (VideoFullScreenView) getChildAt(0);
		videoView.setmCurrentState(devName, mCurrentState);
	}

	/**
	 * @return the mPage
	 */
	public int getmPage() {
		return mPage;
	}

	/**
	 * @param mPage
	 *            the mPage to set
	 */
	public void setmPage(int mPage) {
		this.mPage = mPage;
	}
	
	public void setDevName(String devName) {
		LogManager.d(TAG, "setDevName(" + devName + ")");
		this.devName = devName;
		VideoFullScreenView videoView = (VideoFullScreenView) getChildAt(0);
		videoView.setDevName(devName);
	}
}
