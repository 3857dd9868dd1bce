/*
 * Replays a vehicle's GPS track on a Baidu map. The points arrive through newInstance or, after
 * recreation, as JSON in the arguments; checkPoint drops consecutive duplicates and builds
 * mLatLngList, which onCreateView draws as a blue line and fits the map around. The play button
 * starts a Timer whose ticks call playStep on the timer thread. The first tick places a marker;
 * later ticks add an aqua segment, move the marker and post that point's speed and time to
 * mHandler for the main thread. Dragging the seek bar redraws the played trail through
 * setProgress, and stop, or reaching the last point, cancels the timer and resets the track and
 * controls.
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

public class FragmentTrackBaidu extends Fragment implements View.OnClickListener{
	// 地图
	private TextureMapView bdMapView;
	
	private Button mPlayBtn;		// 播放按钮
	private Button mShowBtn;		// 显示轨迹
	private Button mStopBtn;		// 停止播放
	private Button mRemoveBtn;		// 移除轨迹
	private Button mCenterBtn;		// 是否居中
	
	private Spinner mSetPlaySpeedSpinner;	// 倍数速度
	private ArrayAdapter<String> mSpinnerAdapter;
	
	private SeekBar mSeekBar;		// 播放条
	private TextView mSpeedTv;		// 速度
	private TextView mTimeTv;		// 时间
	
	private BaiduMap mBaiduMap;
	
	/**
	 * Built by checkPoint with one LatLng per kept GPS entry in the same order, so a position here
	 * matches the same position in mRMGPSDataList.
	 */
	private List<LatLng> mLatLngList = new ArrayList<LatLng>();		// 画线数据
	private List<RMGPSData> mRMGPSDataList;		// gps数据
	
	/**
	 * The full blue route: its options and the overlays the map returned for them.
	 */
	private ArrayList<OverlayOptions> overlayOptionList = new ArrayList<OverlayOptions>();
	private ArrayList<Overlay> overlayList = new ArrayList<Overlay>();
	
	/**
	 * Aqua segments drawn during playback or seeking; initTrackData and backward seeks remove them
	 * from the map.
	 */
	private ArrayList<Overlay> trailOverlays = new ArrayList<Overlay>();
	
	// 定时器
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Copy of mLatLngList that playback walks. It is filled on the first tick and cleared by
	 * initTrackData.
	 */
	private ArrayList<LatLng> trackPointList = new ArrayList<LatLng>();
	
	// 轨迹index
	private int index = 0; 
	
	// 轨迹marker icon
	private BitmapDescriptor icon = null;
	
	// marker
	private Marker marker = null; 
	
	// 播放速度mS
	private int speed = 1000;
	
	// 轨迹线条宽度
	private final static int Track_Width = 15;
	
	// 轨迹线条颜色
	private final static int Track_Color_Red = 0xAAFF0000;
	/**
	 * Colour of the full route.
	 */
	private final static int Track_Color_Blue = 0xFF0000FF;
	/**
	 * Colour of the part already played.
	 */
	private final static int Track_Color_Aqua = 0xFF00FFFF;
	
	/**
	 * When true, playStep pans the map to each new marker position.
	 */
	private boolean isCenter = false;
	
	/**
	 * True until the first tick after a reset sets up the marker and trackPointList.
	 */
	private boolean isInit = true;
	/**
	 * While true, ticks still fire but playStep and the seek bar change nothing.
	 */
	private boolean isPause = false;
	
	private String vehicleName = "";
	
	/**
	 * Labels for the speed spinner; the part after "x" picks the tick period in onItemSelected.
	 */
	private List<String> strList = new ArrayList<String>();
	
	/**
	 * Message codes for mHandler, sent from the timer thread so that views are updated on the main
	 * thread.
	 */
	private final static int UPDATA_SPEED_TIME = 1;
	private final static int UPDATA_RECOVER_DATA = 2;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			// UPDATA_RECOVER_DATA resets the controls on the main thread, because stop() can run on
			// the timer thread.
			case UPDATA_RECOVER_DATA:
				initBtnValue();
				break;
			case UPDATA_SPEED_TIME:
				// This runs on the main thread for timer-driven updates and reads the GPS entry of
				// the marker's point, which the message carries.
				mSpeedTv.setText(String.valueOf(mRMGPSDataList.get(msg.arg1).getSpeed()));
				mTimeTv.setText(String.valueOf(mRMGPSDataList.get(msg.arg1).getTime()));
			default: break;
			}
		}
	};
	
	public FragmentTrackBaidu()
	{
		
	}
	
	/**
	 * The points are kept in the arguments too, so a fragment that the system recreates has its
	 * track again.
	 */
	public static FragmentTrackBaidu newInstance(String vehicleName, List<RMGPSData> pointList)
	{
		// Because setPointList is also called directly, onCreate finds mRMGPSDataList set and
		// skips parsing the JSON; only a fragment rebuilt through the empty constructor reads the
		// points back from the arguments.
		FragmentTrackBaidu fragmentTrackBaidu = new FragmentTrackBaidu();
		Bundle bundle = new Bundle();
		bundle.putString("VEHICLENAME", vehicleName);
		bundle.putString("POINTLIST", new Gson().toJson(pointList));
		fragmentTrackBaidu.setArguments(bundle);
		fragmentTrackBaidu.setPointList(pointList);
		return fragmentTrackBaidu;
	}
	
	/**
	 * Filters the given list in place, so the caller's list loses its duplicate entries too, and
	 * appends the kept points to mLatLngList.
	 */
	public void setPointList(List<RMGPSData> list)
	{
		checkPoint(list);
		mRMGPSDataList = list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		strList.add("x1/2");
		strList.add("x1");
		strList.add("x2");
		strList.add("x4");
		// The point list is rebuilt from JSON only when no list was set directly.
		if (getArguments() != null)
		{
			vehicleName = getArguments().getString("VEHICLENAME");
			if (mRMGPSDataList == null)
			{
				setPointList(new Gson().<List<RMGPSData>>fromJson(getArguments().getString("POINTLIST"),
						new TypeToken<List<RMGPSData>>(){}.getType()));
			}
		}
	}
	
	/** 
	 * @Title: checkPoint
	 * @Description: 过滤重复坐标
	 */
	private void checkPoint(List<RMGPSData> list)
	{
		// Null or empty input leaves mLatLngList empty, and the route, marker and trail are then
		// never drawn.
		if (list == null || list.isEmpty())
			return;
		// Each point is compared with the one before it, using RMGPSData.equals, and only runs of
		// equal points are dropped. The first point is always kept.
		RMGPSData prePoint = list.get(0);
		boolean isFirst = true;
		Iterator<RMGPSData> it = list.iterator();
		while (it.hasNext()) 
		{
			RMGPSData temp = it.next();
			if (isFirst)
			{
				isFirst = false;
				mLatLngList.add(new LatLng(temp.getLatitude(), temp.getLongitude()));
				continue;
			}
			
			// Duplicates are decided by RMGPSData.equals, not by comparing coordinates here.
			if (prePoint.equals(temp))
			{
				it.remove();
			}
			else 
			{
				LatLng latLng = new LatLng(temp.getLatitude(), temp.getLongitude());
				mLatLngList.add(latLng);
			}
			
			// After a removal prePoint still becomes temp, which equals the previous point, so a
			// whole run of duplicates collapses to one.
			prePoint = temp;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.track_playback_baidu, container, false);
		
		bdMapView = (TextureMapView)view.findViewById(R.id.bdTextureMapView);
		
		mPlayBtn = (Button)view.findViewById(R.id.play);
		mPlayBtn.setOnClickListener(this);
		
		mShowBtn = (Button)view.findViewById(R.id.show);
		mShowBtn.setOnClickListener(this);
		
		mStopBtn = (Button)view.findViewById(R.id.stop);
		mStopBtn.setOnClickListener(this);
		
		mRemoveBtn = (Button)view.findViewById(R.id.remove);
		mRemoveBtn.setOnClickListener(this);
		
		mCenterBtn = (Button)view.findViewById(R.id.isCenter);
		mCenterBtn.setOnClickListener(this);
		
		mSpeedTv = (TextView)view.findViewById(R.id.speed);
		mTimeTv = (TextView)view.findViewById(R.id.time);
		
		mSetPlaySpeedSpinner = (Spinner)view.findViewById(R.id.setting_play_speed);
		mSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.track_bd_spinner_item, strList);
		mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		
		mSetPlaySpeedSpinner.setAdapter(mSpinnerAdapter);
		// Index 1 is "x1", which matches the default period of 1000 ms.
		mSetPlaySpeedSpinner.setSelection(1, false);
		mSetPlaySpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				String  doubleSpeed =(String) mSetPlaySpeedSpinner.getSelectedItem();

				// For "x1/2", split gives an empty string and "1/2", which maps to 2000 ms per
				// tick; "x4" maps to 250 ms. speed is the period in milliseconds between steps.
				doubleSpeed = doubleSpeed.split("x")[1];
				if (doubleSpeed.equals("1/2"))
					speed = 2000;
				else if (doubleSpeed.equals("1"))
					speed = 1000;
				else if (doubleSpeed.equals("2"))
					speed = 500;
				else if (doubleSpeed.equals("4"))
					speed = 250;
				
				// Selecting a speed restarts a running timer; before play and after stop there is
				// none, and the next play starts it.
				if (timer != null)
					resetTimer();
				
				Log.e("qinjie", "onItemSelected");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
		// Sets the maximum to two less than the point count, so a route of 5 points gives a bar
		// from 0 to 3.
		mSeekBar.setMax(mLatLngList.size() - 2);
		
		mBaiduMap = bdMapView.getMap();
		
		if (mLatLngList != null && mLatLngList.size() > 0)
		{
			overlayOptionList.add(new PolylineOptions().width(Track_Width).color(Track_Color_Blue).points(mLatLngList));
		}
		
		for (OverlayOptions option : overlayOptionList)
		{
			overlayList.add(mBaiduMap.addOverlay(option));
		}
		
		// With a route drawn, the map is zoomed and moved so the bounds of every point fit in
		// view.
		if (overlayList.size() > 0)
		{
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latlng : mLatLngList)
			{
				builder.include(latlng);
			}
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
			return view;
		}
		else 
			return view;
		
	}
	
	/**
	 * Replaces any running timer with a new one that runs playStep at once and then every speed
	 * milliseconds. Play calls it on the first tap after a reset, and the spinner calls it while a
	 * timer runs.
	 */
	public void resetTimer()
	{
		if (timer != null)
		{
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
		timer = new Timer();
		timerTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				playStep();
			}
		};
		// playStep runs on the Timer thread, not the main thread.
		timer.schedule(timerTask, 0, speed);
	}
	
	/** 
	 * @Title: setProgress
	 * @Description: 设置进度调的值
	 * @param progress    进度条的值
	 */
	private synchronized void setProgress(int progress)
	{
		// A paused track ignores seeking.
		if (isPause)
		{
			return;
		}
		
		// Progress at or past the end only moves index to the last segment and draws nothing.
		if (progress >= trackPointList.size())
		{
			// For 10 points, progress 12 leaves index at 8 and draws no segment.
			index = trackPointList.size() - 2;
			return ;
		}
		
		List<LatLng> list = null;
		// Seeking back, or to the current point, clears every trail segment and redraws from the
		// start up to progress; seeking forward only adds the part from index to progress.
		if (progress <= index)
		{
			for (int j = 0; j < trailOverlays.size(); j++)
			{
				trailOverlays.get(j).remove();
			}
			trailOverlays.clear();
			
			list = trackPointList.subList(0, progress + 1);
		}
		else 
		{
			if (progress > index)
				list = trackPointList.subList(index, progress + 1);
		}
		
		// The sublist needs more than two points to be drawn. For example, index 3 and progress 7
		// give subList(3, 8), five points, while a jump of one point gives two points and draws
		// nothing.
		if (list != null && list.size() > 2)
		{
			OverlayOptions s = new PolylineOptions().width(Track_Width).color(Track_Color_Aqua).points(list);
			trailOverlays.add(mBaiduMap.addOverlay(s));
		}
		
		// The marker does not move here; the next tick draws from this new index.
		index = progress;
	}
	
	// 返回marker 的图标
	private View getBitView() {
		// Inflates the marker layout with the vehicle name; playStep converts this view into the
		// marker icon bitmap.
		View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.map_marker_icon, null);
		TextView markerNameTv = (TextView) view.findViewById(R.id.map_marker_txt);
		ImageView markerImg = (ImageView) view.findViewById(R.id.map_marker_img);
		
		markerNameTv.setText(vehicleName);
		markerImg.setBackgroundResource(R.drawable.map_online_180);
		return view;
	}
	
	/**
	 * Runs on the timer thread. It is synchronized with setProgress, stop and initTrackData on the
	 * fragment, so a tick cannot interleave with a seek or a reset.
	 */
	private synchronized void playStep()
	{
		// The first tick copies the route and places the marker at the first point. The marker
		// moves only on later ticks, while a next point is left; an empty route draws nothing.
		if (isInit && !mLatLngList.isEmpty())
		{
			trackPointList.addAll(mLatLngList);
			
			icon = BitmapDescriptorFactory.fromView(getBitView());

			OverlayOptions markerOptions = new MarkerOptions().position(trackPointList.get(0)).icon(icon);
			marker = (Marker) mBaiduMap.addOverlay(markerOptions);
			
			// arg1 0 shows the speed and time of the first GPS entry.
			mHandler.obtainMessage(UPDATA_SPEED_TIME, 0, 0).sendToTarget();
			
			isInit = false;
		}
		else 
		{
			// The guard stops a tick on the last point from reading past the end of the list.
			if (!isPause && index + 1 < trackPointList.size())
			{
				ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
				latlngs.add(trackPointList.get(index));
				latlngs.add(trackPointList.get(index + 1));
				
				OverlayOptions s = new PolylineOptions().width(Track_Width).color(Track_Color_Aqua).points(latlngs);
				trailOverlays.add(mBaiduMap.addOverlay(s));
				
				if (isCenter)
				{
					SetMapCenter(latlngs.get(1));
				}
				
				marker.setPosition(latlngs.get(1));
				
				// arg1 is the new marker point's position, which indexes mRMGPSDataList because
				// both lists keep the same order.
				mHandler.obtainMessage(UPDATA_SPEED_TIME, index + 1, 0).sendToTarget();
				
				index ++;
				mSeekBar.setProgress(index);
				mSeekBar.postInvalidate();
				
				// 停止播放
				if (index == (trackPointList.size() - 1) || index == 0)
				{
					stop();
				}
			}
		}
	}
	
	/** 
	 * @Title: SetMapCenter
	 * @Description: 设置以什么为中心
	 * @param latLng
	 */
	private void SetMapCenter(LatLng latLng)
	{
		if (latLng == null)
			return ;
		
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(latLng);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	}
	
	private void pause(boolean bPause)
	{
		isPause = bPause;
	}
	
	/**
	 * Takes the blue route off the map; overlayList still holds the references afterwards.
	 */
	private void remove()
	{
		if (overlayList == null || overlayList.isEmpty())
			return;
		
		for (Overlay overlay : overlayList)
		{
			overlay.remove();
		}
	}
	
	private void show(boolean isShow)
	{
		if (overlayList == null || overlayList.isEmpty())
			return;
		
		for (Overlay overlay : overlayList)
		{
			overlay.setVisible(isShow);
		}
	}
	
	/**
	 * Takes effect only when resetTimer next schedules a timer.
	 */
	public void setpSpeed(int nSpeed)
	{
		speed = nSpeed;
	}
	
	/**
	 * May be called from playStep on the timer thread. The lock is reentrant, and cancelling a
	 * Timer from its own task lets the running step finish.
	 */
	private synchronized void stop()
	{
		// 停止定时器
		if (timer != null)
		{
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
		
		// 恢复初始界面
		mHandler.sendEmptyMessage(UPDATA_RECOVER_DATA);
		
		// isplay false and init -1 make the next play tap start a new timer and reinitialize the
		// track.
		isplay = false;
		init = -1;
		
		initTrackData();
	}
	
	private void initBtnValue()
	{
		mPlayBtn.setText(getString(R.string.track_bd_play));
		mCenterBtn.setText(getString(R.string.track_bd_notcenter));
		// setSelection may fire onItemSelected, which finds the timer already stopped.
		mSetPlaySpeedSpinner.setSelection(1);
		mSpeedTv.setText("");
		mTimeTv.setText("");
	}
	
	private synchronized void initTrackData()
	{
		// Moves the seek bar and the trail back to the first point, and removes the marker and
		// every aqua segment.
		mSeekBar.setProgress(0);
		index = 0;
		isInit = true;
		
		isPause = false;
		
		// trackPointList is cleared here, and playStep refills it on the next first tick because
		// isInit is set back to true.
		trackPointList.clear();
		
		if (null != marker)
		{
			marker.remove();
		}
		
		marker = null;
		
		// Matches the "x1" selection that initBtnValue restores.
		speed = 1000;
		
		icon = null;
		
		if (!trailOverlays.isEmpty())
		{
			for (Overlay option : trailOverlays)
			{
				option.remove();
			}
		}
		
		trailOverlays.clear();
	}
	// 播放按钮动作
	
	private boolean isplay = false;
	private int init = -1;
	
	@Override
	public void onPause() {
		super.onPause();
		// The map view needs the fragment's pause, resume and destroy calls passed on to it.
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
		if (timer != null)
		{
			timer.cancel();
		}
		bdMapView.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId())
		{
		case R.id.play:
		{
			// The first tap after a reset starts the timer and resets the track. Later taps only
			// toggle isPause, and the timer keeps firing throughout.
			if (!isplay)
			{
				if (init == -1)
				{
					init = 0;
					resetTimer();
					initTrackData();
				}
				
				isplay = true;
				isPause = false;
				((Button)view).setText(getString(R.string.track_bd_pause));
			}
			else
			{
				isplay = false;
				isPause = true;
				((Button)view).setText(getString(R.string.track_bd_play));
			}
			break;
		}
		case R.id.stop:
		{
			stop();
			break;
		}
		case R.id.isCenter:
		{
			// Toggles whether playStep keeps the marker centred on the map.
			if (isCenter)
			{
				isCenter = false;
				mCenterBtn.setText(getString(R.string.track_bd_notcenter));
			}
			else 
			{
				isCenter = true;
				mCenterBtn.setText(getString(R.string.track_bd_center));
			}
			
			break;
		}
		case R.id.remove:
		{
			remove();
			break;
		}
		default: break;
		}
	}
	
	/**
	 * Records the bar's value while not paused and applies it through setProgress only when the
	 * finger lifts.
	 */
	private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener
	{
		/**
		 * The last value reported by the bar, kept so that onStopTrackingTouch can apply it.
		 */
		private int progress = 0;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) 
		{
			
			if (!isPause)
			{
				this.progress = progress;
			}
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			if (!isPause)
			{
				progress = seekBar.getProgress();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			if (!isPause)
			{
				setProgress(progress);
			}
		}
		
	}
	
}
