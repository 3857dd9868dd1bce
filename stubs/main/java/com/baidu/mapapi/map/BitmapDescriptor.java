// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: a marker icon. A marker keeps the bitmap
// itself, so recycle() only lets the descriptor go of it.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	volatile Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void recycle() {
		mBitmap = null;
	}
}
