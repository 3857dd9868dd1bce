/*
 * Takes a snapshot from one channel of a remote device and stores it as a JPEG on external
 * storage. doInBackground gets the device info from MainActivity and opens a device handle with
 * the logged-in user's server host and credentials. It then creates a snapshot folder per car
 * licence and asks DvrNet to capture into a file named by time stamp. onPostExecute always closes
 * the handle and cancels the progress dialog. On success it also cancels the channel dialog and
 * lets the map fragment show the saved image; on -1 it shows the warning dialog.
 */
package com.symetia.ceibaii.asynctask;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.welvorix.common.OSIDeviceInfo;
import com.dvr.net.DvrNet;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.fragment.FragmentGoogleMap;
import com.symetia.ceibaii.utils.LogManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 抓拍异步任务
 *
 */
@SuppressLint("SimpleDateFormat")
public class GoogleMapCaptureAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    private static final String TAG = "MapCaptureAsyncTask";

    private FragmentGoogleMap mMapActivity;
    private MainActivity mainActivity;

    private String imgPath;// 抓拍存储的地址
    private DvrNet mDvrNet;// 抓拍调用
    private String mDeviceId;// 设备id
    private int mCh;// 通道号
    private AlertDialog mCptureDialog;// 通道选择界面
    private Dialog mProgressDialog;// 抓拍的进度
    private AlertDialog mWainDialog;// 提示对话框

    public GoogleMapCaptureAsyncTask(MainActivity mainActivity, FragmentGoogleMap activity, DvrNet dvrNet, String deviceId, int ch,
                                     AlertDialog cptureDialog, Dialog mProgressDialog, AlertDialog wainDialog) {
        mMapActivity = activity;
        this.mainActivity = mainActivity;
        mDvrNet = dvrNet;
        mDeviceId = deviceId;

        mCh = ch;

        mCptureDialog = cptureDialog;

        this.mProgressDialog = mProgressDialog;

        /**
         * 提示界面
         */
        mWainDialog = wainDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // Ports and link type come from the device info, but the same server host is passed for
        // both registration and transmission.
        OSIDeviceInfo mOSIDeviceInfo = mainActivity.getOSIDeviceInfo(mDeviceId);
        // 登录
        String serverRegIP = CeibaiiApplication.newInstance().getmLoginUserEntity().getServerIp();
        // Only the host before a colon is kept, e.g. "host:6605" becomes "host".
        if (serverRegIP.contains(":")) {
            String c[] = serverRegIP.split(":");
            serverRegIP = c[0];
        }
        // The map returned here is not checked; the task's result comes only from
        // GetCaptureFromRemote.
        mDvrNet.GetDeviceHandle(serverRegIP, mOSIDeviceInfo.registerPort, serverRegIP, mOSIDeviceInfo.transmitPort,
                Integer.valueOf(mOSIDeviceInfo.linkType), mOSIDeviceInfo.deviceId,
                CeibaiiApplication.newInstance().getmLoginUserEntity().getUserName(),
                CeibaiiApplication.newInstance().getmLoginUserEntity().getPassword());

		/*
         * 创建抓拍保存目录
		 */
        String appName = CeibaiiApplication.newInstance().getAppname();
        File destDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + appName + "/snapshot/"
                + mOSIDeviceInfo.carLicence);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // The name is the local time to the second plus the one-based channel: mCh 0 gives a name
        // ending "_1.jpg" and mCh 3 one ending "_4.jpg". Two captures of one channel within the
        // same second therefore share a path.
        imgPath = Environment.getExternalStorageDirectory().toString() + "/" + appName + "/snapshot/"
                + mOSIDeviceInfo.carLicence + "/" + mDateTimeFormat.format(date) + "_" + (1 + mCh) + ".jpg";
        return mDvrNet.GetCaptureFromRemote(mCh, imgPath);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        LogManager.d(TAG, "result=" + result);
        // Only -1 counts as failure; any other return value is treated as a saved image.
        if (result != -1) {
            LogManager.v(TAG, "close andle");
            // 关闭登录的路径
            mDvrNet.CloseDeviceHandle();
            mCptureDialog.cancel();
            mProgressDialog.cancel();
            mMapActivity.popCaptureSaveWindow(imgPath);
        } else {
            /**
             * 错误关闭登录的路径
             */
            mDvrNet.CloseDeviceHandle();
            mProgressDialog.cancel();

            mWainDialog.show();
            LogManager.v(TAG, "capture failed");
        }

    }

}
