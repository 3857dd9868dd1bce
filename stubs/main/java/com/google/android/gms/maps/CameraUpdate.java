// Stand-in for the Google map SDK's com.google.android.gms.maps.CameraUpdate: a camera move for the stand-in
// GoogleMap (a new centre and/or zoom level; null or NaN keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	final LatLng mTarget;
	final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
