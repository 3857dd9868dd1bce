// Stand-in for the Google map SDK's com.google.android.gms.maps.model.BitmapDescriptorFactory: an icon from a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return image == null ? null : new BitmapDescriptor(image);
	}
}
