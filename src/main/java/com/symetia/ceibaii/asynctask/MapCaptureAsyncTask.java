/*
 * Takes a snapshot from one channel of a remote device in the background and saves it as a JPEG
 * under the app's snapshot folder on external storage. doInBackground looks up the device record
 * from MainActivity and opens a handle on the given DvrNet with the logged-in user's server host
 * and credentials. It then asks the device for the image. onPostExecute always closes that handle
 * and shows either the map fragment's save window for the image path or the warning dialog. The
 * dialogs belong to the caller and are only cancelled or shown here.
 */
package com.symetia.ceibaii.asynctask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.welvorix.common.OSIDeviceInfo;
import com.dvr.net.DvrNet;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.fragment.FragmentRealTimeMap;
import com.symetia.ceibaii.utils.LogManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MapCaptureAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String TAG = "MapCaptureAsyncTask";
	private FragmentRealTimeMap mMapActivity = null;
	private MainActivity mainActivity;
	private AlertDialog mWainDialog;
	private AlertDialog mCptureDialog;
	private DvrNet mDvrNet;
	private String mDeviceId;
	private int mCh;
	private Dialog mProgressDialog;
	private String imgPath;

	public MapCaptureAsyncTask(MainActivity mainActivity, FragmentRealTimeMap mMapActivity, DvrNet mDvrNet, String mDeviceId,
			int mCh, AlertDialog mCpturedialog, Dialog mProgressDialog, AlertDialog mWainDialog) {
		this.mMapActivity = mMapActivity;
		this.mainActivity = mainActivity;
		this.mDvrNet = mDvrNet;
		this.mDeviceId = mDeviceId;
		this.mCh = mCh;
		this.mCptureDialog = mCpturedialog;
		this.mProgressDialog = mProgressDialog;
		this.mWainDialog = mWainDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		LogManager.v(TAG, "************" + mDeviceId + "**************");
		String ip = CeibaiiApplication.newInstance().getmLoginUserEntity().getServerIp();
		if (ip.contains(":")) {
			ip = ip.split(":")[0];
		}
		OSIDeviceInfo mOSIDeviceInfo = mainActivity.getOSIDeviceInfo(mDeviceId);
		mDvrNet.GetDeviceHandle(ip, mOSIDeviceInfo.registerPort, ip, mOSIDeviceInfo.transmitPort,
				Integer.valueOf(mOSIDeviceInfo.linkType), mOSIDeviceInfo.deviceId,
				CeibaiiApplication.newInstance().getmLoginUserEntity().getUserName(),
				CeibaiiApplication.newInstance().getmLoginUserEntity().getPassword());

		String appName = CeibaiiApplication.newInstance().getAppname();

		// One folder per vehicle licence text; mkdirs also creates missing parents, and its result
		// is not checked.
		File destDir = new File(new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/")
				.append(appName).append("/snapshot/").append(mOSIDeviceInfo.carLicence).toString());
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Name is the current local time as yyyyMMddHHmmss, an underscore, the one-based channel
		// and .jpg, so channel 0 ends in "_1.jpg"; kept in a field because onPostExecute passes it
		// on.
		imgPath = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/").append(appName)
				.append("/snapshot/").append(mOSIDeviceInfo.carLicence).append("/").append(mDateTimeFormat.format(date))
				.append("_").append(mCh + 1).append(".jpg").toString();

		return mDvrNet.GetCaptureFromRemote(mCh, imgPath);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		// Only -1 counts as failure; any other return value from GetCaptureFromRemote is treated
		// as a saved image.
		if (-1 != result) {
			LogManager.v(TAG, "close andle");
			mDvrNet.CloseDeviceHandle();
			mCptureDialog.cancel();
			mProgressDialog.cancel();
			mMapActivity.popCaptureSaveWindow(imgPath);
		} else {
			mDvrNet.CloseDeviceHandle();
			mProgressDialog.cancel();
			mWainDialog.show();
			LogManager.v(TAG, "capture failed");
		}
	}

}
