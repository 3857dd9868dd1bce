/*
 * Static helpers inherited by the business classes: two thread pools for background work, plus
 * thin wrappers that forward listener registration, event status and web port queries to the
 * shared MyDvrNet from IBaseBiz. The single pool runs tasks one at a time in submission order,
 * while the multi pool runs several at once. Each pool's queue holds 128 tasks, and when it is
 * full the oldest waiting task is dropped to make room for the new one. cancelAllTask replaces
 * both pools, so callers should fetch them again through the getters rather than keep an earlier
 * reference.
 */
package com.symetia.videoview.biz;

import com.dvr.net.IRegisterIOTCListener;
import com.symetia.ceibaii.utils.LogManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseBiz implements IBaseBiz {
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Pool sizes scale with the processor count; with 4 CPUs the core size is 5 and the maximum is
	 * 9.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * Idle threads above the core size end after 1 second, because the multi pool uses
	 * TimeUnit.SECONDS.
	 */
	private static final int KEEP_ALIVE = 1;

	private static final String TAG = "BaseBiz";

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "MdvrTask #" + mCount.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

	private static ExecutorService mExecutorServiceSingle = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(128), sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());// 有且只有1个线程
	/**
	 * A ThreadPoolExecutor adds threads beyond the core size only once the 128-slot queue is full,
	 * so the maximum size is reached only under a backlog.
	 */
	public static ExecutorService mExecutorServiceMulti = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	public static synchronized void executeSingle(Runnable cmd) {
		mExecutorServiceSingle.execute(cmd);
	}

	public static synchronized void executeMulti(Runnable cmd) {
		mExecutorServiceMulti.execute(cmd);
	}

	public static synchronized ExecutorService getSingleExe() {
		return mExecutorServiceSingle;
	}

	public static synchronized ExecutorService getMultiExe() {
		return mExecutorServiceMulti;
	}

	public static boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return mDvrNet.registerIOTCListener(listener);
	}

	public static boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mDvrNet.unregisterIOTCListener(listener);
	}

	public static int queryEventStatus(int handle, int[] pro) {
		return mDvrNet.GetEventStatus(handle, pro);
	}

	public static int getWebPort() {
		int[] nWebPort = new int[1];
		// GetWebPort writes the port into the first element of the one-slot array, and its return
		// value is not used.
		mDvrNet.GetWebPort(nWebPort);
		return nWebPort[0];
	}

	public static synchronized void cancelAllTask() {
		LogManager.d(TAG, "cancelAllTask()");
		// shutdown stops new submissions to the old pools but lets tasks already queued or running
		// finish.
		mExecutorServiceSingle.shutdown();
		mExecutorServiceMulti.shutdown();
		mExecutorServiceSingle = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(128), sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
		mExecutorServiceMulti = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
				sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
		LogManager.d(TAG, "cancelAllTask(void)");
	}
}
