// Stand-in for the Google map SDK's com.google.android.gms.maps.OnMapReadyCallback: MapView.getMapAsync hands the map
// to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
