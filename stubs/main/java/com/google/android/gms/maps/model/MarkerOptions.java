// Stand-in for the Google map SDK's com.google.android.gms.maps.model.MarkerOptions: what GoogleMap.addMarker makes
// a marker from.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	String mTitle;
	String mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}
}
