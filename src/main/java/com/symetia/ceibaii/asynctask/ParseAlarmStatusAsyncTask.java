/*
 * Parses a JSON array of alarm records into OSIAlarmInfo objects in the background. Each element
 * is an object keyed by single letters. An absent key leaves the matching field at its default, so
 * partial records are still kept. The finished list is only logged in onPostExecute.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.welvorix.common.OSIAlarmInfo;
import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseAlarmStatusAsyncTask extends AsyncTask<String, String, List<OSIAlarmInfo>> {
	private static final String TAG = "ParseAlarmStatusAsyncTask";
	private CeibaiiLocalService mCeibaiiLocalService;

	public ParseAlarmStatusAsyncTask(CeibaiiLocalService mCeibaiiLocalService) {
		this.mCeibaiiLocalService = mCeibaiiLocalService;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<OSIAlarmInfo> doInBackground(String... v) {
		List<OSIAlarmInfo> mOSIAlarmInfoList = new ArrayList<OSIAlarmInfo>();
		try {
			// If v[0] is not a JSON array, or an element is not an object or holds a non-numeric
			// value for a numeric key, the JSONException ends parsing and the records added so far
			// are returned; bad input gives a partial or empty list, never null.
			JSONArray alarmArray = new JSONArray(v[0]);
			OSIAlarmInfo mAlarmInfo;
			JSONObject jsonObject;
			// Example: [{"d":"X","c":2}] yields one item with DeviceId "X" and cmdType 2, all
			// other fields left at their defaults.
			for (int i = 0; i < alarmArray.length(); i++) {
				mAlarmInfo = new OSIAlarmInfo();
				jsonObject = alarmArray.getJSONObject(i);
				if (jsonObject.has("a")) {
					mAlarmInfo.alarmId = jsonObject.getString("a");
				}
				if (jsonObject.has("c")) {
					mAlarmInfo.cmdType = jsonObject.getInt("c");
				}
				if (jsonObject.has("d")) {
					mAlarmInfo.DeviceId = jsonObject.getString("d");
				}
				if (jsonObject.has("i")) {
					mAlarmInfo.alarmInfo = jsonObject.getString("i");
				}
				if (jsonObject.has("l")) {
					mAlarmInfo.dealType = jsonObject.getInt("l");
				}
				if (jsonObject.has("t")) {
					mAlarmInfo.timeInfo = jsonObject.getInt("t");
				}
				if (jsonObject.has("u")) {
					mAlarmInfo.dealUsr = jsonObject.getString("u");
				}
				if (jsonObject.has("y")) {
					mAlarmInfo.alarmType = jsonObject.getInt("y");
				}
				mOSIAlarmInfoList.add(mAlarmInfo);
				LogManager.d(TAG, "alarminfo.DeviceId=" + mAlarmInfo.DeviceId + "  alarminfo.cmdType=" + mAlarmInfo.cmdType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mOSIAlarmInfoList;
	}

	@Override
	protected void onPostExecute(List<OSIAlarmInfo> result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);

	}

}
