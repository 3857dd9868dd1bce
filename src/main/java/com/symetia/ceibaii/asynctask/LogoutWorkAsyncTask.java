/*
 * Logs the current session out of the server in the background while a progress dialog is shown,
 * then sends the user back to LoginActivity. The API object and handle are taken from the
 * application at construction. After logout both are cleared in the application and the alarm
 * store is reset, so the next login starts empty. The saved server address and port are blanked in
 * shared preferences, and the calling MainActivity is finished.
 */
package com.symetia.ceibaii.asynctask;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.LoginActivity;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.AlarmInfosLab;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

public class LogoutWorkAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String TAG = "LogoutWorkAsyncTask";
	private MainActivity activity;
	private CeibaiiApplication myApp = null;
	private WelvorixAPIs mAPIs = null;
	private int mAPIsHandle = 0;
	private String title;
	private FragmentProgressBarDialog mFragmentProgressBarDialog;

	public LogoutWorkAsyncTask(MainActivity activity, String title) {
		this.activity = activity;
		this.title = title;
		myApp = CeibaiiApplication.newInstance();
		mAPIs = myApp.getmAPIs();
		mAPIsHandle = myApp.getmAPIsHandle();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mFragmentProgressBarDialog = new FragmentProgressBarDialog(title);
		try {
			mFragmentProgressBarDialog.show(activity.getFragmentManager(),
					"LOGOUT");
		} catch (Exception e) {
			// A failure to show the dialog does not stop the task; the dismiss in onPostExecute is
			// guarded for the same case.
			return;
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int response = -1;
		// With no live session there is nothing to log out; -1 is returned and onPostExecute still
		// returns to the login screen.
		if (null == mAPIs || 0 == mAPIsHandle) {
			return response;
		}
		LogManager.d(TAG, "doInBackground()");
		myApp.unregisterIOListener();
		response = mAPIs.LogoutServer(mAPIsHandle);
		mAPIs.StopRecvDevOnline(mAPIsHandle);
		mAPIs.StopRecvAlarm(mAPIsHandle, 9);
		// The handle is needed by the logout and both stop calls above, so it is only zeroed and
		// published to the application after them.
		mAPIsHandle = 0;
		myApp.setmAPIsHandle(mAPIsHandle);
		mAPIs = null;
		myApp.setmAPIs(mAPIs);
		AlarmInfosLab.resetAlarmInfosLab();
		LogManager.d(TAG, "doInBackground(void)");
		return response;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);

		SharedPreferencesUtil.getInstance().setAlphaIp("");
		SharedPreferencesUtil.getInstance().setAlphaPort("");

		Intent returnLoginIntent = new Intent(activity, LoginActivity.class);
		returnLoginIntent.putExtra(Constant.LOGIN_CANCELAUTO, true);
		activity.startActivity(returnLoginIntent);
		activity.finish();
		try {
			mFragmentProgressBarDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
