// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions: a marker's position, icon and zIndex.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Collects a marker's settings; newOverlay copies them into a Marker, keeping only the icon's
 * bitmap.
 */
public class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	@Override
	Overlay newOverlay(BaiduMap map) {
		Marker marker = new Marker(map, mZIndex);
		marker.mPosition = mPosition;
		marker.mIcon = mIcon == null ? null : mIcon.mBitmap;
		return marker;
	}
}
