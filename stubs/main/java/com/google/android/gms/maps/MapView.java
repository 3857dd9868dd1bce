// Stand-in for the Google map SDK's com.google.android.gms.maps.MapView: a View (usable from a layout) holding the
// stand-in GoogleMap, which getMapAsync hands over later, posted to the main thread, as the SDK does once the map is
// ready (never inside the call). It draws the map's markers on a plain background and passes taps to the map; the
// lifecycle calls have nothing to do here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
	private static final int BACKGROUND = 0xFFEAE6DC;
	private final GoogleMap mMap = new GoogleMap(this);
	private float mDownX, mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	/**
	 * Empty here; the SDK's MapView needs onCreate forwarded to it before its map loads.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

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
