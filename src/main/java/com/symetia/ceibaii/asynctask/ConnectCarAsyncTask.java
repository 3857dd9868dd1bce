/*
 * Connects to a vehicle device in the background while a progress dialog is shown, then hands a
 * result map to MainActivity. doInBackground stops the current video and closes the previous
 * device handle. It keeps the connected car entity as the previous one and clears it, then opens a
 * new handle with addresses, ports and credentials taken from the string parameters. The map from
 * GetDeviceHandle is extended with the caller's flags and some parameter values. isCompleted and
 * mResult let an activity attached later through setActivity still receive the result.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.utils.VideoPreviewControl;

import java.util.Map;

/**
 * 连接车载设备异步任务类
 *
 */
public class ConnectCarAsyncTask extends AsyncTask<String, String, Map<String, Object>> {

    private static final String TAG = "ConnectCarAsyncTask";

    private MainActivity activity;
    private boolean isCompleted;
    private Map<String, Object> mResult;

    private String title;

    private FragmentProgressBarDialog mFragmentProgressBarDialog;

    private VideoPreviewControl mVideoPreviewControl;
    private boolean isOpenVideo;
    private boolean isChangeConnDev;

    private CeibaiiApplication myApp;

    /**
     * isOpenVideo and isChangeConnDev play no part in the connection itself; they are only copied
     * into the result map for the activity.
     */
    public ConnectCarAsyncTask(MainActivity activity, String title, boolean isOpenVideo, boolean isChangeConnDev) {
        super();
        this.activity = activity;
        this.title = title;
        this.isOpenVideo = isOpenVideo;
        this.isChangeConnDev = isChangeConnDev;

        mVideoPreviewControl = VideoPreviewControl.getInstance();
        myApp = CeibaiiApplication.newInstance();
    }

    /**
     * Detaches (null) or reattaches the activity across recreation. Detaching dismisses the
     * current dialog; reattaching before completion shows a new dialog on the new activity's
     * fragment manager.
     */
    public void setActivity(MainActivity activity) {

        if (activity == null) {
            mFragmentProgressBarDialog.dismiss();
        }

        this.activity = activity;
        if (activity != null && !isCompleted) {
            mFragmentProgressBarDialog = new FragmentProgressBarDialog(title);
            mFragmentProgressBarDialog.show(activity.getFragmentManager(), "connect");

        }

        // If the task finished while no activity was attached, the activity is told the result
        // now.
        if (isCompleted)
            notifyActivityTaskCompleted(mResult);
    }

    private void notifyActivityTaskCompleted(Map<String, Object> map) {
        if (activity != null)
            activity.onConnectCarCompleted(map);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mFragmentProgressBarDialog = new FragmentProgressBarDialog(title);
        mFragmentProgressBarDialog.show(activity.getFragmentManager(), "connect");
    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {

		/*
         * 关闭当前视频
		 */
        mVideoPreviewControl.stopVideoInAsyncTask();
        BaseBiz.mDvrNet.CloseDeviceHandle();

        /*
         * 记录上一次的设备
		 */
        if (myApp.getmConnectedCarInfoEntity() != null) {
            myApp.setmConnectedCarInfoEntity_copy(myApp.getmConnectedCarInfoEntity());
        }
        // The current entity is cleared before connecting, so while this task runs no device is
        // recorded as connected, and the previous one is kept in the copy.
        myApp.setmConnectedCarInfoEntity(null);

        Map<String, Object> map = null;
        // Eleven parameters are needed (indexes 0 to 10). Index 10 is not logged, but it is read
        // below; nor are the device's user name and password (6 and 7).
        LogManager.d(TAG, "params[0]=" + params[0] + " params[1]=" + params[1] + " params[2]=" + params[2]
                + " params[3]=" + params[3] + " params[4]=" + params[4] + " params[5]=" + params[5]
                + " params[8]=" + params[8] + " params[9]=" + params[9]);

        String serverRegIP = params[0];
        String serverTransIP = params[2];
        // Only the host before the colon is kept, e.g. "host:6605" becomes "host"; the
        // registration port comes from getMsgPort instead.
        if (serverRegIP.contains(":")) {
            String c[] = serverRegIP.split(":");
            serverRegIP = c[0];
        }
        if (serverTransIP.contains(":")) {
            String c[] = serverTransIP.split(":");
            serverTransIP = c[0];
        }
        int mServerTransPort;
        // A configured port takes priority over params[3]. When getGtPort() returns 0, params[3]
        // "6605" gives port 6605. Integer.valueOf throws NumberFormatException on non-numeric
        // text.
        if (myApp.getGtPort() == 0)//如果未配置则使用RDS给的绑定端口
        {
            mServerTransPort = Integer.valueOf(params[3]);
        } else {
            mServerTransPort = myApp.getGtPort();
        }

        map = BaseBiz.mDvrNet.GetDeviceHandle(serverRegIP, myApp.getMsgPort(), serverTransIP, mServerTransPort,
                Integer.valueOf(params[4]), params[5], params[6], params[7]);

        // Unboxing expects the map to hold an "errorcode" Integer, with 0 meaning success. The map
        // is returned in either case for the activity to act on.
        Integer errorCode = (Integer) map.get("errorcode");
        if (errorCode == 0) {
            LogManager.d(TAG, params[6] + " 连接成功");
        } else {
            LogManager.d(TAG, params[6] + " 连接失败");
        }
        // Parameters 5, 8, 9 and 10 and both flags are copied into the map, so the activity can
        // act on the outcome without the original arguments.
        map.put("failid", params[5]);
        map.put("failname", params[8]);
        map.put("openvideo", isOpenVideo);
        map.put("changeconndev", isChangeConnDev);
        map.put("channelcount", params[9]);
        map.put("visibleChannels", params[10]);

        return map;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        super.onPostExecute(result);
        LogManager.d(TAG, "result=" + result);
        // Both fields are set before notifying, so a later setActivity call can deliver the same
        // map again.
        isCompleted = true;
        mResult = result;
        notifyActivityTaskCompleted(result);

        if (mFragmentProgressBarDialog != null)
            mFragmentProgressBarDialog.dismiss();
    }

}
