/*
 * Logs a user into the server off the UI thread and hands the resulting handle and server reply
 * back to a LoginActivity. The constructor reads the shared WelvorixAPIs object and handle from
 * the application. doInBackground replaces both with a fresh login and writes them back to the
 * application. onPostExecute marks the task done and notifies the activity, and setActivity lets a
 * new activity attach at any time.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.LoginActivity;
import com.symetia.ceibaii.utils.LogManager;

public class LoginWorkAsyncTask extends AsyncTask<String, Integer, Integer> {
	private static final String TAG = "LoginWorkAsyncTask";
	private LoginActivity activity;
	private CeibaiiApplication myApp = null;
	private WelvorixAPIs mAPIs = null;
	private int mAPIsHandle = 0;
	/**
	 * One-element array that LoginServer fills with the server's reply text; the same array is
	 * handed to the activity on completion.
	 */
	private String[] response = new String[1];
	private boolean isCompleted;
	private String serverIp;
	private int serverPort;
	private int serverType;
	private String userName;
	private String password;

	public LoginWorkAsyncTask(LoginActivity activity, String title) {
		this.activity = activity;

		myApp = CeibaiiApplication.newInstance();
		mAPIs = myApp.getmAPIs();
		mAPIsHandle = myApp.getmAPIsHandle();
	}

	public void setActivity(LoginActivity activity) {

		this.activity = activity;

		// Only after onPostExecute has set isCompleted, so an activity attached while the login is
		// still running waits for onPostExecute instead of getting an unfilled response.
		if (isCompleted) {

			notifyActivityTaskCompleted();
		}

	}

	private void notifyActivityTaskCompleted() {

		if (null != activity) {

			activity.onLoginTaskCompleted(mAPIsHandle, response);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		LogManager.d(TAG, "doInBackground()");

		// Expected order is ip, port, type, user name, password; port and type must be decimal
		// strings, or Integer.valueOf throws NumberFormatException and the task fails.
		serverIp = params[0];
		serverPort = Integer.valueOf(params[1]);
		serverType = Integer.valueOf(params[2]);
		userName = params[3];
		password = params[4];
		// Any existing session is logged out and dropped so each login starts from a fresh
		// WelvorixAPIs instance.
		if (null != mAPIs) {
			if (mAPIsHandle != 0) {
				mAPIs.LogoutServer(mAPIsHandle);
				mAPIsHandle = 0;
			}
			mAPIs = null;
		}
		mAPIs = new WelvorixAPIs();
		myApp.setmAPIs(mAPIs);

		myApp.registerIOListener();
		mAPIsHandle = mAPIs.LoginServer(serverIp, serverPort, serverType, userName, password, 10, response);
		myApp.setmAPIsHandle(mAPIsHandle);
		LogManager.d(TAG, "doInBackground(void) response[0]=" + response[0]);
		return mAPIsHandle;

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		isCompleted = true;
		notifyActivityTaskCompleted();
	}

}
