/*
 * Sends the same device and site tree request as LoadingTreeAsyncTask but returns and reports no
 * result. It shows the service's loading dialog first whenever a service is given. It skips the
 * request when the API object is missing or the handle is 0.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.CeibaiiLocalService;

/**
 * 加载获取设备树异步任务类
 *
 */
public class LoadingTreeAsyncTask2 extends AsyncTask<Void, Void, Void> {

	private CeibaiiLocalService mCeibaiiLocalService;
	private CeibaiiApplication myApp;
	private WelvorixAPIs mAPIs;
	private int mAPIsHandle;

	/**
	 * 构造函数
	 * 
	 * @param mCeibaiiLocalService
	 */
	public LoadingTreeAsyncTask2(CeibaiiLocalService mCeibaiiLocalService) {
		this.mCeibaiiLocalService = mCeibaiiLocalService;

		myApp = CeibaiiApplication.newInstance();
		mAPIs = myApp.getmAPIs();
		// The handle is read once here, so a handle set later is not seen by this task.
		mAPIsHandle = myApp.getmAPIsHandle();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 显示进度提示框
		if (mCeibaiiLocalService != null)
			mCeibaiiLocalService.showLoadingTreeDialog();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (mAPIs != null && mAPIsHandle != 0) {
			mAPIs.GetDevSiteTree(mAPIsHandle);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

	}
}
