/*
 * Starts or stops alarm reception on a background thread, using the API object and handle read
 * from the application singleton when the task is created. The first parameter picks the action.
 * Any other value, a null API object or a zero handle leaves the result at -1, and the result is
 * only logged.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.utils.LogManager;

/**
 * 报警状态
 *
 */
public class AlarmStatusAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	private static final String TAG = "AlarmStatusAsyncTask";
	private CeibaiiApplication myApp = CeibaiiApplication.newInstance();
	private WelvorixAPIs mAPIs = myApp.getmAPIs();
	private int mAPIsHandle = myApp.getmAPIsHandle();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		int result = -1;
		if (mAPIs != null && mAPIsHandle != 0) {

			// Only params[0] is read, so the task must be executed with at least one argument.
			if (params[0] == Constant.START_RECV_ALARM_STATUS) {
				result = mAPIs.StartRecvAlarm(mAPIsHandle, 9, WelvorixAPIs.GARDE_ALARM_HIGHEST);
			} else if (params[0] == Constant.STOP_RECV_ALARM_STATUS) {
				result = mAPIs.StopRecvAlarm(mAPIsHandle, 9);
			}

		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
	}
}
