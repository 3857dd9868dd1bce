// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something the stand-in BaiduMap holds and draws (a
// line here; Marker for markers), which can be hidden or removed.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Overlay {
	final BaiduMap mMap;
	final int mZIndex;
	volatile boolean mVisible = true;
	volatile boolean mRemoved;
	List<LatLng> mPoints;
	int mWidth;
	int mColor;

	Overlay(BaiduMap map, int zIndex) {
		mMap = map;
		mZIndex = zIndex;
	}

	public void remove() {
		mRemoved = true;
		mMap.redraw();
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		mMap.redraw();
	}
}
