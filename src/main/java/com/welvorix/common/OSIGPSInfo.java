package com.welvorix.common;

public class OSIGPSInfo {
	/**
	 * Plain public fields; a coordinate left at 0 means the position is unknown.
	 */
	public double latitude;
	public double logitude;
	public int speed;
	public int course;
	public int high;
	public int timeInfo;
	public int locationState;
}
