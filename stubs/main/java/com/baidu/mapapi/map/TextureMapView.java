// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextureMapView: a View (usable from a layout) holding the
// stand-in BaiduMap. It draws the map's lines and markers on a plain background and passes taps to the map; onResume,
// onPause and onDestroy have nothing to do here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TextureMapView extends View {
	private static final int BACKGROUND = 0xFFF5F1E6;
	private final BaiduMap mMap = new BaiduMap(this);
	private float mDownX, mDownY;

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Empty here; in the Baidu SDK they resume, pause and release the map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		mMap.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				mMap.onTap(event.getX(), event.getY());
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
