// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a camera change for the stand-in BaiduMap,
// to a MapStatus or to fit a LatLngBounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
	final MapStatus mStatus;
	final LatLngBounds mBounds;

	MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
		mStatus = status;
		mBounds = bounds;
	}
}
