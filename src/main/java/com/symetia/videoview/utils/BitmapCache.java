package com.symetia.videoview.utils;

import com.symetia.videoview.view.VideoView.LittleBitmap;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Last frame of each channel, keyed by the global channel number, so a page that is shown again
 * can redraw its channels. Written from the video executor and read from the UI thread, hence
 * the concurrent map.
 */
public class BitmapCache {

	/**
	 * Static, so frames outlive any view that shows them; an entry stays until it is overwritten
	 * or cleared with a null bitmap.
	 */
	private static final ConcurrentHashMap<Integer, LittleBitmap> mBitmapMap = new ConcurrentHashMap<Integer, LittleBitmap>();

	/**
	 * Replaces the frame kept for the channel; a null bitmap removes it.
	 */
	public static void wirteBitmap(int channel, LittleBitmap bitmap) {
		// ConcurrentHashMap rejects null values, so a null bitmap must become a remove; putting it
		// would throw NullPointerException.
		if (bitmap == null) {
			mBitmapMap.remove(channel);
		} else {
			mBitmapMap.put(channel, bitmap);
		}
	}

	/**
	 * Returns the frame kept for the channel, or null when there is none.
	 */
	public static LittleBitmap readBitmap(int channel) {
		return mBitmapMap.get(channel);
	}
}
