package com.welvorix.common;

import android.util.Log;

public class OSIDeviceInfo {
	/**
	 * Plain public fields with no validation; any of the String fields may be null.
	 */
	public String registerIp;
    public int registerPort;
    public String deviceType;
    public String deviceId;
    public String deviceUserName;
    public String devicePassWord;
    public int groupId;
    public String linkType;
    public int channelCount;
    public String carLicence;
    public String transmitIp;
    public int transmitPort;
    
    private final static String TAG = "OSIDeviceInfo"; 
    
    /**
     * Writes the licence and device id to the verbose log; the login credentials stay out of it.
     */
    public void print()
    {
    	Log.v(TAG, "carLicence =" + carLicence + " deviceId =" + deviceId);
    }
    

    
}
