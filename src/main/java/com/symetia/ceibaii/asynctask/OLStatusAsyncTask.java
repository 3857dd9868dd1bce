/*
 * Starts or stops receiving device online-status updates for the current session, chosen by the
 * first argument. The API object and handle are read from the application when the task is built,
 * so a login made after construction is not seen.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.utils.LogManager;

public class OLStatusAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String TAG = "OLStatusAsyncTask";
	private CeibaiiApplication myApp = null;
	private WelvorixAPIs mAPIs = null;
	private int mAPIsHandle = 0;

	public OLStatusAsyncTask() {
		myApp = CeibaiiApplication.newInstance();
		mAPIs = myApp.getmAPIs();
		mAPIsHandle = myApp.getmAPIsHandle();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... v) {
		int response = -1;
		// Without a session the call is skipped and -1 returned; a first argument matching neither
		// constant also leaves -1.
		if (null == mAPIs || 0 == mAPIsHandle) {
			return response;
		}
		if (v[0] == Constant.START_RECV_OL_STATUS)
			response = mAPIs.StartRecvDevOnline(mAPIsHandle);
		else if (v[0] == Constant.STOP_RECV_OL_STATUS) {
			response = mAPIs.StopRecvDevOnline(mAPIsHandle);

		}
		return response;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
	}

}
