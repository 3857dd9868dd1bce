/*
 * Carries what is needed to place or update one marker on either a Google map or a Baidu map: the
 * map, the marker, a string-keyed marker lookup, the scaled and rotated icon, the position and an
 * id. Each of the two constructors fills only its own provider's fields plus id, leaving the other
 * provider's fields null. A consumer must therefore read the group matching the constructor that
 * built the object. Every field is public and also exposed through accessors.
 */
package com.symetia.ceibaii.entity;

import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

/**
 * @Name: GpsInfo
 * @Description: gps的Marker等
 */
public class GpsInfo {
	public BitmapDescriptor googleAsyncBitmap; // 缩放旋转后的图标
	public GoogleMap googleMap;
	public HashMap<String, Marker> googleMarkerMap;
	public Marker googleMarker;
	public LatLng googleLatLng;
	
	/**
	 * Google variant: sets the five Google fields and id, while every Baidu field stays null.
	 */
	public GpsInfo(BitmapDescriptor googleAsyncBitmap,GoogleMap googleMap,String id, HashMap<String, Marker> googleMarkerMap,Marker googleMarker,LatLng googleLatLng) {
		this.googleAsyncBitmap = googleAsyncBitmap;
		this.googleMap = googleMap;
		// id is declared further down among the Baidu fields, but a constructor may assign any
		// field of the class wherever it is written.
		this.id = id;
		this.googleMarkerMap = googleMarkerMap;
		this.googleMarker = googleMarker;
		this.googleLatLng = googleLatLng;
	}

	public com.baidu.mapapi.map.BitmapDescriptor asyncBitmap; // 缩放旋转后的图标
	public BaiduMap baidumap;
	public HashMap<String, com.baidu.mapapi.map.Marker> markermap;
	public com.baidu.mapapi.map.Marker marker;
	public com.baidu.mapapi.model.LatLng latLng;
	/**
	 * The only field both constructors set, so it is present whichever map variant built the
	 * object.
	 */
	public String id; 
	
	
	/**
	 * Baidu variant, with a different argument order from the Google constructor (marker map
	 * first, id last); all Google fields stay null.
	 */
	public GpsInfo(HashMap<String, com.baidu.mapapi.map.Marker> markermap,
			com.baidu.mapapi.map.BitmapDescriptor asyncBitmap,
			BaiduMap baidumap, com.baidu.mapapi.map.Marker marker,
			com.baidu.mapapi.model.LatLng latLng,String id) {
		super();
		this.markermap = markermap;
		this.asyncBitmap = asyncBitmap;
		this.baidumap = baidumap;
		this.marker = marker;
		this.latLng = latLng;
		this.id = id;
	}

	public BitmapDescriptor getGoogleAsyncBitmap() {
		return googleAsyncBitmap;
	}

	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	public void setGoogleMap(GoogleMap googleMap) {
		this.googleMap = googleMap;
	}

	public HashMap<String, Marker> getGoogleMarkerMap() {
		return googleMarkerMap;
	}

	public void setGoogleMarkerMap(HashMap<String, Marker> googleMarkerMap) {
		this.googleMarkerMap = googleMarkerMap;
	}

	public Marker getGoogleMarker() {
		return googleMarker;
	}

	public void setGoogleMarker(Marker googleMarker) {
		this.googleMarker = googleMarker;
	}

	public LatLng getGoogleLatLng() {
		return googleLatLng;
	}

	public void setGoogleLatLng(LatLng googleLatLng) {
		this.googleLatLng = googleLatLng;
	}

	public HashMap<String, com.baidu.mapapi.map.Marker> getMarkermap() {
		return markermap;
	}

	public void setMarkermap(HashMap<String, com.baidu.mapapi.map.Marker> markermap) {
		this.markermap = markermap;
	}

	public com.baidu.mapapi.map.BitmapDescriptor getAsyncBitmap() {
		return asyncBitmap;
	}

	public void setAsyncBitmap(
			com.baidu.mapapi.map.BitmapDescriptor asyncBitmap) {
		this.asyncBitmap = asyncBitmap;
	}

	public BaiduMap getBaidumap() {
		return baidumap;
	}

	public void setBaidumap(BaiduMap baidumap) {
		this.baidumap = baidumap;
	}

	public com.baidu.mapapi.map.Marker getMarker() {
		return marker;
	}

	public void setMarker(com.baidu.mapapi.map.Marker marker) {
		this.marker = marker;
	}

	public com.baidu.mapapi.model.LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(com.baidu.mapapi.model.LatLng latLng) {
		this.latLng = latLng;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
