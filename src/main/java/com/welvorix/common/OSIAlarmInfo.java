package com.welvorix.common;

public class OSIAlarmInfo {
	/**
	 * Plain public fields; timeInfo is in seconds. alarmName is never null by default, so its
	 * name and shortname can be read without a check; gpsInfo stays null when the alarm carries
	 * no position.
	 */
	public String alarmId;
	public int cmdType;
	public String DeviceId;
	public String alarmInfo;
	public int dealType;
	public int timeInfo;
	public String dealUsr;
	public int alarmType;
	public OSIAlarmName alarmName = new OSIAlarmName();
	public OSIGPSInfo gpsInfo;

	/**
	 * Inner and not static, so each instance needs an enclosing OSIAlarmInfo, as the alarmName
	 * initializer has.
	 */
	public class OSIAlarmName {
		public String name;
		public String shortname;
	}
}
