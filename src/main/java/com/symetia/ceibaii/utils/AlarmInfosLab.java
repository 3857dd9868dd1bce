/*
 * Keeps one shared store of raw alarm records and turns them into display entities filtered by a
 * category code. A caller first stores the OSIAlarmInfo list with setOsiAlarmInfoList and then
 * calls getAlarmInfoListByType. That call wraps each record with a plate label and a handled flag,
 * keeps the records that match the category, and sorts the result newest first. The single
 * instance comes from get and lasts until resetAlarmInfosLab drops it.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.common.OSIAlarmInfo;
import com.symetia.ceibaii.entity.AlarmEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AlarmInfosLab {

	/**
	 * Output buffer reused by every getAlarmInfoListByType call.
	 */
	private List<AlarmEntity> mAlarmInfoByTypeList;// 根据报警类型获取报警数据集合
	private Context mAppContext;
	private static AlarmInfosLab sAlarmInfosLab;
	private ArrayList<OSIAlarmInfo> OsiAlarmInfoList;

	private AlarmInfosLab(Context appContext) {
		mAppContext = appContext;
		if (OsiAlarmInfoList == null) {
			OsiAlarmInfoList = new ArrayList<OSIAlarmInfo>();
		}
		if (mAlarmInfoByTypeList == null) {
			mAlarmInfoByTypeList = new ArrayList<AlarmEntity>();
		}
	}
	/**
	 * Builds the instance lazily from the application context, so an Activity passed in is not
	 * held; later calls ignore their argument.
	 */
	public static AlarmInfosLab get(Context context) {
		if (sAlarmInfosLab == null) {
			sAlarmInfosLab = new AlarmInfosLab(context.getApplicationContext());
		}
		return sAlarmInfosLab;
	}

	/**
	 * The next get after this builds a fresh instance with empty lists.
	 */
	public static void resetAlarmInfosLab(){
		sAlarmInfosLab = null;
	}

	public void setOsiAlarmInfoList(ArrayList<OSIAlarmInfo> osiAlarmInfoList) {
		OsiAlarmInfoList = osiAlarmInfoList;
	}

	public ArrayList<OSIAlarmInfo> getOsiAlarmInfoList() {
		return OsiAlarmInfoList;
	}

	/**
	 * 
	 * @param alarmType
	 *            (报警类型：全部、视频、驾驶、其他)
	 * @return list (根据报警类型获取报警数据集合)
	 */
	public List<AlarmEntity> getAlarmInfoListByType(final int alarmType, HashMap<String, String> licenseMap) {

		// 取得之前报警数据
		mAlarmInfoByTypeList.clear();
		// licenseMap must be non-null. The returned list is this shared field, which the next call
		// clears and refills, so callers should not hold it across calls.
		if (OsiAlarmInfoList.size() != 0) {
			for (OSIAlarmInfo osiAlarmInfo : OsiAlarmInfoList) {
				int type = osiAlarmInfo.alarmType;
				
				AlarmEntity alarmEntity = new AlarmEntity();
				// Uses the mapped plate when it exists and is non-empty; otherwise the raw device
				// id is the label.
				if(licenseMap.get(osiAlarmInfo.DeviceId)!=null&&!"".equals(licenseMap.get(osiAlarmInfo.DeviceId))){
					alarmEntity.setLicensePlate(licenseMap.get(osiAlarmInfo.DeviceId));	
				}else{
					alarmEntity.setLicensePlate(osiAlarmInfo.DeviceId);
				}
				boolean dealtype = false;
				if(osiAlarmInfo.dealType==WelvorixAPIs.DEALTYPE_DEAL){
					dealtype = true;
				}
				alarmEntity.setHandle(dealtype);
				
				alarmEntity.setOSIAlarmInfo(osiAlarmInfo);
				boolean isAdd = true;
				// Codes 0 and 1, and any code outside 0 to 3, keep every record; 2 keeps only type
				// 13 and 3 keeps only types 14 and 15.
				switch (alarmType) {
				case 0: {
					isAdd = true;
					break;
				}
				case 1: {
					isAdd = true;
					break;
				}
				case 2: {
					if (type == 13) {// 驾驶报警
						isAdd = true;
					} else {
						isAdd = false;
					}
					break;
				}
				case 3: {
					if (type == 14 || type == 15 ) {// 其他报警，只保留低速和超速报警
						isAdd = true;
					} else {
						isAdd = false;
					}
					break;
				}

				}

				if (isAdd) {
					mAlarmInfoByTypeList.add(0, alarmEntity);
				}
			}
			// 将list排序
			Collections.sort(mAlarmInfoByTypeList, new Comparator<AlarmEntity>() {

				@Override
				public int compare(AlarmEntity lhs, AlarmEntity rhs) {
					int time1 = lhs.getOSIAlarmInfo().timeInfo;
					int time2 = rhs.getOSIAlarmInfo().timeInfo;

					// Sorts descending by timeInfo, so with times 100 and 200 the 200 entry comes
					// first; the sort is stable, so equal times keep the reversed order from
					// inserting at index 0.
					return time1 < time2 ? 1 : time1 == time2 ? 0 : -1;
				}

			});

		}

		return mAlarmInfoByTypeList;

	}


}
