/*
 * Provides orientation constants and a single entry point that asks ScreenOrientationService to
 * apply one of them.
 */
package com.symetia.ceibaii.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

public class ScreenOrientationUtil {
	
	/**
	 * These mirror the ActivityInfo values; the lint suppression covers constants that are newer
	 * than the minimum API level.
	 */
	@SuppressLint("InlinedApi")
	public static class Orientation {
		public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		public static final int LOCKED = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
		public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		public static final int SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		public static final int SENSOR_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}
	
	public static void setOrientation(int orientation, Context context) {
		Intent mIntent = new Intent(context, ScreenOrientationService.class);
		// The extra key "orientation" must match the key the service reads; each call starts the
		// service again.
		mIntent.putExtra("orientation", orientation);
		context.startService(mIntent);
	}
}
