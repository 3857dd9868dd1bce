// Stand-in for the Google map SDK's com.google.android.gms.maps.CameraUpdate: a camera move for the stand-in
// GoogleMap (a new centre, and a zoom level unless it is NaN, which keeps the current one).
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
