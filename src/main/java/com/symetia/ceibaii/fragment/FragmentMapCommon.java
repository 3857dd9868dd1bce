/*
 * Shared base for the real-time map fragments. GPS and status updates reach it through two
 * channels: MainActivity's GPSSubscribeListener and the SDK's IO listener. GPS messages come in on
 * the SDK thread, are posted to the main thread, and are drawn through the abstract marker and
 * camera hooks a subclass implements. mPointMap and mOLStatusMap keep each vehicle's latest
 * position and online state, so an icon can be redrawn when the state flips. The application's
 * subscription set decides which vehicles are drawn. The fragment also shows one alarm marker,
 * whose dialog can mark the alarm handled, and runs channel capture with a save-or-delete preview.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvorix.apis.IRegisterIOTCListener;
import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.common.OSIAlarmInfo;
import com.welvorix.common.OSIGPSInfo;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.adapter.MapCaptureListAdapter;
import com.symetia.ceibaii.callback.GPSSubscribeListener;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.utils.FormatAlarmTypeName;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.TextUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时地图的共用部分：GPS订阅、车辆Marker、报警位置和地图抓拍。
 * FragmentGoogleMap和FragmentRealTimeMap只负责各自的地图。
 */
public abstract class FragmentMapCommon extends Fragment implements GPSSubscribeListener, IRegisterIOTCListener {
	// 报警位置的Marker在Marker集合中的键
	protected static final String ALARM_MARKER = "alarm";

	protected MainActivity mMainActivity;
	protected CeibaiiApplication myApp;
	private WelvorixAPIs apis;
	/**
	 * Maps a vehicle id to its online status; an absent id or the value 0 counts as offline in
	 * isOnline.
	 */
	private Map<String, Integer> mOLStatusMap = new HashMap<String, Integer>();
	// 车辆最新的位置 {纬度, 经度}
	private Map<String, double[]> mPointMap = new HashMap<String, double[]>();
	/**
	 * The vehicle the camera follows: each GPS fix for it centres the map.
	 */
	private String mSelectedDevId;
	/**
	 * The alarm being shown; it outlives the view and is redrawn in onCreateView.
	 */
	private AlarmEntity mAlarmEntity;
	// GPS在SDK线程上到达，交给主线程处理
	private Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract View createMapView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	// 生成或移动键为key的Marker
	protected abstract void putMarker(String key, double lat, double lng, View icon);

	protected abstract void removeMarker(String key);

	// 新地图上还没有Marker，清空Marker集合
	protected abstract void clearMarkers();

	protected abstract void setCamera(double lat, double lng, float zoom);

	// {纬度, 经度, 缩放级别}
	protected abstract double[] getCamera();

	protected abstract void runCapture(String devId, int ch, AlertDialog captureDialog, Dialog progressDialog,
			AlertDialog warnDialog);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only MainActivity can host this fragment; with any other activity this cast throws.
		mMainActivity = (MainActivity) activity;
		myApp = CeibaiiApplication.newInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createMapView(inflater, container, savedInstanceState);
		// This runs after createMapView because the new map has no markers, and entries left over
		// from a previous view must not linger in the application's maps.
		clearMarkers();
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		// This restores the camera that onPause saved.
		setCamera(sp.getLatitude(), sp.getLogitude(), sp.getZoomLevel());
		apis = myApp.getmAPIs();
		if (apis != null) {
			apis.registerIOListener(this);
		}
		if (mAlarmEntity != null) {
			showAlarmPointer();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment takes no subscription callbacks; onHiddenChanged switches this on and
		// off.
		if (!isHidden()) {
			mMainActivity.setGPSSubscribeListener(this);
		}
	}

	@Override
	public void onPause() {
		// The camera is stored as floats, so the next onCreateView reopens at about the same
		// place.
		double[] camera = getCamera();
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		sp.setLatitude((float) camera[0]);
		sp.setLogitude((float) camera[1]);
		sp.setZoomLevel((float) camera[2]);
		mMainActivity.setGPSSubscribeListener(null);
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mMainActivity.setGPSSubscribeListener(hidden ? null : this);
	}

