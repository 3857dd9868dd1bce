/*
 * Google Maps version of the real-time map, supplying the marker, camera and capture hooks of
 * FragmentMapCommon. Because the map arrives asynchronously, camera and marker calls made before
 * onMapReady are stored and replayed once the map exists. Marker icons are built by
 * GoogleMapMarkerAsyncTask and placed only if the marker is still wanted when the build finishes.
 * The key-to-Marker and key-to-time maps live in the application object, and the marker click
 * listener searches that same map. Lifecycle calls are forwarded to the MapView.
 */
package com.symetia.ceibaii.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.net.DvrNet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.asynctask.GoogleMapCaptureAsyncTask;
import com.symetia.ceibaii.asynctask.GoogleMapMarkerAsyncTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实时地图（Google地图）
 */
public class FragmentGoogleMap extends FragmentMapCommon {
	private MapView mMapView;
	private GoogleMap mGoogleMap;
	// 地图交出之前设置的视角 {纬度, 经度, 缩放级别} 和Marker，地图就绪时再设置
	private double[] mCamera;
	private Map<String, Runnable> mPendingMarkers = new LinkedHashMap<String, Runnable>();

	public static FragmentGoogleMap newInstance() {
		FragmentGoogleMap fragment = new FragmentGoogleMap();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	protected View createMapView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = (MapView) inflater.inflate(R.layout.fragment_google_map, container, false);
		mMapView.onCreate(savedInstanceState);
		// A fresh view has no map yet, so calls are queued until onMapReady sets this field.
		mGoogleMap = null;
		mMapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mGoogleMap = googleMap;
				mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// The Marker is found by identity in the application's key-to-Marker map
						// to recover its key.
						for (Map.Entry<String, Marker> entry : myApp.getGoogleMap().entrySet()) {
							if (entry.getValue() == marker) {
								onMarkerTap(entry.getKey());
							}
						}
						// Returning true consumes the click, so the map's default click handling
						// does not run.
						return true;
					}
				});
				// This relies on onCreateView having called setCamera, which stores mCamera,
				// before this callback runs.
				setCamera(mCamera[0], mCamera[1], (float) mCamera[2]);
				// LinkedHashMap replays in insertion order, and because put replaces the value for
				// a key, each vehicle is replayed only at its latest position.
				for (Runnable put : mPendingMarkers.values()) {
					put.run();
				}
				mPendingMarkers.clear();
			}
		});
		return mMapView;
	}

	@Override
	protected void putMarker(final String key, final double lat, final double lng, final View icon) {
		if (mGoogleMap == null) {
			mPendingMarkers.put(key, new Runnable() {
				@Override
				public void run() {
					putMarker(key, lat, lng, icon);
				}
			});
			return;
		}
		new GoogleMapMarkerAsyncTask(mMainActivity, icon, mGoogleMap, null, new LatLng(lat, lng), key) {
			@Override
			protected void onPostExecute(Integer result) {
				// The icon build may finish after the vehicle was unsubscribed or the view
				// destroyed; in that case the marker is dropped.
				if (isMarkerWanted(key)) {
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	@Override
	protected void removeMarker(String key) {
		// The pending entry is removed too, so a vehicle removed before the map is ready is not
		// replayed later.
		mPendingMarkers.remove(key);
		Marker marker = myApp.getGoogleMap().remove(key);
		if (marker != null) {
			marker.remove();
		}
		myApp.getMapTime().remove(key);
	}

	@Override
	protected void clearMarkers() {
		mPendingMarkers.clear();
		// The Marker objects are not removed one by one; this is called when the map is new and
		// holds none.
		myApp.getGoogleMap().clear();
		myApp.getMapTime().clear();
	}

	@Override
	protected void setCamera(double lat, double lng, float zoom) {
		if (mGoogleMap == null) {
			mCamera = new double[] { lat, lng, zoom };
		} else {
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
		}
	}

	@Override
	protected double[] getCamera() {
		if (mGoogleMap == null) {
			// Before the map is ready this is the stored triple, which onPause writes to
			// preferences.
			return mCamera;
		}
		CameraPosition position = mGoogleMap.getCameraPosition();
		return new double[] { position.target.latitude, position.target.longitude, position.zoom };
	}

	@Override
	protected void runCapture(String devId, int ch, AlertDialog captureDialog, Dialog progressDialog,
			AlertDialog warnDialog) {
		new GoogleMapCaptureAsyncTask(mMainActivity, this, new DvrNet(), devId, ch, captureDialog, progressDialog,
				warnDialog).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mMapView.onDestroy();
		super.onDestroyView();
	}
}
