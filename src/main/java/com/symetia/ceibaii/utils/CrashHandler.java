/*
 * One eager instance installs itself through init as the default uncaught-exception handler. It
 * logs each uncaught throwable with the thread name and package, then hands it on to the handler
 * that was default before.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录异常后交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashHandler mCrashHandler = new CrashHandler();

	/** 系统默认的处理 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	/**
	 * 返回CrashHandler对象
	 * 
	 * @return CrashHandler
	 */
	public static CrashHandler getInstance() {
		return mCrashHandler;
	}

	/**
	 * 初始化，设为线程的默认异常处理
	 * 
	 * @param context
	 *            上下文
	 */
	public void init(Context context) {
		mContext = context;
		// 重复调用时不把自己当作默认处理
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 记录异常
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " ("
				+ mContext.getPackageName() + ")", ex);
		// 交给系统默认的处理
		if (mDefaultHandler != null) {
			// Chaining to the earlier handler keeps whatever it does with the crash; with none,
			// only the log line happens.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
