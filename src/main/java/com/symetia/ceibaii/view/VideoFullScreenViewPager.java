/*
 * A ViewPager that tells a tap from a swipe and reports taps and double taps through listeners
 * taken from the application at construction. onTouchEvent counts move events per gesture to
 * decide whether ACTION_UP is a tap, feeds every event to a GestureDetector that reports double
 * taps, and then lets the pager do its paging. The intercept path and the touch path both catch
 * IllegalArgumentException from the pager and return false when it is thrown.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;

public class VideoFullScreenViewPager extends ViewPager {

	private static String TAG = "VideoFullScreenPager";
	/**
	 * Set on ACTION_DOWN and cleared by the third move event; ACTION_UP reports a tap only while
	 * it is still set.
	 */
	private boolean isShow = false;
	private int mMoveCount = 0;
	private CeibaiiApplication myApp;
	/**
	 * Both listeners are read once in the constructor, so listeners set on the application later
	 * are not seen here; either may be null.
	 */
	private VideoFullScreenView.OnVideoFrameDoubleTapListener mFrameDoubleTapListener;
	private VideoFullScreenView.OnVideoTouchUpListener mVideoTouchUpListener;
	private GestureDetector mGestureDetector;

	public VideoFullScreenViewPager(Context context) {
		this(context, null);
	}

	public VideoFullScreenViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogManager.d(TAG, "VideoFullScreenViewPager()");
		myApp = CeibaiiApplication.newInstance();
		mFrameDoubleTapListener = myApp.getmOnVideoFrameDoubleTapListener();
		mVideoTouchUpListener = myApp.getmOnVideoTouchUpListener();
		mGestureDetector = new GestureDetector(this.getContext(),
				new MySimpleOnGestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b = false;
		try {
			b = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		LogManager.d(TAG, "onTouchEvent(" + ev.getAction() + ") ");
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isShow = true;
			mMoveCount = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mMoveCount++;
			// Up to two move events still count as a tap, so small jitter does not cancel it.
			if (mMoveCount > 2) {
				isShow = false;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (isShow) {
				isShow = false;
				if (mVideoTouchUpListener != null)
					mVideoTouchUpListener.onVideoTouchUpListener(-1);
			}
			// The move count resets on ACTION_UP and again on ACTION_DOWN, so a cancelled gesture
			// does not carry its count into the next one.
			mMoveCount = 0;
			
		}
		// The detector gets every event before the pager handles it, whatever the pager then
		// returns.
		mGestureDetector.onTouchEvent(ev);

		boolean b = false;
		try {
			b = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return b;
	}

	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogManager.d(TAG, "onDoubleTap()");
			// The return value does not matter here, because the result of
			// mGestureDetector.onTouchEvent is ignored.
			if (mFrameDoubleTapListener != null)
				mFrameDoubleTapListener.onVideoFrameDoubleTapListener(-1);
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			LogManager.d(TAG, "onFling()");

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

	}

}
