/*
 * Replays a recorded vehicle GPS track on a Baidu map. The records arrive through newInstance, or
 * from the argument JSON when the fragment is recreated, and become mLatLngList, which drives the
 * blue overview line, the seek bar range and the replay. Pressing play starts a java.util.Timer
 * that calls playStep every speed milliseconds on a background thread; each tick extends an aqua
 * trail, moves a marker and posts label updates to mHandler on the main thread. The timer thread
 * and UI callbacks share index, trailOverlays and marker, and setProgress, playStep and stop are
 * synchronized on the fragment. track_state decides what the play button, speed spinner and seek
 * bar do.
 */
package com.symetia.ceibaii.qj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnetia.ceibaii.herocms.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentTrackBaidu2 extends Fragment implements View.OnClickListener{

	private TextureMapView bdMapView;
	private BaiduMap mBaiduMap;
	private Button mShowBtn;
	private Button mRemoveBtn;
	private Button mPlayBtn;
	private Button mStopBtn;
	private Button mCenterBtn;
	private SeekBar mSeekBar;
	private Spinner mSetPlaySpeedSpinner;
	private ArrayAdapter<String> mSpinnerAdapter;
	private TextView mSpeedTv;
	private TextView mTimeTv;
	/**
	 * setPointList appends one entry per record in order, and mHandler reads mRMGPSDataList at the
	 * same index that the replay uses here.
	 */
	private List<LatLng> mLatLngList = new ArrayList<LatLng>();
	private List<RMGPSData> mRMGPSDataList;
	private static final int Track_Color_Red = 0xAAFF0000;
	private static final int Track_Color_Blue = 0xFF0000FF;
	private static final int Track_Color_Aqua = 0xFF00FFFF;
	private static final int Track_Width = 15;
	/**
	 * overlayList holds the overview line added in onCreateView, which show and remove act on;
	 * trailOverlays holds the aqua replay segments, which stop or a backward seek clears.
	 */
	private ArrayList<OverlayOptions> overlayOptionList = new ArrayList<OverlayOptions>();
	private ArrayList<Overlay> overlayList = new ArrayList<Overlay>();
	private ArrayList<Overlay> trailOverlays = new ArrayList<Overlay>();
	/**
	 * Position in mLatLngList of the next point the timer draws to; it is also fed to the seek bar
	 * as its progress.
	 */
	private int index = 0;
	/**
	 * Timer period in milliseconds between replay steps; 1000 matches the x1 spinner entry.
	 */
	private int speed = 1000;
	private BitmapDescriptor icon = null;
	private Marker marker = null;
	private boolean isCenter = false;
	/**
	 * True until the first tick places the marker; stop sets it back so the next play starts over
	 * from point 0.
	 */
	private boolean isFirstPlay = true;
	private String vehicleName = "";
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * 0 means play has never been pressed; the three constants below are the other states.
	 */
	private int track_state = 0;
	private final int track_state_play = 1;
	private final int track_state_pause = 2;
	private final int track_state_stop = 3;
	
	/**
	 * Spinner labels; position 1 ("x1") is the default selection.
	 */
	private List<String> strList = new ArrayList<String>();
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int UPDATA_SPEED_TIME = 1;
	private static final int UPDATA_RECOVER_DATA = 2;

	/**
	 * The point list is stored in the arguments Bundle too, so a fragment that the system
	 * recreates has its track again.
	 */
	public static FragmentTrackBaidu2 newInstance(String vehicleName,
			List<RMGPSData> rMGPSData) {
		FragmentTrackBaidu2 fragmentTrackBaidu = new FragmentTrackBaidu2(); // 獲得
																		// 一個新的
																		// fragment
																		// 實例
		Bundle bundle = new Bundle();
		bundle.putString("VEHICLENAME", vehicleName);
		bundle.putString("POINTLIST", new Gson().toJson(rMGPSData));
		fragmentTrackBaidu.setArguments(bundle);
		// Filling the list directly means onCreate finds mRMGPSDataList set and skips parsing the
		// JSON copy.
		fragmentTrackBaidu.setPointList(rMGPSData);
		return fragmentTrackBaidu;
	}

	public void setPointList(List<RMGPSData> list) {
		 this.mRMGPSDataList = list;
		 
		 for(RMGPSData object : list){
			 LatLng latLng = new LatLng(object.getLatitude(), object.getLongitude());
			 mLatLngList.add(latLng);
		 }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strList.add("x1/2");
		strList.add("x1");
		strList.add("x2");
		strList.add("x4");

		if (getArguments() != null) {
			vehicleName = getArguments().getString("VEHICLENAME");
			// Only an instance built without setPointList, such as one recreated by the system,
			// parses the JSON stored by newInstance.
			if (mRMGPSDataList == null) {
				setPointList(new Gson().<List<RMGPSData>>fromJson(getArguments().getString("POINTLIST"),
						new TypeToken<List<RMGPSData>>(){}.getType()));
			}
		}
	}

	/**
	 * Drops consecutive duplicate records (by equals) from list in place and appends the kept
	 * points after the first to mLatLngList. Example: [A, A, B] becomes [A, B], and only B is
	 * appended.
	 */
	private void checkPoint(List<RMGPSData> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		RMGPSData prePoint = list.get(0);
		boolean isFirst = true;
		Iterator<RMGPSData> it = list.iterator();
		while (it.hasNext()) {
			RMGPSData temp = it.next();
			if (isFirst) {
				isFirst = false;
				continue;
			}
			if (prePoint.equals(temp)) {
				it.remove();
			} else {
				LatLng latLng = new LatLng(temp.getLatitude(), temp.getLongitude());
				mLatLngList.add(latLng);
			}
			prePoint = temp;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.track_playback_baidu,
				container, false);

		bdMapView = (TextureMapView) view.findViewById(R.id.bdTextureMapView);

		mPlayBtn = (Button) view.findViewById(R.id.play);
		mPlayBtn.setOnClickListener(this);

		mShowBtn = (Button) view.findViewById(R.id.show);
		mShowBtn.setOnClickListener(this);

		mStopBtn = (Button) view.findViewById(R.id.stop);
		mStopBtn.setOnClickListener(this);

		mRemoveBtn = (Button) view.findViewById(R.id.remove);
		mRemoveBtn.setOnClickListener(this);

		mCenterBtn = (Button) view.findViewById(R.id.isCenter);
		mCenterBtn.setOnClickListener(this);

		mSpeedTv = (TextView) view.findViewById(R.id.speed);
		mTimeTv = (TextView) view.findViewById(R.id.time);
		
		mSetPlaySpeedSpinner = (Spinner) view.findViewById(R.id.setting_play_speed);
		mSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.track_bd_spinner_item, strList);
		mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mSetPlaySpeedSpinner.setAdapter(mSpinnerAdapter);
		// Selecting without animation keeps the x1 default consistent with speed = 1000.
		mSetPlaySpeedSpinner.setSelection(1, false);//默认为x1档
		mSetPlaySpeedSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The label is split on "x", so "x2" gives ["", "2"], and element 1
						// chooses the period: "2" gives 500 ms per step.
						String doubleSpeed = ((String) mSetPlaySpeedSpinner.getSelectedItem())
								.split("x")[1];
						if (doubleSpeed.equals("1/2")) {
							speed = 2000;
						} else if (doubleSpeed.equals("1")) {
							speed = 1000;
						} else if (doubleSpeed.equals("2")) {
							speed = 500;
						} else if (doubleSpeed.equals("4")) {
							speed = 250;
						}
						// A TimerTask cannot be scheduled again and a running schedule's period
						// cannot be changed, so a fresh timer is built; it is only started while
						// playing.
						resetTimer();
						if(track_state == track_state_play){
							timer.schedule(timerTask, 0, speed);
						}
						
						Log.e("qinjie", "onItemSelected");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
		// With the maximum at size - 1, every seek bar value is a valid point index.
		mSeekBar.setMax(mLatLngList.size()-1);
		
		mBaiduMap = bdMapView.getMap();

		// The overview line needs at least two points; the camera is fitted to the points whenever
		// there are any.
		if (mLatLngList != null && mLatLngList.size() > 1) {
			overlayOptionList.add(new PolylineOptions().width(Track_Width)
					.color(Track_Color_Blue).points(mLatLngList));
		}

		// The overlays are kept so show and remove can act on the overview line later.
		for (OverlayOptions option : overlayOptionList) {
			overlayList.add(mBaiduMap.addOverlay(option));
		}
		if (mLatLngList.size() > 0) {
			// The camera is fitted to the bounds of all points so the whole route is visible at
			// once.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (LatLng latlng : mLatLngList) {
				builder.include(latlng);
			}
			//用MapStatusUpdateFactory的newLatLngBounds方法来构造要设置的状态
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

		} else {
			return view;
		}

		return view;
	}

	/**
	 * Cancels any current timer and builds a new Timer and task without scheduling them; callers
	 * schedule when needed. Once this has run, timer and timerTask are never null.
	 */
	public void resetTimer() {
		if (timer != null) {
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;

		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				playStep();
			}
		};
	}

	/**
	 * Rebuilds the aqua trail after a seek. Moving backwards (progress <= index) clears the trail
	 * and redraws it from point 0. Moving forwards only appends the segment from index to
	 * progress. Point lists of two or fewer entries are not drawn. Back at the start, the next
	 * tick draws the first segment, as after the first tick of play.
	 */
	private synchronized void setProgress(int progress) {
		if(track_state == track_state_play){
			List<LatLng> list = null;
			if(progress == mLatLngList.size()){
				list = mLatLngList.subList(index, mLatLngList.size());
				index = mLatLngList.size() - 1;
				OverlayOptions s = new PolylineOptions().width(Track_Width)
						.color(Track_Color_Aqua).points(list);
				trailOverlays.add(mBaiduMap.addOverlay(s));
			}
			if (progress == 0) {
				index = 0;
				for (int j = 0; j < trailOverlays.size(); j++) {
					trailOverlays.get(j).remove();
				}
				trailOverlays.clear();
			}
			// Example: with index 7, seeking to 4 clears the trail, redraws points 0..4 and sets
			// index to 4. With index 3, seeking to 7 adds points 3..7 as one line and sets index
			// to 7.
			if(progress <= index){
				for (int j = 0; j < trailOverlays.size(); j++) {
					trailOverlays.get(j).remove();
				}
				trailOverlays.clear();
				list = mLatLngList.subList(0,progress + 1);
			}else if(progress > index){
				list = mLatLngList.subList(index, progress + 1);
			}
			if(list != null && list.size() > 2){
				OverlayOptions s = new PolylineOptions().width(Track_Width)
						.color(Track_Color_Aqua).points(list);
				trailOverlays.add(mBaiduMap.addOverlay(s));
			}
			index = progress == 0 ? Math.min(1, mLatLngList.size() - 1) : progress;
		}
	}

	/**
	 * Builds the marker view from a layout showing vehicleName and the online icon; playStep
	 * renders it into a bitmap. It needs an attached activity.
	 */
	private View getBitView() {

		LayoutInflater factory = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bitView = factory.inflate(
				R.layout.map_marker_icon, null);
		TextView markerNameTv = (TextView) bitView
				.findViewById(R.id.map_marker_txt);
		ImageView markerImg = (ImageView) bitView
				.findViewById(R.id.map_marker_img);

		markerNameTv.setText(vehicleName);
		markerImg.setBackgroundResource(R.drawable.map_online_180);
		return bitView;
	}

	/**
	 * Runs on the Timer thread, not the UI thread. The first tick only places the marker at point
	 * 0 and sets index to 1 (0 for a one-point track, which has nothing more to replay; an empty
	 * track has no point and nothing is replayed). Each later tick draws the segment (index-1,
	 * index), moves the marker there, and stops after the last point.
	 */
	private synchronized void playStep() {
		if (isFirstPlay && !mLatLngList.isEmpty()) {

			icon = BitmapDescriptorFactory.fromView(getBitView());
			OverlayOptions markerOptions = new MarkerOptions().position(mLatLngList.get(0))
					.icon(icon);
			marker = (Marker) (mBaiduMap.addOverlay(markerOptions));

			index = Math.min(1, mLatLngList.size() - 1);
			// Speed and time labels are set through mHandler because view updates must happen on
			// the main thread. The message carries the marker's point.
			mHandler.obtainMessage(UPDATA_SPEED_TIME, 0, 0).sendToTarget();
			isFirstPlay = false;
		} else if(track_state == track_state_play && index > 0){
			// Each tick draws only the single segment from the previous point to the current one.
			ArrayList<LatLng> Latlngs = new ArrayList<LatLng>();
			Latlngs.add(mLatLngList.get(index - 1));
			Latlngs.add(mLatLngList.get(index));
			OverlayOptions s = new PolylineOptions().width(Track_Width)
					.color(Track_Color_Aqua).points(Latlngs);
			trailOverlays.add(mBaiduMap.addOverlay(s));

			if (isCenter) {
				SetMapCenter(Latlngs.get(1));
			}
			marker.setPosition(Latlngs.get(1));

			mHandler.obtainMessage(UPDATA_SPEED_TIME, index, 0).sendToTarget();
			// The seek bar listener only applies a position on touch release, so this programmatic
			// progress does not trigger a seek.
			mSeekBar.setProgress(index);

			// Example: with 5 points, the tick at index 4 draws segment 3 to 4 and then stops;
			// stop resets the marker, trail and index.
			if (index == mLatLngList.size() - 1) {
				stop();
				return;
			} else {
				index++;
			}
		}
	}
	
	/**
	 * Only the target is set, so the map pans to the point and keeps its current zoom.
	 */
	private void SetMapCenter(LatLng latLng){
		if(latLng != null){
			//设置地图中心点
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(latLng);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}

	/**
	 * Acts on the overview line only, not on the trail or the marker; the overlays stay in
	 * overlayList.
	 */
	private void remove() {
		if (overlayList == null || overlayList.isEmpty()) {
			return;
		}
		for (Overlay overlay : overlayList) {
			overlay.remove();
		}
	}

	/**
	 * Hides or shows the overview line without removing it, leaving the replay trail untouched.
	 */
	private void show(boolean isShow) {
		if (overlayList == null || overlayList.isEmpty()) {
			return;
		}
		for (Overlay overlay : overlayList) {
			overlay.setVisible(isShow);
		}
	}

	/**
	 * The new period applies the next time the timer is scheduled, because schedule reads speed at
	 * that moment.
	 */
	public void setpSpeed(int nSpeed) {
		speed = nSpeed;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * view updates from the timer thread go through it.
	 */
	private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATA_SPEED_TIME:
            	// arg1 is a point index, so the speed and time come from the record at that
            	// position.
            	mSpeedTv.setText(String.valueOf(mRMGPSDataList.get(msg.arg1).getSpeed()));
        		mTimeTv.setText(String.valueOf(mRMGPSDataList.get(msg.arg1).getTime()));
                break;
            case UPDATA_RECOVER_DATA:
            	initBtnValue();
                break;
            }
        }
    };
    
    /**
     * Can run on the timer thread from playStep, so button and label resets are posted as
     * UPDATA_RECOVER_DATA and not done here.
     */
    private synchronized void stop(){
		resetTimer();
		mHandler.sendEmptyMessage(UPDATA_RECOVER_DATA);
		mSeekBar.setProgress(0);
		index = 0;
		// Returns to the x1 period, matching the spinner reset in initBtnValue.
		speed = 1000;
		icon = null;
		if (marker != null) {
			marker.remove();
		}
		marker = null;
		
		if(!trailOverlays.isEmpty()){
			for(Overlay option : trailOverlays){
				option.remove();
			}
		}
		isCenter = false;
		trailOverlays.clear();
		isFirstPlay = true;
		// The state is set last; when the posted reset changes the spinner, its listener sees stop
		// and does not reschedule.
		track_state = track_state_stop;
    }
    
    private void initBtnValue(){
    	mPlayBtn.setText(getString(R.string.track_bd_play));
		mCenterBtn.setText(getString(R.string.track_bd_center));
		// If this changes the selection, the spinner listener runs and resets the timer, which
		// stays idle because the state is already stop.
		mSetPlaySpeedSpinner.setSelection(1);
		mSpeedTv.setText("");
		mTimeTv.setText("");
    }

	@Override
	public void onPause() {
		super.onPause();
		bdMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		bdMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The replay timer must not outlive the page, nor the map view's resources.
		if (timer != null) {
			timer.cancel();
		}
		bdMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Play starts or resumes from state 0, pause or stop, and pauses while playing. Pausing
		// keeps index, marker and trail, and isFirstPlay stays false, so the next play continues
		// from where it stopped.
		case R.id.play:
			switch(track_state){
			case 0:
			case track_state_pause:
			case track_state_stop:
				track_state = track_state_play;
				resetTimer();
				timer.schedule(timerTask, 0, speed);
				((Button)v).setText(getString(R.string.track_bd_pause));
				break;
			case track_state_play:
				track_state = track_state_pause;
				resetTimer();
				((Button)v).setText(getString(R.string.track_bd_play));
				break;
			}
			break;
		case R.id.stop:
			stop();
			break;
		case R.id.isCenter:
			if (!isCenter) {
				isCenter = true;
				mCenterBtn.setText(getString(R.string.track_bd_notcenter));
			} else {
				isCenter = false;
				mCenterBtn.setText(getString(R.string.track_bd_center));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Records the dragged position only while playing and applies it through setProgress when the
	 * touch is released, so intermediate values do not redraw the trail.
	 */
	private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener {
		private int progress=0;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(track_state == track_state_play){
				this.progress = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(track_state == track_state_play){
				this.progress = seekBar.getProgress();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(track_state == track_state_play){
				setProgress(this.progress);
			}
		}
	}

}
