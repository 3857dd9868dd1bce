/*
 * Baidu-map version of FragmentMapCommon's protected hooks. createMapView inflates a
 * TextureMapView and keeps its BaiduMap, which the marker, camera and lifecycle hooks use, so
 * createMapView has to run before any of them. Markers live in the application-wide key-to-Marker
 * map from myApp.getBaiduMap(). putMarker builds each one on a MapMarkerAsyncTask, removeMarker
 * takes it out of both that map and the map view, and a tapped Marker is traced back to its key
 * for onMarkerTap. Camera reads and writes go through MapStatus, and the map view's resume and
 * pause follow the fragment's.
 */
package com.symetia.ceibaii.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.dvr.net.DvrNet;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.asynctask.MapCaptureAsyncTask;
import com.symetia.ceibaii.asynctask.MapMarkerAsyncTask;

import java.util.Map;

/**
 * 实时地图（百度地图）
 */
public class FragmentRealTimeMap extends FragmentMapCommon {
	private TextureMapView mMapView;
	private BaiduMap mBaiduMap;

	public static FragmentRealTimeMap newInstance() {
		FragmentRealTimeMap fragment = new FragmentRealTimeMap();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	protected View createMapView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = (TextureMapView) inflater.inflate(R.layout.fragment_realtime_map, container, false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Markers are compared by identity against every entry, so each key holding this
				// Marker gets its own onMarkerTap call, and a Marker not in the map triggers none.
				for (Map.Entry<String, Marker> entry : myApp.getBaiduMap().entrySet()) {
					if (entry.getValue() == marker) {
						onMarkerTap(entry.getKey());
					}
				}
				return true;
			}
		});
		return mMapView;
	}

	@Override
	protected void putMarker(final String key, double lat, double lng, View icon) {
		new MapMarkerAsyncTask(icon, mBaiduMap, null, new LatLng(lat, lng), key) {
			@Override
			protected void onPostExecute(BitmapDescriptor result) {
				// The icon is rendered off the UI thread, so the key is checked again when the
				// task finishes; if isMarkerWanted(key) is false by then, the result never reaches
				// super.onPostExecute.
				if (isMarkerWanted(key)) {
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	@Override
	protected void removeMarker(String key) {
		Marker marker = myApp.getBaiduMap().remove(key);
		if (marker != null) {
			marker.remove();
		}
	}

	@Override
	protected void clearMarkers() {
		myApp.getBaiduMap().clear();
	}

	@Override
	protected void setCamera(double lat, double lng, float zoom) {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng(lat, lng)).zoom(zoom).build()));
	}

	@Override
	protected double[] getCamera() {
		MapStatus status = mBaiduMap.getMapStatus();
		// Zoom is widened from float to double to share the array, whose order lat, lng, zoom
		// matches setCamera's arguments.
		return new double[] { status.target.latitude, status.target.longitude, status.zoom };
	}

	@Override
	protected void runCapture(String devId, int ch, AlertDialog captureDialog, Dialog progressDialog,
			AlertDialog warnDialog) {
		new MapCaptureAsyncTask(mMainActivity, this, new DvrNet(), devId, ch, captureDialog, progressDialog,
				warnDialog).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		// The map view is paused before the fragment, the mirror of onResume's order.
		mMapView.onPause();
		super.onPause();
	}
}
