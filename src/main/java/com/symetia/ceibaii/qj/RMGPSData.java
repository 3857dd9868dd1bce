package com.symetia.ceibaii.qj;

/**
 * One GPS point of a vehicle's track, as the web server's track query returns it.
 */
public class RMGPSData {
	/**
	 * Nothing here sets the fields; they stay 0 or null until filled from outside.
	 */
	private double latitude;
	private double longitude;
	private double speed;
	private String time;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getSpeed() {
		return speed;
	}

	public String getTime() {
		return time;
	}
}
