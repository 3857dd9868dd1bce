/*
 * Pairs an alarm record of the external OSIAlarmInfo type with a vehicle plate string and a
 * boolean handled flag, all mutable through plain accessors.
 */
package com.symetia.ceibaii.entity;

import com.welvorix.common.OSIAlarmInfo;

/**
 * @Name: AlarmEntity
 */
public class AlarmEntity {
	/**
	 * Starts false for every new instance until setHandle(true) is called.
	 */
	private boolean isHandle;
	private String licensePlate;// 车牌
	private OSIAlarmInfo osiAlarmInfo;

	public boolean isHandle() {
		return isHandle;
	}

	public void setHandle(boolean isHandle) {
		this.isHandle = isHandle;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public OSIAlarmInfo getOSIAlarmInfo() {
		return osiAlarmInfo;
	}

	public void setOSIAlarmInfo(OSIAlarmInfo osiAlarmInfo) {
		this.osiAlarmInfo = osiAlarmInfo;
	}

}
