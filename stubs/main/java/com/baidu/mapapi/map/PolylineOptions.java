// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolylineOptions: a line's width (pixels), colour and points
// (copied, so later changes to the caller's list do not reach the line).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private int mWidth = 5;
	private int mColor = 0xFF000000;
	private List<LatLng> mPoints = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	@Override
	Overlay newOverlay(BaiduMap map) {
		Overlay line = new Overlay(map, 0);
		line.mPoints = mPoints;
		line.mWidth = mWidth;
		line.mColor = mColor;
		return line;
	}
}
