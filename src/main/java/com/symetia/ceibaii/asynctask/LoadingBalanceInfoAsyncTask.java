/*
 * Requests balance information on a background thread, through the API object and handle read from
 * the application singleton when the task is created. The call's return value, or -1 when there is
 * no API object or the handle is 0, is only logged. onPostExecute then marks the task completed.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.LoginActivity;
import com.symetia.ceibaii.utils.LogManager;

/**
 * 查询余额信息异步任务类
 *
 */
public class LoadingBalanceInfoAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	private static final String TAG = "LoadingBalanceInfoAsyncTask";
	private LoginActivity activity;
	private boolean isCompleted;
	private CeibaiiApplication myApp;
	private WelvorixAPIs mAPIs;
	private int mAPIsHandle;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public LoadingBalanceInfoAsyncTask(LoginActivity activity) {
		this.activity = activity;

		myApp = CeibaiiApplication.newInstance();
		mAPIs = myApp.getmAPIs();
		mAPIsHandle = myApp.getmAPIsHandle();
	}

	/**
	 * Replaces the activity reference. If the task has already finished, the completion hook runs
	 * at once.
	 */
	public void setActivity(LoginActivity activity) {
		this.activity = activity;
		if (isCompleted)
			notifyActivityTaskCompleted();
	}

	private void notifyActivityTaskCompleted() {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int result = -1;
		if (mAPIs != null && mAPIsHandle != 0) {
			result = mAPIs.GetBalanceInfo(mAPIsHandle);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		isCompleted = true;
		notifyActivityTaskCompleted();
	}
}
