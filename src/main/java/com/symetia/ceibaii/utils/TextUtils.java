/*
 * Gathers stateless static helpers: string and IP checks, playback start and end time formatting,
 * toasts and dialog sizing, Gson parsing of a JSON array, and the video and capture permission
 * rules. getAllPowers relies on isContainSomeThing to decide whether the list says anything about
 * a permission at all before it reads the entry values.
 */
package com.symetia.ceibaii.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.PowerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TextUtils {

	/**
	 * 判断字符串是否为空
	 * @param mString
	 * @return Boolean
	 */
	public static boolean isEmpty(String mString) {
		// The literal text "null" also counts as empty; a string of spaces does not.
		return mString==null||"".equals(mString)||mString.isEmpty() || "null".equals(mString);
	}
	
	/**
	 * 根据当前系统时间获取录像回放的结束时间
	 * @param currentTimeLen 当前系统时间
	 * @return String
	 */
	public static String getEndTime(long currentTimeLen) {

		// 获取当前时间
		Date currentTime = new Date(currentTimeLen);
		// 设置时间显示格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// 将当前时间格式化为需要的类型
		String dateString = formatter.format(currentTime);
		
		// Fourteen digits from year to seconds with a 24-hour clock in the default time zone;
		// getStartTime uses the same format on currentTimeLen minus cutTime, both in milliseconds,
		// so a cutTime of 3600000 gives a time one hour earlier.
		return dateString;
	
	}
	/**
	 * 根据当前系统时间获取录像回放的开始时间
	 * @param currentTimeLen 当前系统时间
	 * @param cutTime 需要倒退的时间差
	 * @return String
	 */
	public static String getStartTime(long currentTimeLen,long cutTime) {

		// 获取更改的开始时间
		Date date = new Date(currentTimeLen - cutTime);
		// 设置时间显示格式
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// 将当前时间格式化为需要的类型
		return dateFormat.format(date);

	}

	/**
	 * Toast
	 * 
	 * @param context
	 * @param toastString
	 */
	public static void showToast(Context context, String toastString) {
		Toast toast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void setDialogSize(Dialog messageDialog, Activity activity) {
		Window dialogWindow = messageDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		@SuppressWarnings("deprecation")
		int width = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		@SuppressWarnings("deprecation")
		int height = dialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();
		int orientationMode = activity.getResources().getConfiguration().orientation;
		// Landscape gives half the width and five sixths of the height, so 1920 by 1080 gives 960
		// by 900. Portrait gives full width and half the height, so 1080 by 1920 gives 1080 by
		// 960, with integer division dropping remainders.
		if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
			lp.width = width / 2;
			lp.height = height * 5 / 6;
		} else {
			lp.width = width;
			lp.height = height / 2;
		}
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 判断IP地址是否合法
	 * 
	 * @param ip
	 * @return
	 */
	public static boolean isLegalServer(String ip) {
		boolean b = false;
		if (ip != null) {
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			b = ip.matches(regex);
		}
		return b;
	}

	
	public static boolean isExistInMessageList(String mStr, List<String> mlist) {
		
			
			boolean isExist = false;
			// mlist and its elements must be non-null because equals is called on each element; a
			// null mStr never matches.
			for (String tmpStr: mlist){
				if (tmpStr.equals(mStr)){
					isExist = true;
					break;
				}
			}
		
		return isExist;
	}
	
	public static <T> List<T> json2List(JSONArray jsonArray, Class<T> clazz) {
  		Gson gson   =   new Gson();
  	    List<T> tList = new ArrayList<T>();
  	    try { 
  	    	// Each element is read back as a string and parsed by Gson into clazz; a JSONException
  	    	// ends the loop and the items parsed so far are returned.
  	    	for (int i   =   0;   i   <   jsonArray.length();   i++) {
				 String myItem = jsonArray.getString(i);
				tList.add( gson.fromJson(myItem, clazz));
  	    	}  	    
  	    	
  	    } catch (JSONException e) {
  	        e.printStackTrace();
  	    }
  	    return tList;
  	}
	
	/**
	 * 计算权限：powers[0] 为视频权限，powers[1] 为抓拍权限
	 */
	public synchronized static boolean[] getAllPowers(List<PowerInfo> powerInfos) {
		
        boolean[] powers = new boolean[2];
        // A null or empty list grants both permissions.
        if (null != powerInfos && 0 != powerInfos.size()) {
                    
                    // If neither the 303 nor the 201 video entry is present, video is allowed;
                    // otherwise the entry values decide.
                    if (!isContainSomeThing(Constant.REALTIME_VIDEO_POWER_303, powerInfos)&&!isContainSomeThing(Constant.REALTIME_VIDEO_POWER_201, powerInfos)) {
                        powers[0] = true;
                    } else {
                        // This is already true whenever a 303 entry exists anywhere, so a 201
                        // entry counts only when no 303 entry exists. For example, 303 with v 0
                        // plus 201 with v 1 denies video, while 201 with v 1 alone grants it.
                        boolean isHasVideo303 = isContainSomeThing(Constant.REALTIME_VIDEO_POWER_303, powerInfos);
                        for (PowerInfo powerInfo : powerInfos) {
                            if (powerInfo.getId().equals(Constant.REALTIME_VIDEO_POWER_303)) {
                                isHasVideo303 =true;
                                if ((1 == powerInfo.getV())) {
                                    powers[0] = true;
                                }
                            } else {
                                if (!isHasVideo303 && powerInfo.getId().equals(Constant.REALTIME_VIDEO_POWER_201)&&powerInfo.getV()==1) {
                                    powers[0] = true;
                                }
                            }
						}
                    }
                    if (!isContainSomeThing(Constant.CAPTURE_POWER_314, powerInfos)&&!isContainSomeThing(Constant.CAPTURE_POWER_201, powerInfos)) {
                        powers[1] = true;
                    } else {
                        // Capture follows the same rule: a 314 entry, if present, overrides any
                        // 201 entry, and only a v of 1 grants.
                        boolean isHasCapture314 = isContainSomeThing(Constant.CAPTURE_POWER_314, powerInfos);
                        for (PowerInfo powerInfo : powerInfos) {
                            if (powerInfo.getId().equals(Constant.CAPTURE_POWER_314)) {
                                isHasCapture314 =true;
                                if (1 == (powerInfo.getV())) {
                                    powers[1] = true;
                                }
                            } else {
                                if (!isHasCapture314 && powerInfo.getId().equals(Constant.CAPTURE_POWER_201)&&powerInfo.getV()==1) {
                                    powers[1] = true;
                                }
                            }
						}
                    }
          
        } else {
            powers[0] = true;
            powers[1] = true;
        }
        return powers;
    }
	
	/**
	 * 判断是否包含此权限项，假如没有就走正常逻辑
	 * 
	 * @param string
	 * @param powerInfos
	 * @return
	 */
	public static boolean isContainSomeThing(String string,
			List<PowerInfo> powerInfos) {
		boolean ifContain = false;
		// powerInfos and string must be non-null; ids are compared through string.equals, so a
		// null id simply does not match.
		for (PowerInfo powerInfo : powerInfos) {
				if (string.equals(powerInfo.getId())) {
					ifContain = true;
					break;
				}
		}
		
		return ifContain;
	}
	
	
	
}
