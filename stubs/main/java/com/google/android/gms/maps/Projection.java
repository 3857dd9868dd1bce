// Stand-in for the Google map SDK's com.google.android.gms.maps.Projection: where the stand-in MapView draws a
// position (pixels in the view), e.g. to tap a marker.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private final GoogleMap mMap;

	Projection(GoogleMap map) {
		mMap = map;
	}

	public Point toScreenLocation(LatLng location) {
		PointF p = mMap.toScreen(location);
		return new Point(Math.round(p.x), Math.round(p.y));
	}
}
