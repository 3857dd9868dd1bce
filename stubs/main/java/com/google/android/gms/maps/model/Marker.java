// Stand-in for the Google map SDK's com.google.android.gms.maps.model.Marker: a marker the stand-in GoogleMap holds and
// draws; its position, icon and title can be read back. The map gives it a Runnable that redraws the map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class Marker {
	private final Runnable mOnChange;
	private volatile LatLng mPosition;
	private volatile Bitmap mIcon;
	private final String mTitle;
	private final String mSnippet;
	private volatile boolean mInfoWindowShown;
	private volatile boolean mRemoved;

	public Marker(MarkerOptions options, Runnable onChange) {
		mOnChange = onChange;
		mPosition = options.mPosition;
		mIcon = options.mIcon == null ? null : options.mIcon.mBitmap;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		mOnChange.run();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon == null ? null : icon.mBitmap;
		mOnChange.run();
	}

	/**
	 * The icon's bitmap (null for the default marker).
	 */
	public Bitmap getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
		mOnChange.run();
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
		mOnChange.run();
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mRemoved = true;
		mOnChange.run();
	}

	/**
	 * True once remove() was called; the map then no longer draws it.
	 */
	public boolean isRemoved() {
		return mRemoved;
	}
}
