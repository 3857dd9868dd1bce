/*
 * Shows the alarms of one type from the shared AlarmInfosLab, sends recent-alarm queries and deal
 * requests through WelvorixAPIs, and lets the user mark an alarm handled or open it on the map.
 * Server answers arrive in receviceSessionInfo, which rebuilds the lab's alarm list and posts
 * UPDATE_DATA, and mHandler then reloads this type's entries and recounts the handled ones.
 * Marking an alarm, from the popup or from an item's delete control, sets the entry handled and
 * the lab entry's dealType right after the deal request is sent, without waiting for a reply. The
 * IO listener is registered in onCreateView and removed in onDestroyView. onCreate reads the
 * activity's licence map, so it depends on onAttach having run first, as the fragment lifecycle
 * guarantees.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.apis.IRegisterIOTCListener;
import com.welvorix.common.OSIAlarmInfo;
import com.welvorix.common.OSIGPSInfo;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.adapter.AlarmListAdapter;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.utils.AlarmInfosLab;
import com.symetia.ceibaii.utils.FormatAlarmTypeName;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.view.AlarmInfoShowListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the alarm list for one type and receives query and deal results from WelvorixAPIs as its IO
 * listener. The server callback writes shared lists while the list view and counters are touched
 * only from mHandler.
 */
public class FragmentAlarmCommon extends Fragment implements IRegisterIOTCListener,AlarmInfoShowListView.DynamicListViewListener {
	private static final String TAG = "FragmentAlarmCommon";
	private AlarmInfoShowListView mAlarmListView;
	private WelvorixAPIs apis = null;
	/**
	 * Static, so every instance of this fragment shares the lab obtained in onCreate.
	 */
	private static AlarmInfosLab sAlarmInfosLab;
	private TextView allview;
	private TextView unhandleview;
	private RelativeLayout mProgressBarRelativeLayout;
	private boolean isLoadingAlarmInfo = false;
	private static final String LOADING_ALARMINFO = "isloading";
	private CeibaiiApplication myApp ;
	private MainActivity mMainActivity = null;
	/**
	 * Filter passed to getAlarmInfoListByType; rebindAlarmList fetches it again while it is null
	 * or empty.
	 */
	private HashMap<String, String> licenseMap = null;
	/**
	 * Entries behind the list view; the click, popup and delete handlers index into it by
	 * position.
	 */
	private List<AlarmEntity> mAllAlarmInfoList = new ArrayList<AlarmEntity>();
	/**
	 * Alarms parsed from query answers, at most 30, with the last parsed at index 0; it is kept
	 * across answers for the life of this instance.
	 */
	private ArrayList<OSIAlarmInfo> OsiAlarmInfoList = new ArrayList<OSIAlarmInfo>();
	private AlarmListAdapter mAlarmListAdapter = null ;
	/**
	 * 1, 2 or 3 as chosen by FragmentAlarmList; only type 1 queries the server when the view is
	 * created.
	 */
	private int type;
	public void setType(int type){
		this.type = type;
	}
	public int getType(){
		return this.type;
	}
	
	/**
	 * The type goes straight into the field, while the loading flag travels in the arguments
	 * bundle and is read back in onCreate.
	 */
	public static  FragmentAlarmCommon newInstance(int type,boolean isLoading) {
		FragmentAlarmCommon fragment = new FragmentAlarmCommon();
		fragment.setType(type);
		Bundle args = new Bundle();
		args.putBoolean(LOADING_ALARMINFO, isLoading);
		fragment.setArguments(args);
		return fragment;
    }
	
