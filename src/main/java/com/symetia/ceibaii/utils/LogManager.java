package com.symetia.ceibaii.utils;

import android.util.Log;

/**
 * 日志输出，统一写入android.util.Log
 */
public class LogManager {

	/** 无标签日志的默认标签 */
	private static final String TAG = "LogManager";

	/**
	 * 调试日志
	 * 
	 * @param msg
	 *            日志内容
	 */
	public static void d(String msg) {
		// Untagged messages all go under the LogManager tag, so filter on it to find them.
		Log.d(TAG, msg);
	}

	/**
	 * 调试日志
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            日志内容
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 错误日志
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            日志内容
	 */
	public static void e(String tag, String msg) {
		// Unlike d, the e, i and v methods have no untagged form.
		Log.e(tag, msg);
	}

	/**
	 * 信息日志
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            日志内容
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * 详细日志
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            日志内容
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
