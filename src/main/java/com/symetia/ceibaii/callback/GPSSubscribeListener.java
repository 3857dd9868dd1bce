/*
 * Callback contract for GPS subscriptions in a map. It first receives the full subscription set
 * and online statuses, then changes to alarm-center mode, online status, device selection and
 * subscriptions.
 */
package com.symetia.ceibaii.callback;

import java.util.Map;
import java.util.Set;

/**
 * 地图中GPS订阅初始化监听
 * 
 */
public interface GPSSubscribeListener {
	/**
	 * 设置全部GPS订阅
	 */
	void setGPSSubscribe(Set<String> setGPSID);//进行GPS状态设置
	//进行在线状态设置
	void setOLStatus(Map<String, Integer> map);

	void onChangeAlarmCenter(boolean isAlarmCenter);
	
	/**
	 * 变更在线状态
	 */
	void onChangeOLStatus(Map<String, Integer> map);
	
	/**
	 * 选中设备
	 */
	void onSelectedDevId(String devId);
	
	//当数据发生变化的时候
	void onChangeGPSSubscribe(Set<String> setGPSID, boolean isChecked);//变化订阅状态
	
}
