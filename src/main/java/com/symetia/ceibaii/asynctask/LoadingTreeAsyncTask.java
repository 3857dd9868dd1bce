/*
 * Loads the device and site tree through the shared API handle in the background and tells
 * MainActivity when it is done. A first load shows the service's loading dialog; a refresh shows
 * none. The return of GetDevSiteTree, or -1 without an API object or handle, is only logged, so
 * the activity is notified the same way on success and failure. isCompleted lets an activity
 * attached later through setActivity still be notified.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;

/**
 * 加载获取设备树异步任务类
 *
 */
public class LoadingTreeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	private static final String TAG = "LoadingTreeAsyncTask";
	private MainActivity activity;
	private CeibaiiLocalService mCeibaiiLocalService;
	private boolean isRefresh;
	private boolean isCompleted;
	private CeibaiiApplication myApp;
	private WelvorixAPIs mAPIs;
	private int mAPIsHandle;

	/**
	 * 构造函数
	 * 
	 * @param mCeibaiiLocalService
	 * @param activity
	 * @param isRefhresh
	 */
	public LoadingTreeAsyncTask(CeibaiiLocalService mCeibaiiLocalService,
			MainActivity activity, boolean isRefhresh) {
		this.mCeibaiiLocalService = mCeibaiiLocalService;
		this.activity = activity;
		this.isRefresh = isRefhresh;

		myApp = CeibaiiApplication.newInstance();
		mAPIs = myApp.getmAPIs();
		mAPIsHandle = myApp.getmAPIsHandle();
	}

	/**
	 * With a null activity the notification is skipped. Passing the recreated activity after
	 * completion delivers the notification then.
	 */
	public void setActivity(MainActivity activity) {
		this.activity = activity;
		if (isCompleted)
			notifyActivityTaskCompleted();
	}

	private void notifyActivityTaskCompleted() {
		if (activity != null)
			activity.onLoadingTreeTaskCompleted();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 非刷新时显示进度提示框
		if (mCeibaiiLocalService != null && !isRefresh)
			mCeibaiiLocalService.showLoadingTreeDialog();
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		LogManager.d(TAG, "doInBackground()");
		int result = -1;
		if (mAPIs != null && mAPIsHandle != 0) {
			result = mAPIs.GetDevSiteTree(mAPIsHandle);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);

		// Set before notifying, so a later setActivity call sees the task as done.
		isCompleted = true;
		notifyActivityTaskCompleted();
	}

}
