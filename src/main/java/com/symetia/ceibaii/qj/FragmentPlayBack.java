/*
 * Searches one vehicle's DVR for the recordings of a typed day and lists them. On a tap it
 * downloads the chosen recording into the cache directory and opens RealPlaybackActivity on the
 * file. Search and download share mTask, so only one of them runs at a time: a start is refused
 * while mTask is set, and each task clears it in onPostExecute. The link on the shared
 * BaseBiz.mDvrNet is opened by the first search that connects, marked by isConnected and closed in
 * onDestroy. onCreate switches the application's item option to playback, and onDestroy puts back
 * the one it saved.
 */
package com.symetia.ceibaii.qj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.RealPlaybackActivity;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.TextUtils;
import com.symetia.videoview.biz.BaseBiz;
import com.welvorix.common.OSIDeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Remote playback: the recordings a vehicle's DVR holds for a day, one of them played in
 * RealPlaybackActivity. Without arguments it asks for a vehicle in the tree (item option 4), whose
 * branch in MainActivity opens it again with DEVICEID, SERVERIP, RPORT and VPORT.
 */
public class FragmentPlayBack extends Fragment {
	private static final String TAG = "FragmentPlayBack";

	private CeibaiiApplication myApp;
	/**
	 * Item option in force before this fragment, put back by onDestroy.
	 */
	private int mItemOptions;
	/**
	 * Null when no DEVICEID argument came; then search does nothing.
	 */
	private String mDeviceId;
	/**
	 * Set on the background thread once GetDeviceHandle reports errorcode 0; later searches skip
	 * the connect step.
	 */
	private boolean isConnected = false;

