/*
 * Reads the default display's metrics through the WindowManager service to give the screen width
 * in pixels.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 * @return 屏幕宽度(像素)
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// The width is for the current orientation.
		return outMetrics.widthPixels;
	}
}
