/*
 * Sends one recent-alarm query through the application's shared API object on a worker thread and
 * only logs the returned code. The API object and handle are read from the application when the
 * task is constructed, not when it runs.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class QueryRecentAlarmAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String TAG = "QueryRecentAlarmAsyncTask";
	
	private CeibaiiApplication myApp = CeibaiiApplication.newInstance();
	private WelvorixAPIs mAPIs = myApp.getmAPIs();
	private int mAPIsHandle = myApp.getmAPIsHandle();
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * 后台耗时操作，在单独的一个线程中
	 */
	@Override
	protected Integer doInBackground(Integer... params) {
		int ret = -1;
		// With no API object, or with a zero handle, no call is made and -1 is returned.
		if (mAPIs != null && mAPIsHandle != 0) {
			// The list stays empty, so the query is sent with an empty car-number array.
			List<String> carnums = new ArrayList<String>();
			ret = mAPIs.QueryRecentAlarm(mAPIsHandle, 259200, carnums.toArray(), 0, 0, 0, 30, 0);
		}
		
		return ret;
	}
	
	/**
	 * 后台操作结束之后调用，同样在主UI线程中
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
	}

}