	private TextView mVehicleTv;
	private EditText mDateEt;
	private View mLoadingView;
	private ListView mListView;
	/**
	 * mListData and mRecords are parallel: index i is the row shown and the raw DVR record behind
	 * it, and onPostExecute rebuilds both together.
	 */
	private List<RealbackListItembean> mListData = new ArrayList<RealbackListItembean>();
	private List<Map<String, Object>> mRecords = new ArrayList<Map<String, Object>>();
	private RealbackListAdapter mAdapter;
	/**
	 * The one search or download in flight, null when idle.
	 */
	private AsyncTask<String, Void, Integer> mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = CeibaiiApplication.newInstance();
		// 车辆树点击车辆时进入回放分支，离开时恢复原来的选项
		mItemOptions = myApp.getCurrentItemOptions();
		myApp.setCurrentItemOptions(Constant.ITEMOPTIONS_PLAYBACK);
		// Arguments can be absent, which leaves mDeviceId null.
		if (getArguments() != null) {
			mDeviceId = getArguments().getString("DEVICEID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_playback, container, false);
		mVehicleTv = (TextView) v.findViewById(R.id.playback_vehicle);
		mDateEt = (EditText) v.findViewById(R.id.playback_date);
		mLoadingView = v.findViewById(R.id.playback_progressBar);
		mListView = (ListView) v.findViewById(R.id.playback_list);
		mDateEt.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

		v.findViewById(R.id.imag_realback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commitAllowingStateLoss keeps a tap that lands after the state is saved from
				// throwing IllegalStateException.
				getFragmentManager().beginTransaction()
						.replace(R.id.realback_container, new FragmentOptionRealBackList()).commitAllowingStateLoss();
			}
		});
		v.findViewById(R.id.playback_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		mAdapter = new RealbackListAdapter(getActivity(), mListData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while a search or download runs.
				if (mTask == null) {
					mTask = new DownloadAsyncTask(mRecords.get(position), mListData.get(position).getPath());
					mTask.execute();
				}
			}
		});

		// The post makes toggleMenu run on a later pass of the UI loop, after onCreateView has
		// returned.
		if (mDeviceId == null) {
			// 没有车辆时打开车辆树选择
			v.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).toggleMenu(mVehicleTv);
					}
				}
			});
		} else {
			OSIDeviceInfo info = ((MainActivity) getActivity()).getOSIDeviceInfo(mDeviceId);
			// Shows the plate when the device is known, else the raw id.
			mVehicleTv.setText(info != null ? info.carLicence : mDeviceId);
			search();
		}
		return v;
	}

	private void search() {
		// A search is a no-op when there is no vehicle or a task is already running.
		if (mDeviceId != null && mTask == null) {
			mTask = new SearchAsyncTask();
			mTask.execute(mDateEt.getText().toString().trim());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			// cancel(true) may interrupt the background work, and AsyncTask then skips
			// onPostExecute, so no toast or list update reaches a destroyed fragment.
			mTask.cancel(true);
		}
		if (isConnected) {
			BaseBiz.mDvrNet.CloseDeviceHandle();
		}
		// Restored only while the option is still playback, so a change made elsewhere in the
		// meantime is kept.
		if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_PLAYBACK && mItemOptions != Constant.ITEMOPTIONS_PLAYBACK) {
			myApp.setCurrentItemOptions(mItemOptions);
		}
	}

	/**
	 * Connects to the DVR (once) and searches the day's recordings: 0 found, 1 none, 2 the DVR
	 * cannot be reached.
	 */
	private class SearchAsyncTask extends AsyncTask<String, Void, Integer> {
		private OSIDeviceInfo info;
		private List<Map<String, Object>> records;

		@Override
		protected void onPreExecute() {
			mLoadingView.setVisibility(View.VISIBLE);
			// Looked up here on the UI thread, since it goes through getActivity().
			info = ((MainActivity) getActivity()).getOSIDeviceInfo(mDeviceId);
		}

		@Override
		protected Integer doInBackground(String... params) {
			if (!isConnected) {
				if (info == null) {
					// An unknown device gives 2, the same code as a failed connection.
					return 2;
				}
				Bundle args = getArguments();
				LoginUserEntity user = myApp.getmLoginUserEntity();
				// SERVERIP serves as both the register and the transmit address; the ports arrive
				// as strings and are parsed here.
				Map<String, Object> map = BaseBiz.mDvrNet.GetDeviceHandle(args.getString("SERVERIP"),
						Integer.valueOf(args.getString("RPORT")), args.getString("SERVERIP"),
						Integer.valueOf(args.getString("VPORT")), Integer.valueOf(info.linkType), mDeviceId,
						user.getUserName(), user.getPassword());
				LogManager.d(TAG, mDeviceId + " errorcode=" + map.get("errorcode"));
				if ((Integer) map.get("errorcode") != 0) {
					return 2;
				}
				isConnected = true;
			}
			records = BaseBiz.mDvrNet.SearchRecord(params[0]);
			if (records == null) {
				return 2;
			}
			// A null list means the search itself failed (2); an empty one means no recordings
			// that day (1).
			return records.isEmpty() ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so the next search or download can start.
			mTask = null;
			mLoadingView.setVisibility(View.GONE);
			// Cleared on every outcome, so a failed search leaves an empty list.
			mListData.clear();
			mRecords.clear();
			if (result == 2) {
				TextUtils.showToast(getActivity(), getString(R.string.playback_connect_failed));
			} else if (result == 1) {
				TextUtils.showToast(getActivity(), getString(R.string.playback_no_record));
			} else {
				for (int i = 0; i < records.size(); i++) {
					Map<String, Object> record = records.get(i);
					int channel = (Integer) record.get("channel");
					String start = (String) record.get("start");
					String end = (String) record.get("end");
					// 文件名与本地录像相同：yyyyMMddHHmmss + 从0开始的两位通道号
					String name = start.replaceAll("[^0-9]", "") + String.format("%02d", channel - 1) + ".264";
					String info = String.format("%s:%s %s:%d", getString(R.string.realplay_filelist_time), start,
							getString(R.string.realplay_filelist_chanel), channel);
					// substring(11) drops the first 11 characters, which for a time of the form
					// yyyy-MM-dd HH:mm:ss leaves HH:mm:ss.
					String size = start.substring(11) + "-" + end.substring(11);
					// The row gets the time span, the time and channel text, and the file name.
					// The name is start's digits plus the zero-based channel in two digits, so
					// channel 3 gives 02 before .264. The last field is the index i into mRecords.
					mListData.add(new RealbackListItembean(size, info, name, i));
					mRecords.add(record);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the chosen recording from the DVR into the cache and plays it.
	 */
	private class DownloadAsyncTask extends AsyncTask<String, Void, Integer> {
		private Map<String, Object> record;
		private String path;

		DownloadAsyncTask(Map<String, Object> record, String name) {
			this.record = record;
			// The file goes under the cache directory's playback folder, named as the list row.
			this.path = new File(getActivity().getCacheDir(), "playback/" + name).getPath();
		}

		@Override
		protected void onPreExecute() {
			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			return BaseBiz.mDvrNet.DownloadRecord((Integer) record.get("channel"), (String) record.get("start"),
					(String) record.get("end"), path);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mTask = null;
			mLoadingView.setVisibility(View.GONE);
			// DownloadRecord reports success only as 0; any other code shows the same toast as a
			// failed connection.
			if (result != 0) {
				TextUtils.showToast(getActivity(), getString(R.string.playback_connect_failed));
				return;
			}
			Intent intent = new Intent(getActivity(), RealPlaybackActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		}
	}
}
