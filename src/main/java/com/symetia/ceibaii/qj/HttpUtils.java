package com.symetia.ceibaii.qj;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.TextUtils;
import com.symetia.ceibaii.webservice.HttpSever;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Track queries to the web server (the vehicle's register ip and transmit port).
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/** days of a period that have GPS data */
	public static final String URL_GPS_CALENDAR = "/gps/calendar";

	/** GPS points of a period */
	public static final String URL_GPS_DETAIL = "/gps/detail";

	/**
	 * The key the web server gave at login, or defKey when there is none.
	 */
	public static String getKey(String defKey) {
		CeibaiiApplication app = CeibaiiApplication.newInstance();
		if (app == null || TextUtils.isEmpty(app.getKey())) {
			return defKey;
		}
		return app.getKey();
	}

	/**
	 * The days between startTime and endTime (yyyy-M-d) on which terId has GPS data, as yyyy-MM-dd
	 * strings; null when the request fails.
	 */
	public static List<String> getGPSCalendar(String key, String ip, String port, String terId,
			String startTime, String endTime, String type) {
		// key and terId are encoded here. startTime, endTime and type go in as given, so they must
		// already be fit for a query string.
		JSONArray data = get(ip, port, URL_GPS_CALENDAR + "?key=" + encode(key) + "&terid=" + encode(terId)
				+ "&starttime=" + startTime + "&endtime=" + endTime + "&type=" + type);
		if (data == null) {
			return null;
		}
		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			dates.add(data.optString(i));
		}
		return dates;
	}

	/**
	 * The GPS points of terId between startTime and endTime (already encoded for a query string) in
	 * time order; null when there are none or the request fails.
	 */
	public static List<RMGPSData> GetGPSData(String ip, String port, String terId, String startTime,
			String endTime) {
		// Uses the login key, or an empty key when there is none.
		JSONArray data = get(ip, port, URL_GPS_DETAIL + "?key=" + encode(getKey("")) + "&terid=" + encode(terId)
				+ "&starttime=" + startTime + "&endtime=" + endTime);
		// An empty array is reported the same as a failure.
		if (data == null || data.length() == 0) {
			return null;
		}
		return TextUtils.json2List(data, RMGPSData.class);
	}

	/**
	 * GETs the path and returns the reply's "data" array when its errorcode is 0, otherwise null.
	 */
	private static JSONArray get(String ip, String port, String path) {
		HttpSever httpSever = new HttpSever();
		httpSever.setUrl("http://" + ip + ":" + port + path);
		httpSever.setRequestType("GET");
		httpSever.HttpRequest();
		if (httpSever.getResponseCode() != HttpSever.SUCCESS) {
			LogManager.e(TAG, "request failed: " + path);
			return null;
		}
		// A reply without errorcode or data throws inside the try and also ends in null.
		try {
			JSONObject result = new JSONObject(httpSever.HttpResponse());
			if (result.getInt("errorcode") != 0) {
				LogManager.e(TAG, "errorcode " + result.getInt("errorcode") + ": " + path);
				return null;
			}
			return result.getJSONArray("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String encode(String s) {
		try {
			// If encoding throws, s is sent as given.
			return URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {
			return s;
		}
	}
}
