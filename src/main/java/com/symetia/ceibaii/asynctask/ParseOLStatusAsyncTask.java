/*
 * Parses an online-status JSON object holding parallel "terid" and "status" arrays into a map from
 * terminal id to status. The map is then passed to the CeibaiiLocalService on the UI thread.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.utils.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseOLStatusAsyncTask extends AsyncTask<String, String, Map<String, Integer>> {
	private static final String TAG = "ParseOLStatusAsyncTask";
	private CeibaiiLocalService mCeibaiiLocalService;

	public ParseOLStatusAsyncTask(CeibaiiLocalService mCeibaiiLocalService) {
		this.mCeibaiiLocalService = mCeibaiiLocalService;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Map<String, Integer> doInBackground(String... v) {
		LogManager.v(TAG, "command=" + v[0]);

		Map<String, Integer> mOLStausMap = new HashMap<String, Integer>();
		try {
			JSONObject mJSONObject = new JSONObject(v[0]);
			String terid;
			int status;
			// Both keys must be present or the map stays empty. Index j pairs the arrays:
			// {"terid":["A","B"],"status":[1,0]} gives A to 1 and B to 0. A shorter status array
			// throws at the missing index, keeping the pairs read so far; extra statuses are
			// ignored, and a repeated id keeps its last status.
			if (mJSONObject.has("terid") && mJSONObject.has("status")) {
				JSONArray teridArray = mJSONObject.getJSONArray("terid");
				JSONArray statusArray = mJSONObject.getJSONArray("status");
				for (int j = 0; j < teridArray.length(); j++) {
					terid = teridArray.getString(j);
					status = statusArray.getInt(j);
					mOLStausMap.put(terid, status);
					LogManager.v(TAG, "terid =" + terid + " status =" + status);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mOLStausMap;
	}

	@Override
	protected void onPostExecute(Map<String, Integer> result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		mCeibaiiLocalService.onParseOLStatusTaskCompleted(result);
	}

}
