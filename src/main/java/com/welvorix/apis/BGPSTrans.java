package com.welvorix.apis;

/**
 * 
 * 功能描述: GPS坐标转换.
 */
public class BGPSTrans {
	/**
	 * 百度GPS与Google转换
	 * 
	 * @param dBDLat
	 *            百度纬度
	 * @param dBDLon
	 *            百度经度
	 * @param dLat
	 *            Google纬度[返回]
	 * @param dLon
	 *            Google经度[返回]
	 */
	public static native void TransBDGPS(double dBDLat, double dBDLon,
			double[] dLat, double[] dLon);

	/**
	 * Google与百度GPS转换
	 * 
	 * @param dLat
	 *            Google纬度
	 * @param dLon
	 *            Google经度
	 * @param dBDLat
	 *            百度纬度[返回]
	 * @param dBDLon
	 *            百度经度[返回]
	 */
	public static native void TransGPS(double dLat, double dLon,
			double[] dBDLat, double[] dBDLon);

	static {
		// Runs once when the class is first used; if the library is missing, an
		// UnsatisfiedLinkError is thrown then, before either converter can be called.
		System.loadLibrary("GPSTrans");
	}
}
