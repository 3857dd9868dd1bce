/*
 * Subscribes to GPS updates for a set of ids through the shared API handle on a background thread,
 * and can then request each id's last position. The ids are copied into a list. A null or empty
 * set is replaced by one fixed id, so the call still goes out with one entry. The result is -1
 * when the API object or handle is missing; otherwise it is the return of the last call made, and
 * it is only logged.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.welvorix.apis.WelvorixAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * gps订阅
 */
public class GPSSubscribeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

    private static final String TAG = "GPSSubscribeAsyncTask";
    private CeibaiiApplication myApp;
    private WelvorixAPIs mAPIs;
    private int mAPIsHandle;

    private Set<String> mGPSSubscribeSet;

    // 标记是否请求上一次的GPS
    private boolean isGetLastGPS = false;

    /**
     * 构造函数
     *
     * @param gpsSubscribeSet
     * @param getLastGPS
     */
    public GPSSubscribeAsyncTask(Set<String> gpsSubscribeSet, boolean getLastGPS) {
        mGPSSubscribeSet = gpsSubscribeSet;
        isGetLastGPS = getLastGPS;
        myApp = CeibaiiApplication.newInstance();
        mAPIs = myApp.getmAPIs();
        mAPIsHandle = myApp.getmAPIsHandle();
        // The set is stored by reference and read again on the worker thread, so it is shared with
        // the caller.
        for (String str : mGPSSubscribeSet) {
            Log.e("subdebug", "订阅gps id=" + str);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        LogManager.d(TAG, "doInBackground mGPSSubscribeSet=" + mGPSSubscribeSet);
        int result = -1;
        if (mAPIs != null && mAPIsHandle != 0) {
            List<String> list = new ArrayList<String>();
            if (mGPSSubscribeSet != null && mGPSSubscribeSet.size() > 0) {
                for (String str : mGPSSubscribeSet) {
                    list.add(str);
                }
            } else {
                LogManager.d(TAG, "mGPSSubscribeSet=" + mGPSSubscribeSet);
                list.add("438438438438");
            }

            result = mAPIs.DynamicGpsSub(mAPIsHandle, list.toArray());

            // 订阅完成后请求上一次的GPS
            if (isGetLastGPS) {
                try {
                    // A 100 ms pause separates the subscription from the last-GPS request. The
                    // second call's return value replaces the first as the task result.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "listsize=" + list.size());
                result = mAPIs.GetLastGPS(mAPIsHandle, list.toArray());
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
