/*
 * Runs the post-login server exchange and the logging of user actions. upLoadLog requests a
 * session key with the stored credentials and saves it on the application object. It then posts
 * GET_KEY to a Handler, which uploads a login log and fetches the center's permission flags into
 * SharedPreferences. UploadLoginLog and UploadCloseLog send log records from background threads
 * using the saved key and the server address. They need the login user entity to be set, and the
 * login log is sent only when a key exists.
 */
package com.symetia.ceibaii.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dvr.common.NetWorkUtils;
import com.ixnetia.ceibaii.herocms.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.PowerInfo;
import com.symetia.ceibaii.webservice.DataEntity;
import com.symetia.ceibaii.webservice.LogType;
import com.symetia.ceibaii.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerUtils {
	private static final String TAG = PowerUtils.class.getSimpleName();
	/**
	 * Handler message code meaning the key request succeeded.
	 */
	private static final int GET_KEY = 0;
	/**
	 * Log source codes; only SOURCE_PHONE is sent by this code.
	 */
	private static final int SOURCE_WEB = 1;
	private static final int SOURCE_CLIEND = 2;
	private static final int SOURCE_PHONE = 3;
	
	/**
	 * Values passed as the flag of UploadLoginLog; the GET_KEY handler uses LOGIN_FLAG.
	 */
	public static final int LOGOUT_FLAG = 0;
	public static final int LOGIN_FLAG = 1;
	private CeibaiiApplication myApp;
	
	public PowerUtils(){
		myApp = CeibaiiApplication.newInstance();
	}
	
	/**
	 * The network call runs on a new thread; a missing login user or any other exception is only
	 * printed.
	 */
	public void UploadLoginLog(final int flag){
		Log.d("WebService", "UploadLoginLog"+flag);
		// read before the thread starts: logging out clears the login user right after this call
		final LoginUserEntity mLoginUserEntity = myApp.getmLoginUserEntity();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Skips the upload when the key is empty, as it is before upLoadLog has stored
					// one.
					if(!myApp.getKey().equals("")){
						Log.d(TAG, "UploadLoginLog with key");
						Log.d(TAG, "mLoginUserEntity=" + mLoginUserEntity.toString());
						WebService  webService = new WebService("http://"+mLoginUserEntity.getServerIp()+":"+myApp.getWebPort());
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						String time = sDateFormat.format(new Date()); 
						String resultVersion = "";
						try {
							String tmpStr = myApp.getResources().getString(R.string.app_version);
							// Takes the text between the first "(" and the next ")", so "App
							// (2.1)" yields "2.1"; if either bracket is missing, substring throws
							// and the version stays empty.
							resultVersion = tmpStr.substring(tmpStr.indexOf("(") + 1, tmpStr.indexOf(")"));
						} catch (Exception e) {}
						webService.UploadLoginLog(NetWorkUtils.getLocalIpAddress(myApp), flag, SOURCE_PHONE, resultVersion, time, myApp.getKey());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the key URL from the login user, so getmLoginUserEntity must be non-null when this is
	 * called.
	 */
	public void upLoadLog(){
		
		LoginUserEntity mLoginUserEntity = myApp.getmLoginUserEntity();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");
		// Drops any port that the server address carries and uses the web port instead, so
		// "host:7000" becomes "host" plus the web port.
		if (mLoginUserEntity.getServerIp().contains(":")) {
			String ip = mLoginUserEntity.getServerIp().split(":")[0];
			stringBuilder.append(ip).append(":").append(myApp.getWebPort());
		} else {
			stringBuilder.append(mLoginUserEntity.getServerIp()).append(":").append(myApp.getWebPort());
		}
		stringBuilder.append("/").append("key?");
		// Username and password are URI-encoded so characters such as "&" or spaces cannot break
		// the query string.
		stringBuilder.append("username=").append(Uri.encode(mLoginUserEntity.getUserName()));
		stringBuilder.append("&password=").append(Uri.encode(mLoginUserEntity.getPassword()));

		String urlString = stringBuilder.toString();

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String s) {
				Log.e(TAG, s);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "key request succeeded");
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					if (resultJson.has("data")) {
						String key = resultJson.getString("data");
						myApp.setKey(key);
						// Continues in the Handler rather than in the callback; when the response
						// has no "data" field nothing further happens.
						mUpdateHandler.sendEmptyMessage(GET_KEY);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Created without a Looper, so it binds to the thread that constructs PowerUtils, and that
	 * thread must have one.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KEY:
				UploadLoginLog(LOGIN_FLAG);
				getCenterAllPower();
				break;

			default:
				break;
			}
		}
	};
	
	private void getCenterAllPower(){
		LoginUserEntity mLoginUserEntity = myApp.getmLoginUserEntity();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");
		if (mLoginUserEntity.getServerIp().contains(":")) {
			String ip = mLoginUserEntity.getServerIp().split(":")[0];
			stringBuilder.append(ip).append(":").append(myApp.getWebPort());
		} else {
			stringBuilder.append(mLoginUserEntity.getServerIp()).append(":").append(myApp.getWebPort());
		}
		// The key is appended without encoding, unlike the credentials in upLoadLog.
		stringBuilder.append(Constant.GET_CENTER_ALL_POWER).append("?");
		stringBuilder.append("key=").append(myApp.getKey());

		String urlString = stringBuilder.toString();

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String s) {
				Log.e(TAG, "httpException is " + httpException.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					if (resultJson.has("data")) {
						JSONArray jsonArray = resultJson.getJSONArray("data");
						List<PowerInfo> powerInfos = TextUtils.json2List(jsonArray, PowerInfo.class);
						// Index 0 is stored as the open-real-video permission and index 1 as the
						// capture permission.
						boolean[] powers = TextUtils.getAllPowers(powerInfos);
						SharedPreferencesUtil.getInstance().setOpenRealVideo(powers[0]);
						SharedPreferencesUtil.getInstance().setCapture(powers[1]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	
	/**
	 * Sends one log record per closed channel on a new thread; any exception is swallowed without
	 * logging.
	 */
	public void UploadCloseLog(final List<Integer> list, final ConnectedCarInfoEntity connectedCarInfoEntity){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String key = myApp.getKey();					
					LoginUserEntity mLoginUserEntity = myApp.getmLoginUserEntity();
					WebService  webService = new WebService("http://"+mLoginUserEntity.getServerIp()+":"+myApp.getWebPort());
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String time = sDateFormat.format(new Date());
					List<DataEntity> arr = new ArrayList<DataEntity>();
					// Every record shares one timestamp and the connected car's id.
					for(int i = 0; i < list.size(); i++){
						DataEntity dataEntity = new DataEntity();
						dataEntity.setTerid(connectedCarInfoEntity.getId());
						dataEntity.setTime(time);
						dataEntity.setType(LogType.Video);
						dataEntity.setMsg(myApp.getResources().getString(R.string.log_Video_close) + "-"
								+ myApp.getResources().getString(R.string.log_Video_channel) + ":" + (list.get(i) + 1));
						dataEntity.setSource(SOURCE_PHONE);
						arr.add(dataEntity);
					}
					webService.UploadLog(arr, key);				
				} catch (Exception e) {
				}
			}
		}).start();
	}	

}
