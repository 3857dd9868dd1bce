// Stand-in for the Google map SDK's com.google.android.gms.maps.model.BitmapDescriptor: a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
