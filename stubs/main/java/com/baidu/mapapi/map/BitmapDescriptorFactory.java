// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory: fromView measures, lays out and draws
// the view into a bitmap (null when the view has no size).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromView(View view) {
		if (view == null) {
			return null;
		}
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