	private static final int UPDATE_DATA = 1;
	private static final int REFRESH_DATA = 2;
	private static final int HIDEN_PROCESS_DIALOG = 3;
	/**
	 * Runs on the thread that created the fragment, so the server callback posts here instead of
	 * touching views itself.
	 */
	private  Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_DATA) {
				rebindAlarmList();
				refreshHandleView();
				
				// The answer has arrived, so the pending 5 s REFRESH_DATA fallback is dropped and
				// the pull-refresh indicator ends now.
				mHandler.removeMessages(REFRESH_DATA);
				mAlarmListView.doneRefresh();
			}else if(msg.what == REFRESH_DATA){
				// Fallback that ends the refresh indicator 5 s after a refresh or delete when no
				// answer came.
				mAlarmListView.doneRefresh();
			}else if(msg.what == HIDEN_PROCESS_DIALOG){
				hideAlarmDialog();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			isLoadingAlarmInfo = getArguments().getBoolean(LOADING_ALARMINFO);
		}
		
		// mMainActivity is set in onAttach, which the framework calls before onCreate.
		licenseMap =  (HashMap<String, String>) mMainActivity.getCarLicence();
		
		sAlarmInfosLab = AlarmInfosLab.get(getActivity());
		
		myApp = CeibaiiApplication.newInstance();
	}
	
  private View v;
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
         v =inflater.inflate(R.layout.alarm_all_list,
				container, false);
		 allview = (TextView) v.findViewById(R.id.list_num);
		 unhandleview = (TextView) v.findViewById(R.id.cur_num);
		 
		apis = myApp.getmAPIs();
		if (apis != null) {
			// Paired with unregisterIOListener in onDestroyView.
			apis.registerIOListener(FragmentAlarmCommon.this);
		}
		
		int type = getType();
		mAllAlarmInfoList = sAlarmInfosLab.getAlarmInfoListByType(type,licenseMap);
		mProgressBarRelativeLayout = (RelativeLayout) v.findViewById(R.id.alarm_progressbar);
		// For example, type 1 with an empty list or the loading flag set shows the progress bar
		// and queries; type 2 with an empty list only shows what the lab holds.
		if ((mAllAlarmInfoList.size() == 0 || isLoadingAlarmInfo) && (type == 1)) {
			showAlarmDialog();
			refreshAlarmList();
		}
		mAlarmListView = (AlarmInfoShowListView) v.findViewById(R.id.allalrmlistview);
		
		mAlarmListAdapter = new AlarmListAdapter(
				getActivity(), mAllAlarmInfoList,"",new DeleteItemListener());
		mAlarmListView.setAdapter(mAlarmListAdapter);
		mAlarmListView.setDoMoreWhenBottom(false);
		mAlarmListView.setOnRefreshListener(this);
		mAlarmListView.setOnMoreListener(this);
		mAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LogManager.d(TAG, "position=" + position);
				// The clicked position is one past the entry index: position 1 reads entry 0.
				AlarmEntity entity  = mAllAlarmInfoList.get(position-1);
				OSIAlarmInfo osiAlarmInfo = entity.getOSIAlarmInfo();
				/*
				 * Handled alarm isn't clickable
				 */
			
				if (!entity.isHandle()) {
					// An alarm with no GPS block, or with either coordinate exactly 0, gets the
					// mark popup; otherwise the grandparent fragment switches to the map.
					if (osiAlarmInfo.gpsInfo == null || (osiAlarmInfo.gpsInfo != null && (osiAlarmInfo.gpsInfo.latitude == 0.00 || osiAlarmInfo.gpsInfo.logitude == 0.00))) {
						popMarkWindow(entity, position-1);
					} else {
						((FragmentOptions)getParentFragment().getParentFragment()).switchToMap(entity);
					}
				}
			}
		});

		refreshHandleView();
		// Hides the progress bar after 5000 ms whether or not an answer arrived.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideAlarmDialog();
			}
		}, 5000);
		return v;
	}

	/**
	 * Sets dealType to DEALTYPE_DEAL on the first lab entry for which equals returns true; with no
	 * match, nothing changes.
	 */
	public void hanleAlarmAndSetAlarmList(OSIAlarmInfo mOsiAlarmInfo) {
		for (OSIAlarmInfo osiAlarmInfo : sAlarmInfosLab.getOsiAlarmInfoList()) {
			if (osiAlarmInfo.equals(mOsiAlarmInfo)) {
				osiAlarmInfo.dealType = WelvorixAPIs.DEALTYPE_DEAL;
				break;
			}
		}
	}
	
	/**
	 * Opens a dialog showing the plate, the formatted type and the alarm text, with a note field;
	 * confirm sends the deal request with the trimmed note and marks the entry at position
	 * handled.
	 */
	public void popMarkWindow(final AlarmEntity entity, final int position) {
		final RelativeLayout view = (RelativeLayout) getActivity()
				.getLayoutInflater().inflate(
						R.layout.map_layout_map_market_window, null);
		TextView dTv = (TextView) view.findViewById(R.id.pop_mark_device_content);
		dTv.setText(entity.getLicensePlate());
		TextView tTv = (TextView) view.findViewById(R.id.pop_mark_type_content);
		tTv.setText(new FormatAlarmTypeName(getActivity()).formatAlarmType(entity));
		TextView mDescTextView = (TextView) view.findViewById(R.id.pop_mark_type_content_desc);
		mDescTextView.setText(entity.getOSIAlarmInfo().alarmInfo);
		Button confirm = (Button) view.findViewById(R.id.map_mark_confirm);
		Button cancle = (Button) view.findViewById(R.id.map_mark_cancle);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(view).create();
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				EditText markEdit = (EditText) view.findViewById(R.id.pop_mark_content);
				String markInfo = markEdit.getText().toString().trim();
				List<String> alarmIdList = new ArrayList<String>();
				alarmIdList.add(entity.getOSIAlarmInfo().alarmId);
				int[] alarmTypeArray = new int[]{ entity.getOSIAlarmInfo().alarmType };
				List<String> devIdList = new ArrayList<String>();
				devIdList.add(entity.getOSIAlarmInfo().DeviceId);
				if (alarmIdList.size() > 0
						&& alarmTypeArray.length > 0
						&& devIdList.size() > 0) {
					// The request carries one alarm id, one type and one device id taken from the
					// same entry.
					myApp.getmAPIs().DealAlarm(myApp.getmAPIsHandle(), markInfo, alarmIdList.toArray(), 2, alarmTypeArray, devIdList.toArray());
					// Local state is updated at once, so the counters and list change before the
					// server answers.
					mAllAlarmInfoList.get(position).setHandle(true);
					hanleAlarmAndSetAlarmList(mAllAlarmInfoList.get(position).getOSIAlarmInfo());
					refreshHandleView();
					mAlarmListAdapter.notifyDataSetChanged();	
				}
				
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
	}
	
	/**
	 * Refresh for alarm handle
	 */
	public void refreshHandleView() {
		// Counts handled entries; for example, 10 entries with 3 handled set list_num to 7 and
		// cur_num to 3.
		int mCount = 0;
		for (AlarmEntity entity : mAllAlarmInfoList) {
			if (entity.isHandle()) {
				mCount++;
			}
		}
		allview.setText(mAllAlarmInfoList.size() - mCount + "");
		unhandleview.setText(mCount + "");
	}

	public void refreshAlarmList() {
		ArrayList<String> arr = new ArrayList<String>();
		LogManager.v(TAG, "____send message to query recent alarm info____");
		// Asks for recent alarms with a window of 259200, the number of seconds in three days; the
		// 30 matches the 30-entry cap applied when answers are parsed. Without APIs nothing is
		// sent.
		if (apis != null) {
			apis.QueryRecentAlarm(myApp.getmAPIsHandle(), 3*24*60*60, arr.toArray(),
					0, 0, 0, 30, 0);
		}
	}

	public void rebindAlarmList() {
		if (licenseMap == null || licenseMap.isEmpty()) {
			licenseMap = (HashMap<String, String>) mMainActivity
					.getCarLicence();
		}
		
		// Rebuilds the list from the lab, which receviceSessionInfo has just refilled.
		mAllAlarmInfoList = sAlarmInfosLab.getAlarmInfoListByType(type,licenseMap);
		
		// An empty result leaves the progress bar visible. The 5000 ms timer still hides the bar.
		mAlarmListAdapter.notifyDataSetChanged();
		if (mAllAlarmInfoList.size() != 0) {
			hideAlarmDialog();
		}
	}


	/**
	 * Show proces dialog
	 */
	public void showAlarmDialog() {
		mProgressBarRelativeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide proces dialog
	 */
	public void hideAlarmDialog() {
		mProgressBarRelativeLayout.setVisibility(View.GONE);
	}

	@Override
	public void receviceSessionInfo(int cmd, byte[] datas, int len) {
		// The payload is decoded with the platform default charset before being parsed as JSON.
		String command = new String(datas, 0, len);
		// operation result message
		if (cmd == WelvorixAPIs.CLTDA_MSG_OPERATION_RET) {
			try {
				JSONObject ret = new JSONObject(command);
				if (ret.has("key")) {
					String key = ret.getString("key");

					// The lab's list is cleared before parsing, so a reply without alarms leaves
					// it empty.
					if (key.contentEquals("queryofflinealm")) {
						
						sAlarmInfosLab.getOsiAlarmInfoList().clear();
						/**
						 * 判断响应值
						 */
						if (ret.has("response")) {
							JSONObject resp = ret.getJSONObject("response");
							LogManager
									.v(TAG,
											"[CLTDA_MSG_OPERATION_RET][queryofflinealm]resp ="
													+ resp);
							Log.e("JSONObject", "JSONObject value is "
									+ resp.toString());
							
							if(resp.has("d")){
								JSONArray data = resp.getJSONArray("d");
								for(int i=0; i < data.length(); i++)
								{
									// Null array slots are skipped.
									if(!data.isNull(i))
									{
										OSIAlarmInfo alarminfo = new OSIAlarmInfo();
										JSONObject alarm = data.getJSONObject(i);
										if (alarm.has("a")){
											alarminfo.alarmId = alarm.getString("a");
										}
										if (alarm.has("c")){
											alarminfo.cmdType = alarm.getInt("c");
										}
										if (alarm.has("d")) {
											alarminfo.DeviceId = alarm.getString("d");
										}
										if (alarm.has("i")) {
											alarminfo.alarmInfo = alarm.getString("i");
										}
										if (alarm.has("l")) {
											alarminfo.dealType = alarm.getInt("l");
										}
										if (alarm.has("t")) {
											alarminfo.timeInfo = alarm.getInt("t"); 
										}
										if (alarm.has("u")) {
											alarminfo.dealUsr = alarm.getString("u");
										}
										if (alarm.has("y")) {
											alarminfo.alarmType = alarm.getInt("y");
										}
										// When an alarm has both "i" and "f", the text from "f"
										// wins, since it is written last.
										if (alarm.has("f")) {
											alarminfo.alarmInfo = alarm.getString("f");
										}
										// An "s" key holding null skips the whole alarm; a missing
										// "s" keeps the alarm with no name.
										if (alarm.has("s")) {
											if (!alarm.isNull("s")) {
												JSONObject nameparam = alarm.getJSONObject("s");
												OSIAlarmInfo.OSIAlarmName alarmName = alarminfo.new OSIAlarmName();
												if (nameparam.has("n")) {
													alarmName.name = nameparam.getString("n");
												}
												if (nameparam.has("r")) {
													alarmName.shortname = nameparam.getString("r");
												}
												alarminfo.alarmName = alarmName;
											} else {
												continue;
											}
										}
										if (alarm.has("p") && !alarm.isNull("p")) {
											OSIGPSInfo gpsinfo = new OSIGPSInfo();
											JSONObject gpsparam = alarm.getJSONObject("p");
											if (gpsparam.has("c")) {
												gpsinfo.course = gpsparam.getInt("c");
											}
											if (gpsparam.has("h")) {
												gpsinfo.high = gpsparam.getInt("h");
											}
											if (gpsparam.has("j")) {
												// Coordinates arrive as strings. An empty or
												// non-numeric one reads as 0, an alarm without a
												// position.
												gpsinfo.logitude = gpsparam.optDouble("j", 0);
											}
											if (gpsparam.has("s")) {
												gpsinfo.speed = gpsparam.getInt("s");
											}
											if (gpsparam.has("t")) {
												gpsinfo.timeInfo = gpsparam.getInt("t");
											}
											if (gpsparam.has("v")) {
												gpsinfo.locationState = gpsparam.getInt("v");
											}
											if (gpsparam.has("w")) {
												gpsinfo.latitude = gpsparam.optDouble("w", 0);
											}
											alarminfo.gpsInfo = gpsinfo;
										}
										// Cap example: after 35 parsed alarms from an empty list,
										// it holds alarms 34 down to 5, because each one past 30
										// drops the last and goes in front.
										synchronized(OsiAlarmInfoList) {
											if (OsiAlarmInfoList.size() >= 30) {
												OsiAlarmInfoList.remove(OsiAlarmInfoList.size() -1);
											}
											OsiAlarmInfoList.add(0, alarminfo);
										}
									}
								}
								
								sAlarmInfosLab.setOsiAlarmInfoList( OsiAlarmInfoList );	
							}
						

						}
						
						// Posted even when the reply has no "response", so the view shows the
						// cleared list. A JSONException thrown part way skips this post while the
						// lab stays cleared.
						Message msg = mHandler.obtainMessage(UPDATE_DATA);
						mHandler.sendMessage(msg);

					}
					if (key.contentEquals("dealalarm")) {
						// The reply to a deal request hides the progress bar that
						// DeleteItemListener showed.
						mHandler.sendEmptyMessage(HIDEN_PROCESS_DIALOG);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	 public boolean onRefreshOrMore(AlarmInfoShowListView dynamicListView, boolean isRefresh) {
	      // Only pull-to-refresh acts; load-more is turned off in onCreateView and ignored here.
	      if(isRefresh){
	        refreshAlarmList();
	        mHandler.removeMessages(REFRESH_DATA);
	        // Rearms the 5 s fallback that ends the refresh indicator if no answer comes.
	        mHandler.sendEmptyMessageDelayed(REFRESH_DATA, 5000);
	      }
	      return false;
	 }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;

	}

	@Override
	public void onDestroyView() {

		hideAlarmDialog();
		// Drops pending update and fallback messages so they don't reach the list view after it is
		// destroyed.
		mHandler.removeMessages(UPDATE_DATA);
		mHandler.removeMessages(REFRESH_DATA);
		// apis is null if myApp had no APIs during onCreateView.
		if (apis != null) {
			apis.unregisterIOListener(this);
		}
		super.onDestroyView();
	}
	
	public class DeleteItemListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is read as a map holding the row index as an Integer under "position".
			HashMap<String,Object> obj =(HashMap<String, Object>) v.getTag();
			int position =(Integer) obj.get("position");
			mAllAlarmInfoList.get(position).setHandle(true);
			hanleAlarmAndSetAlarmList(mAllAlarmInfoList.get(position).getOSIAlarmInfo());
			mAlarmListAdapter.notifyDataSetChanged();
			refreshHandleView();
			
			List<String> alarmIdList = new ArrayList<String>();
			List<String> devIdList = new ArrayList<String>();
			alarmIdList.add(mAllAlarmInfoList.get(position).getOSIAlarmInfo().alarmId);
			devIdList.add(mAllAlarmInfoList.get(position).getOSIAlarmInfo().DeviceId);
			int[] alarmTypeArray = new int[]{ mAllAlarmInfoList.get(position).getOSIAlarmInfo().alarmType};
			showAlarmDialog();
			// Sent with the note "ignore"; the result is only logged.
			int result = myApp.getmAPIs().DealAlarm(myApp.getmAPIsHandle(), "ignore", alarmIdList.toArray(), 2, alarmTypeArray, devIdList.toArray());
			LogManager.v(TAG, "mark upload result=" + result);
			mHandler.removeMessages(REFRESH_DATA);
			// Ends the refresh indicator after 5 s unless an answer comes first.
			mHandler.sendEmptyMessageDelayed(REFRESH_DATA, 5000);
		}
		
	}
}
