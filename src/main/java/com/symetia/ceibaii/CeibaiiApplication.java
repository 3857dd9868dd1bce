/*
 * Holds process-wide shared state for the app: server ports, drawer and menu options, alarm lists,
 * map markers, the vehicle tree, video listeners and the WelvorixAPIs handle, each read and
 * written through plain getters and setters. onCreate stores the singleton reference, binds the
 * local service and installs the crash handler. The bound CeibaiiLocalService only becomes
 * available once onServiceConnected runs, and registerIOListener and unregisterIOListener both go
 * through it, so they depend on that binding having completed. unregisterIOListener also wipes
 * most of the per-session state kept here.
 */
package com.symetia.ceibaii;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvorix.apis.WelvorixAPIs;
import com.google.android.gms.maps.model.Marker;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.utils.CrashHandler;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.view.VideoFullScreenView;
import com.symetia.treeview.helper.Node;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.ceibaii.utils.LogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CeibaiiApplication extends Application {
	private static final String TAG = "CeibaiiApplication";
	/**
	 * Static singleton reference returned by newInstance(); it stays null until onCreate assigns
	 * it.
	 */
	private static CeibaiiApplication me;// 自己这个类
	public static final boolean isDump = false;

	private CrashHandler crashHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		LogManager.d(TAG, "onCreate()");
		// Assigned first in onCreate, so newInstance() returns this instance from here on.
		me = this;
		mAppName = getResources().getString(R.string.app_name);
		SharedPreferencesUtil.initSharedPreference(me);

		// bind service to communicate with service
		Intent serviceIntent = new Intent();
		// Setting both the action and the package makes the intent explicit, which Android
		// requires for bindService on API 21 and later; an implicit service intent throws
		// IllegalArgumentException there.
		serviceIntent
				.setAction("com.symetia.ceibaii.CEIBAII_SERVICE");
		serviceIntent.setPackage("com.ixnetia.ceibaii.herocms");
		// Binding is asynchronous, so mCeibaiiLocalService is still null when onCreate returns and
		// is filled later by onServiceConnected; BIND_AUTO_CREATE starts the service if it is not
		// already running.
		bindService(serviceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		/*
		 * 当终止应用程序对象时调用，不保证一定被调用
		 * 当应用程序被杀时补会被调用，进程只是简单地退出
		 * 以释放所有资源
		 */
		unbindService(mServiceConnection);
		LogManager.d(TAG, "onTerminate()");
		super.onTerminate();
	}

	/**
	 * <pre>
	 * get auto closed drawer open hide 0 or show 1 .	
	 * </pre>
	 */
	public int getCurrentOptions() {
		return currentOptions;
	}

	/**
	 * <pre>
	 * set auto closed drawer open hide 0 or show 1 .	
	 * </pre>
	 */
	public void setCurrentOptions(int currentOptions) {
		this.currentOptions = currentOptions;
	}

	public int getCurrentItemOptions() {
		return currentItemOptions;
	}

	public void setCurrentItemOptions(int currentItemOptions) {
		this.currentItemOptions = currentItemOptions;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public List<ServerEntity> getLoginList() {
		return loginList;
	}

	public void setLoginList(List<ServerEntity> loginList) {
		this.loginList = loginList;
	}
	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public static CeibaiiApplication newInstance() {
		return me;
	}

	/**
	 * The drawer and item options start at the Constant defaults, while the three ports start at 0
	 * until their setters run.
	 */
	private int currentOptions = Constant.OPTIONS_REALTIMESTATUS, currentItemOptions = Constant.ITEMOPTIONS_MAP, gtPort, webPort,
			msgPort;

	private boolean isOpen;

	private String mAppName;
	private List<ServerEntity> loginList = null;

	public String getAppname() {
		return mAppName;
	}

	public int getMsgPort() {
		return msgPort;
	}

	public void setMsgPort(int msgPort) {
		this.msgPort = msgPort;
	}

	public int getGtPort() {
		return gtPort;
	}

	public void setGtPort(int gtPort) {
		this.gtPort = gtPort;
	}

	public int getWebPort() {
		return webPort;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}
	/**
	 * Serializes s into an in-memory byte array and reads it back, so the result shares no object
	 * references with s. s and everything reachable from it must be Serializable, otherwise
	 * writeObject throws NotSerializableException, which is an IOException; a null s round-trips
	 * to null.
	 */
	public static Object deepClone(Object s)throws IOException,OptionalDataException, ClassNotFoundException
   {
       ByteArrayOutputStream bo = new ByteArrayOutputStream();
       ObjectOutputStream oo = new ObjectOutputStream(bo);
       oo.writeObject(s);

       ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
       ObjectInputStream oi = new ObjectInputStream(bi);
       return oi.readObject();
   }

	/**
	 * <pre>
	 * recordingchannel
	 * get recordingchannel.
	 */
	public int getRecordingchannel() {
		return recordingchannel;
	}
	public void setRecordingchannel(int recordingchannel) {
		this.recordingchannel = recordingchannel;
	}
	/**
	 * Starts at 1 rather than 0.
	 */
	private int realbacktpager=1;

	/**
	 * <pre>
	 * realback
	 * get the real back flag.
	 */
	public int getRealbacktpager() {
		return realbacktpager;
	}

	/**
	 * <pre>
	 * realback
	 * set the real back flag.
	 */
	public void setRealbacktpager(int realbacktpager) {
		this.realbacktpager = realbacktpager;
	}

	// 百度和Google地图 装设备图标
	private HashMap<String, Marker> mGoogleMapMarker = new HashMap<String, Marker>();
	/**
	 * Device markers keyed by string, one map per map provider; setBaiduMap and setGoogleMap
	 * replace the reference, so unregisterIOListener clears whichever map was set last.
	 */
	private HashMap<String, com.baidu.mapapi.map.Marker> mBaiduMapMarker = new HashMap<String, com.baidu.mapapi.map.Marker>();
	/**
	 * Long values keyed by string; this map is also emptied by unregisterIOListener.
	 */
	private HashMap<String, Long> mapTime = new HashMap<String, Long>();

	public List<AlarmEntity> getAllAlarmInfoList() {
		return mAllAlarmInfoList;
	}

	public void setAllAlarmInfoList(List<AlarmEntity> allAlarmInfoList) {
		this.mAllAlarmInfoList = allAlarmInfoList;
	}

	public List<AlarmEntity> getUrgentAlarmInfoList() {
		return mUrgentAlarmInfoList;
	}

	public void setUrgentAlarmInfoList(List<AlarmEntity> urgentAlarmInfoList) {
		this.mUrgentAlarmInfoList = urgentAlarmInfoList;
	}

	public List<AlarmEntity> getSpeedAlarmInfoList() {
		return mSpeedAlarmInfoList;
	}

	public void setSpeedAlarmInfoList(List<AlarmEntity> speedAlarmInfoList) {
		this.mSpeedAlarmInfoList = speedAlarmInfoList;
	}

	// 所有和紧急报警和超速报警数据
    private List<AlarmEntity> mAllAlarmInfoList = new ArrayList<AlarmEntity>();
    /**
     * The three alarm lists start empty rather than null, so unregisterIOListener can clear them
     * without a null check.
     */
    private List<AlarmEntity> mUrgentAlarmInfoList = new ArrayList<AlarmEntity>();
    private List<AlarmEntity> mSpeedAlarmInfoList = new ArrayList<AlarmEntity>();

	public void setGoogleMap(HashMap<String, Marker> googleMap) {
		mGoogleMapMarker = googleMap;
	}

	public HashMap<String, Marker> getGoogleMap() {
		return mGoogleMapMarker;
	}

	public void setBaiduMap(HashMap<String, com.baidu.mapapi.map.Marker> baiduMap) {
		mBaiduMapMarker = baiduMap;

	}

	public boolean getIsThisBaiduMap() {
		return isThisBaiduMap;
	}

	public HashMap<String, com.baidu.mapapi.map.Marker> getBaiduMap() {
		return mBaiduMapMarker;
	}

	public void setMapTime(HashMap<String, Long> mMapTime) {
		mapTime = mMapTime;

	}

	public HashMap<String, Long> getMapTime() {
		return mapTime;

	}

	public void setAppname(String appname) {
		mAppName = appname;
	}

	/**
	 * Both flags start false.
	 */
	private boolean isThisBaiduMap = false, isMute; // 不是静音

	public boolean isMute() {
		return isMute;
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	private int recordingchannel = 0;

	// 用户登录信息
	private LoginUserEntity mLoginUserEntity;
	/**
	 * Starts as GROUP until setmVideoFrameType changes it.
	 */
	private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;
	// 一辆车信息
	private ConnectedCarInfoEntity mConnectedCarInfoEntity,
			mConnectedCarInfoEntity_copy;
	// 车辆树结构
	private List<Node> mTreeDatasList = null;
	// 展开车列表记录
	private Map<Integer, Object> mExpandMap;
	private int mCurrentChannel;

	/**
	 * Receives the binder once bindService in onCreate connects; on disconnect
	 * mCeibaiiLocalService keeps its last reference.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only holds when the binder is the service's own LocalBinder, which is the
			// case when the service runs in this process; any other binder type throws
			// ClassCastException.
			mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	// 车辆树上实现刷新
	private VideoFullScreenView.OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener;
	private VideoFullScreenView.OnVideoTouchUpListener mOnVideoTouchUpListener;

	/**
	 * Null and 0 until setmAPIs and setmAPIsHandle run; registerIOListener passes whatever mAPIs
	 * holds at call time.
	 */
	private WelvorixAPIs mAPIs = null;
	private int mAPIsHandle = 0;
	// 车gps订阅
	private Set<String> mGPSSubscribe;

	private String Key;

	// 服务
	private CeibaiiLocalService mCeibaiiLocalService;

	public VideoFrameType getmVideoFrameType() {
		return mVideoFrameType;
	}

	public void setmVideoFrameType(VideoFrameType mVideoFrameType) {
		this.mVideoFrameType = mVideoFrameType;
	}

	public int getmCurrentChannel() {
		return mCurrentChannel;
	}

	public void setmCurrentChannel(int mCurrentChannel) {
		this.mCurrentChannel = mCurrentChannel;
	}

	public WelvorixAPIs getmAPIs() {
		return mAPIs;
	}

	public int getmAPIsHandle() {
		return mAPIsHandle;
	}

	public void setmAPIsHandle(int mAPIsHandle) {
		this.mAPIsHandle = mAPIsHandle;
	}

	public void setmAPIs(WelvorixAPIs mAPIs) {
		this.mAPIs = mAPIs;
	}

	/**
	 * Precondition: the service must already be connected, or mCeibaiiLocalService is null and
	 * this throws NullPointerException; call setmAPIs first so the service receives the intended
	 * WelvorixAPIs object.
	 */
	public void registerIOListener()
	{
		mCeibaiiLocalService.registerIOListener(mAPIs);
	}
	
	/**
	 * Detaches mAPIs through the service first, then resets session state. The marker, time and
	 * alarm collections are cleared in place, so any caller holding them from a getter sees them
	 * empty. The expand map and GPS set are set to null, so their getters return null afterwards.
	 * mConnectedCarInfoEntity_copy, the tree list, mAPIs, its handle, the key and the ports are
	 * left unchanged.
	 */
	public void unregisterIOListener()
	{
		mCeibaiiLocalService.unregisterIOListener(mAPIs);
		mBaiduMapMarker.clear();
		mGoogleMapMarker.clear();
		mapTime.clear();
		mAllAlarmInfoList.clear();
		mUrgentAlarmInfoList.clear();
		mSpeedAlarmInfoList.clear();
		mLoginUserEntity = null;
		mConnectedCarInfoEntity = null;
		// These two fields start null and are only assigned through their setters, so both need a
		// null check before clear().
		if(mExpandMap != null)
		{
			mExpandMap.clear();
			mExpandMap = null;
		}
		
		if(mGPSSubscribe != null)
		{
			mGPSSubscribe.clear();
			mGPSSubscribe = null;
		}
		
		mOnVideoFrameDoubleTapListener = null;
		mOnVideoTouchUpListener = null;
	}
	
	public LoginUserEntity getmLoginUserEntity() {
		return mLoginUserEntity;
	}

	public void setmLoginUserEntity(LoginUserEntity mLoginUserEntity) {
		this.mLoginUserEntity = mLoginUserEntity;
	}

	public ConnectedCarInfoEntity getmConnectedCarInfoEntity() {
		return mConnectedCarInfoEntity;
	}

	public void setmConnectedCarInfoEntity(
			ConnectedCarInfoEntity mConnectedCarInfoEntity) {
		this.mConnectedCarInfoEntity = mConnectedCarInfoEntity;
	}

	public ConnectedCarInfoEntity getmConnectedCarInfoEntity_copy() {
		return mConnectedCarInfoEntity_copy;
	}

	public void setmConnectedCarInfoEntity_copy(
			ConnectedCarInfoEntity mConnectedCarInfoEntity_copy) {
		this.mConnectedCarInfoEntity_copy = mConnectedCarInfoEntity_copy;
	}

	public void setTreeDatasList(List<Node> mTreeDatasList) {
		this.mTreeDatasList = mTreeDatasList;
	}

	public List<Node> getTreeDatasList() {
		return mTreeDatasList;
	}

	public Map<Integer, Object> getmExpandMap() {
		return mExpandMap;
	}

	public void setmExpandMap(Map<Integer, Object> mExpandMap) {
		this.mExpandMap = mExpandMap;
	}

	public VideoFullScreenView.OnVideoFrameDoubleTapListener getmOnVideoFrameDoubleTapListener() {
		return mOnVideoFrameDoubleTapListener;
	}

	public void setmOnVideoFrameDoubleTapListener(
			VideoFullScreenView.OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener) {
		this.mOnVideoFrameDoubleTapListener = mOnVideoFrameDoubleTapListener;
	}

	public VideoFullScreenView.OnVideoTouchUpListener getmOnVideoTouchUpListener() {
		return mOnVideoTouchUpListener;
	}

	public void setmOnVideoTouchUpListener(
			VideoFullScreenView.OnVideoTouchUpListener mOnVideoTouchUpListener) {
		this.mOnVideoTouchUpListener = mOnVideoTouchUpListener;
	}

	public Set<String> getmGPSSubscribe() {
		return mGPSSubscribe;
	}

	public void setmGPSSubscribe(Set<String> mGPSSubscribe) {
		this.mGPSSubscribe = mGPSSubscribe;
	}
}
