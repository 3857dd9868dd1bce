/*
 * Renders a view into a marker icon and places or moves one device's marker on a Google map.
 * doInBackground turns the view into a bitmap descriptor through IconGenerator. onPostExecute, on
 * the UI thread, reuses the marker stored under the id in the application's shared marker map or
 * adds a new one. It then records the update time for that id in the shared time map. Both maps
 * come from the application singleton, so tasks for the same id update the same entries.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;

import java.util.HashMap;

/**
 * 绘制Marker
 *
 */
public class GoogleMapMarkerAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	private static final String TAG = "MapMarkerAsyncTask";
	private MainActivity mainActivity;
	private View bitview;
	private IconGenerator iconGenerator;
	private BitmapDescriptor asyncBitmap;
	private CeibaiiApplication myApp;
	private HashMap<String, Marker> markermap;
	private GoogleMap googlemap;
	private Marker marker;
	private LatLng p;
	private String id;
	private HashMap<String, Long> timeMap = null;

	/**
	 * 
	 * @param mainActivity
	 * @param view
	 *            用于生成图标的视图
	 * @param googlemap
	 * @param marker
	 * @param p
	 *            位置
	 * @param id
	 */
	public GoogleMapMarkerAsyncTask(MainActivity mainActivity, View view,
			GoogleMap googlemap, Marker marker, LatLng p, String id) {
		this.mainActivity = mainActivity;
		this.bitview = view;
		myApp = CeibaiiApplication.newInstance();
		markermap = myApp.getGoogleMap();
		this.googlemap = googlemap;
		this.marker = marker;
		this.p = p;
		this.id = id;
		timeMap = myApp.getMapTime();
		iconGenerator = new IconGenerator(mainActivity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		Integer createBit = -1;
		LogManager.v(TAG, "bitmap=" + asyncBitmap + " view=" + bitview);

		// A null view yields -1, and onPostExecute then changes no marker or time entry.
		if(bitview==null)
			return -1;
		iconGenerator.setContentView(bitview);
		asyncBitmap= BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon());
		 if (asyncBitmap != null) {
			 createBit=0;
			 }
		return createBit;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		if (result != -1) {
			/**
			 * 生成成功
			 */
			MarkerOptions markerOptions;

			// An existing marker keeps its identity and gets the new icon and position; the put
			// stores the same object again.
			if (markermap.containsKey(id)) {
				markermap.get(id).setIcon(asyncBitmap);
				markermap.get(id).setPosition(p);
				markermap.put(id, markermap.get(id));
			} else {
				markerOptions = new MarkerOptions().position(p)
						.icon(asyncBitmap).title("Google")
						.snippet("API");
				marker = googlemap.addMarker(markerOptions);
				markermap.put(id, marker);
			}
			// The entry becomes the current time in milliseconds, so it holds the last successful
			// icon update for each id.
			if (timeMap.containsKey(id))
				timeMap.remove(id);
			timeMap.put(id, System.currentTimeMillis());
		}

		// Both fields are cleared once the result is applied, so the finished task keeps no
		// descriptor or marker.
		if (asyncBitmap != null)
			asyncBitmap = null;
		marker = null;
	}
}