	@Override
	public void onDestroyView() {
		if (apis != null) {
			apis.unregisterIOListener(this);
		}
		// GPS updates that were posted but have not run yet are dropped, so none reach a destroyed
		// map.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	// 正在生成的Marker图标完成时，车辆可能已取消订阅或地图已销毁
	protected boolean isMarkerWanted(String key) {
		// For example, the "alarm" key is wanted only while mAlarmEntity is set; a vehicle key is
		// wanted only while it is in the subscription set.
		return getView() != null && (ALARM_MARKER.equals(key) ? mAlarmEntity != null : isSubscribed(key));
	}

	// 订阅集合以应用中的为准：点击车辆树的车辆时只改变它
	private boolean isSubscribed(String id) {
		Set<String> set = myApp.getmGPSSubscribe();
		return set != null && set.contains(id);
	}

	@Override
	public void receviceSessionInfo(int cmd, byte[] datas, int len) {
		// cmd 7: 订阅车辆的GPS
		if (cmd != WelvorixAPIs.CLTDA_MSG_GPS_MSG) {
			return;
		}
		try {
			// The payload is a UTF-8 JSON array; from each object, "d" is taken as the id, "w" as
			// the latitude and "j" as the longitude. Objects lacking any of these are skipped, and
			// a JSONException drops the rest of the message.
			JSONArray resp = new JSONArray(new String(datas, 0, len, Charset.forName("utf-8")));
			for (int i = 0; i < resp.length(); i++) {
				JSONObject gps = resp.getJSONObject(i);
				if (gps.has("d") && gps.has("w") && gps.has("j")) {
					final String id = gps.getString("d");
					final double lat = Double.parseDouble(gps.getString("w"));
					final double lng = Double.parseDouble(gps.getString("j"));
					// Each fix is posted separately to the main thread, where the map must be
					// touched.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onGPS(id, lat, lng);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onGPS(String id, double lat, double lng) {
		// Fixes for vehicles that have left the application's subscription set are ignored.
		if (!isSubscribed(id)) {
			return;
		}
		mPointMap.put(id, new double[] { lat, lng });
		// The icon is rebuilt on every fix, using the licence plate (or the id) and a drawable for
		// online or offline.
		putMarker(id, lat, lng, markerIcon(licence(id), isOnline(id) ? R.drawable.map_online_180 : R.drawable.map_offline_180));
		if (id.equals(mSelectedDevId)) {
			centre(lat, lng);
		}
	}

	private View markerIcon(String text, int imgRes) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker_icon, null);
		((TextView) view.findViewById(R.id.map_marker_txt)).setText(text);
		view.findViewById(R.id.map_marker_img).setBackgroundResource(imgRes);
		return view;
	}

	private String licence(String id) {
		String licence = mMainActivity.getCarLicence().get(id);
		return licence != null ? licence : id;
	}

	private boolean isOnline(String id) {
		Integer state = mOLStatusMap.get(id);
		return state != null && state != 0;
	}

	private void centre(double lat, double lng) {
		// Only the centre moves; the current zoom is kept.
		setCamera(lat, lng, (float) getCamera()[2]);
	}

	@Override
	public void setGPSSubscribe(Set<String> setGPSID) {
		// The keys are copied because removeVehicle changes mPointMap while the loop runs; a null
		// set removes every vehicle.
		for (String id : new ArrayList<String>(mPointMap.keySet())) {
			if (setGPSID == null || !setGPSID.contains(id)) {
				removeVehicle(id);
			}
		}
	}

	@Override
	public void onChangeGPSSubscribe(Set<String> setGPSID, boolean mapbool) {
		// When mapbool is true nothing happens here; newly subscribed vehicles appear once their
		// GPS arrives.
		if (!mapbool && setGPSID != null) {
			for (String id : setGPSID) {
				removeVehicle(id);
			}
		}
	}

	private void removeVehicle(String id) {
		mPointMap.remove(id);
		removeMarker(id);
	}

	@Override
	public void setOLStatus(Map<String, Integer> map) {
		// The initial status and later changes go through the same path.
		onChangeOLStatus(map);
	}

	// 在线状态改变的车辆重新生成图标
	@Override
	public void onChangeOLStatus(Map<String, Integer> map) {
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			String id = entry.getKey();
			boolean wasOnline = isOnline(id);
			mOLStatusMap.put(id, entry.getValue());
			double[] point = mPointMap.get(id);
			// A redraw happens only when the online flag flips: a change from 0 to 2 redraws, but
			// 1 to 2 does not. It goes through onGPS, which also re-centres if the vehicle is
			// selected.
			if (point != null && wasOnline != isOnline(id)) {
				onGPS(id, point[0], point[1]);
			}
		}
	}

	// 报警中心的开关不改变地图
	@Override
	public void onChangeAlarmCenter(boolean bool) {
	}

	@Override
	public void onSelectedDevId(String devId) {
		// The id is stored even when no position is known yet, so the first fix for it centres the
		// map.
		mSelectedDevId = devId;
		double[] point = mPointMap.get(devId);
		if (point != null) {
			centre(point[0], point[1]);
		}
	}

	// 点击Marker：报警位置弹出标注窗口；车辆居中，并可打开视频或抓拍
	protected void onMarkerTap(final String key) {
		if (ALARM_MARKER.equals(key)) {
			popMarkWindow();
			return;
		}
		// Tapping a vehicle also selects it, so later fixes keep it centred.
		onSelectedDevId(key);
		new AlertDialog.Builder(getActivity())
				.setTitle(licence(key) + "  " + getString(isOnline(key) ? R.string.map_online : R.string.map_offline))
				.setPositiveButton(R.string.map_video, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The video permission is checked when the button is clicked, not when the
						// dialog opens.
						if (SharedPreferencesUtil.getInstance().isOpenRealVideo()) {
							mMainActivity.showVideo(key);
						} else {
							TextUtils.showToast(getActivity(), getString(R.string.video_user_not_open_video_permisssion));
						}
					}
				}).setNeutralButton(R.string.map_capture, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						capture(key);
					}
				}).setNegativeButton(R.string.map_cancel, null).show();
	}

	// 选择通道后抓拍，成功后由抓拍任务调用popCaptureSaveWindow
	private void capture(final String devId) {
		if (!SharedPreferencesUtil.getInstance().isCapture()) {
			TextUtils.showToast(getActivity(), getString(R.string.map_capture_no_permission));
			return;
		}
		int count = mMainActivity.checkChannelCount(devId);
		if (count == 0) {
			TextUtils.showToast(getActivity(), getString(R.string.map_capture_no_channel));
			return;
		}
		List<String> channels = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Labels start at 1, but runCapture receives the 0-based list position.
			channels.add(getString(R.string.map_capture_channel, i + 1));
		}
		final MapCaptureListAdapter adapter = new MapCaptureListAdapter(getActivity(), channels, devId);
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		final AlertDialog captureDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.map_capture_title)
				.setView(listView).setNegativeButton(R.string.map_cancel, null).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen row is highlighted, and the capture dialog stays open; all three
				// dialogs go to runCapture for the capture task to manage.
				adapter.setIndex(position);
				adapter.notifyDataSetChanged();
				Dialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.map_capturing));
				AlertDialog warnDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.map_capture_failed)
						.setPositiveButton(R.string.map_ok, null).create();
				runCapture(devId, position, captureDialog, progressDialog, warnDialog);
			}
		});
		captureDialog.show();
	}

	/**
	 * 显示抓拍的图片：保存则通知媒体库，取消则删除文件
	 */
	public void popCaptureSaveWindow(final String imgPath) {
		View viewer = LayoutInflater.from(getActivity()).inflate(R.layout.captureimageviewer, null);
		ImageView image = new ImageView(getActivity());
		// BitmapFactory.decodeFile returns null for an unreadable file, which leaves the preview
		// empty.
		image.setImageBitmap(BitmapFactory.decodeFile(imgPath));
		((LinearLayout) viewer.findViewById(R.id.preview_capture_imagegroup)).addView(image);
		final PopupWindow popup = new PopupWindow(viewer, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		viewer.findViewById(R.id.preview_capture_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The media scanner is told about the file so it appears in the gallery;
				// cancelling deletes the file instead.
				getActivity().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imgPath))));
				popup.dismiss();
			}
		});
		viewer.findViewById(R.id.preview_capture_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new File(imgPath).delete();
				popup.dismiss();
			}
		});
		// The popup is anchored to this fragment's view, so the view must still exist.
		popup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 在地图上显示报警位置，点击它可标注处理
	 */
	public void setAlarmPointer(AlarmEntity entity) {
		mAlarmEntity = entity;
		if (getView() != null) {
			showAlarmPointer();
		}
	}

	private void showAlarmPointer() {
		// The alarm's own GPS fix gives its position; the field logitude is used as it stands.
		OSIGPSInfo gps = mAlarmEntity.getOSIAlarmInfo().gpsInfo;
		putMarker(ALARM_MARKER, gps.latitude, gps.logitude,
				markerIcon(mAlarmEntity.getLicensePlate(), R.drawable.map_alarm_180));
		centre(gps.latitude, gps.logitude);
	}

	// 与报警列表的标注窗口相同：确定后以备注处理该报警
	private void popMarkWindow() {
		// The entity is kept in a local so that a later setAlarmPointer does not change the alarm
		// this dialog handles.
		final AlarmEntity entity = mAlarmEntity;
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_layout_map_market_window, null);
		((TextView) view.findViewById(R.id.pop_mark_device_content)).setText(entity.getLicensePlate());
		((TextView) view.findViewById(R.id.pop_mark_type_content))
				.setText(new FormatAlarmTypeName(getActivity()).formatAlarmType(entity));
		((TextView) view.findViewById(R.id.pop_mark_type_content_desc)).setText(entity.getOSIAlarmInfo().alarmInfo);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		view.findViewById(R.id.map_mark_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				String markInfo = ((EditText) view.findViewById(R.id.pop_mark_content)).getText().toString().trim();
				OSIAlarmInfo info = entity.getOSIAlarmInfo();
				// The alarm's id, type and device are each passed as a one-element array, together
				// with the trimmed note.
				myApp.getmAPIs().DealAlarm(myApp.getmAPIsHandle(), markInfo, new Object[] { info.alarmId }, 2,
						new int[] { info.alarmType }, new Object[] { info.DeviceId });
				// 报警列表的数据与entity共用OSIAlarmInfo
				entity.setHandle(true);
				info.dealType = WelvorixAPIs.DEALTYPE_DEAL;
				// Clearing the alarm makes isMarkerWanted reject an alarm icon still being built.
				mAlarmEntity = null;
				removeMarker(ALARM_MARKER);
			}
		});
		view.findViewById(R.id.map_mark_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		// After this, the dialog closes only through its buttons, not by a touch outside it.
		dialog.setCanceledOnTouchOutside(false);
	}
}
