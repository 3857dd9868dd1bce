/*
 * Renders a view into a map marker icon in the background, then places or moves the marker for an
 * id on a Baidu map. The id-to-marker map is shared through the application. An existing marker
 * for the id is updated in place with the new icon and position. A new id gets a fresh overlay,
 * which is stored in the shared map.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.utils.LogManager;

import java.util.HashMap;

public class MapMarkerAsyncTask extends AsyncTask<Integer, Integer, BitmapDescriptor> {
	private static final String TAG = "MapMarkerAsyncTask";
	private CeibaiiApplication myApp;
	private HashMap<String, Marker> markermap;
	private View bitview;
	private Marker marker;
	private LatLng p;
	private String id;
	private BaiduMap baidumap;

	public MapMarkerAsyncTask(View bitview, BaiduMap baidumap, Marker marker, LatLng p, String id) {
		this.bitview = bitview;
		myApp = CeibaiiApplication.newInstance();
		markermap = myApp.getBaiduMap();
		this.baidumap = baidumap;
		this.marker = marker;
		this.p = p;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected BitmapDescriptor doInBackground(Integer... v) {
		BitmapDescriptor bitmap;
		bitmap = BitmapDescriptorFactory.fromView(bitview);
		LogManager.v(TAG, "bitmap=" + bitmap + " view=" + bitview);
		if (null == bitmap) {
			return null;
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(BitmapDescriptor result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		if (null != result) {
			// The stored marker object is changed directly; the following put stores the same
			// object again, so the map's contents do not change.
			if (markermap.containsKey(id)) {
				markermap.get(id).setIcon(result);
				markermap.get(id).setPosition(p);
				markermap.put(id, markermap.get(id));
			} else {
				try {
					OverlayOptions option = new MarkerOptions().position(p).icon(result).zIndex(5);
					marker = (Marker) baidumap.addOverlay(option);
					markermap.put(id, marker);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs whether or not a marker used the descriptor; recycle skips null, which occurs when
		// fromView returned null and no marker was touched.
		recycle(result);
		marker = null;
	}

	private void recycle(BitmapDescriptor bitmap) {
		if (null != bitmap)
			bitmap.recycle();
	}

}
