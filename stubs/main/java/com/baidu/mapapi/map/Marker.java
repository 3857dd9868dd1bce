// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: a marker the stand-in BaiduMap holds and draws; its
// position and icon can be read back.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	volatile LatLng mPosition;
	volatile Bitmap mIcon;

	Marker(BaiduMap map, int zIndex) {
		super(map, zIndex);
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		mMap.redraw();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon == null ? null : icon.mBitmap;
		mMap.redraw();
	}

	/**
	 * The icon's bitmap (null for the default marker).
	 */
	public Bitmap getIcon() {
		return mIcon;
	}
}
