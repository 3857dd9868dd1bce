/*
 * Keeps the app's settings in one private SharedPreferences file, reached through a singleton that
 * initSharedPreference must create before getInstance returns anything but null. Flags, numbers
 * and strings are read straight from the file with fixed defaults, and each setter writes with its
 * own commit. The login record list, the saved user and the GPS subscription set are turned into
 * strings by SerializableUtil. They are also held in static fields, so a put updates both the file
 * and the field, and a later get may return the field without rereading the file.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.symetia.ceibaii.entity.ServerEntity;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 存储数据
 */
public class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";
    
    /**
     * Backing store for every getter and setter; opened once in the constructor.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Created lazily by initSharedPreference; null until that has run.
     */
    private static SharedPreferencesUtil mSharedPreferencesUtil;

    /** 登陆记录 */
    public static final String KEY_LOGINLRECORDIST = "KEY_LOGINLRECORDIST";

    /** 登录保存 */
    public static final String KEY_LOGINSAVE = "KEY_LOGINSAVE";

    /** 登录自动 */
    public static final String KEY_LOGINAUTO = "KEY_LOGINAUTO";
    
    public static final String KEY_ALARM_CENTER = "KEY_ALARM_CENTER";

    /** 登录推送 */
    public static final String KEY_PUSH = "KEY_PUSH";

    /**
     * Static cache for getList and putList, shared by every instance; getList rebuilds it whenever
     * it or mServerEntity is null.
     */
    private static List<ServerEntity> mList = null;

    /** 自动关闭视频 */
    public static final String KEY_AUTOCLOSEVIDEO = "KEY_AUTOCLOSEVIDEO";

    /** 自动关闭视频时间 */
    public static final String KEY_CLOSEVIDEOTIME = "KEY_CLOSEVIDEOTIME";

    /** 用户名密码 */
    public static final String KEY_USERNAME = "KEY_USERNAME";

    /** GPS订阅记录 */
    public static final String KEY_GPSSUBSCRIBE = "KEY_GPSSUBSCRIBE";
    /**
     * Static cache for getUser; deleteUser and deleteList both set it to null, which makes the
     * next getUser and the next getList read storage again.
     */
    private static ServerEntity mServerEntity = null;

    /** 地图缩放级别 */
    private static final String KEY_SAVE_LEVEL = "KEY_SAVE_LEVEL";
    /** 纬度 */
    private static final String KEY_SAVE_LATITUDE = "KEY_SAVE_LATITUDE";
    /** 经度 */
    private static final String KEY_SAVE_LOGITUDE = "KEY_SAVE_LOGITUDE";

    
    /**
     * Written by getGPSSubscribe and putGPSSubscribe, but getGPSSubscribe never reads it, so it
     * does not act as a cache.
     */
    private static Set<String> mSet = null;

    /**
     * These keys are private, so their values can only be reached through the accessors below.
     */
    private static final String KEY_ALPHA_IP = "KEY_ALPHA_IP";
    private static final String KEY_ALPHA_PORT = "KEY_ALPHA_PORT";
    private static final String KEY_SAVE_MESSAAGE = "KEY_SAVE_MESSAAGE";
    /**
     * The constant name and the key actually written to the file differ, so stored data must be
     * looked up under KEY_IS_SAVE.
     */
    private static final String KEY_MESSAGE_SAVE = "KEY_IS_SAVE";
    private static final String KEY_OPEN_REALVIDEO = "KEY_OPEN_REALVIDEO";
    private static final String KEY_CAPTURE = "KEY_CAPTURE";


    /**
     * 加涑对象锁，是SharedPreferencesUtil初始化
     * 
     * @param context
     *            上下文
     */
    public synchronized static void initSharedPreference(Context context) {
        // Later calls keep the first instance, so the Context passed first decides which
        // preferences are used.
        if (null == mSharedPreferencesUtil) {
            mSharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
    }

    /**
     * 加涑对象锁，返回SharedPreferencesUtil对象
     * 
     * @return SharedPreferencesUtil
     */
    public synchronized static SharedPreferencesUtil getInstance() {
        return mSharedPreferencesUtil;
    }

    /**
     * 构造
     * 
     * @param context
     *            上下文
     */
    public SharedPreferencesUtil(Context context) {
        // Every instance opens the same named file, so an object built with this public
        // constructor reads and writes the same data as the singleton.
        mSharedPreferences =
                context.getSharedPreferences("SharedPreferencesUtil",
                        Context.MODE_APPEND);
    }

    public SharedPreferences getSharedPref() {
        return mSharedPreferences;
    }

    /**
     * 从sharedPreference获取记录list
     * 
     * @return List<ServerEntity>
     */
    public synchronized List<ServerEntity> getList() {
        // Reloads when either cache is null, so clearing only the user also forces this to reread
        // the stored list.
        if (null == mServerEntity || null == mList) {
            // Starting from an empty list means a missing key, a caught read error or a null
            // result still gives a non-null list.
            mList = new ArrayList<ServerEntity>();
            String listStr = mSharedPreferences.getString(KEY_LOGINLRECORDIST, "");
            try {
                List<ServerEntity> newList = (List<ServerEntity>) SerializableUtil.string2List(listStr);
                if (null != newList) {
                    mList = newList;
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace(); 
            } catch (IOException e) {
                e.printStackTrace(); 
            }
        }
        return mList;
    }

    /**
     * 从sharedPreference保存记录list
     * 
     * @param mlist
     *            登陆记录
     */
    public synchronized void putList(List<ServerEntity> mlist) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // If serialization throws, the empty string is stored, so storage holds an empty value
        // while the cache below still holds mlist.
        String listStr ="";
		try {
			listStr = SerializableUtil.list2String(mlist);
		} catch (IOException e) {
			e.printStackTrace();
		}
        editor.putString(KEY_LOGINLRECORDIST, listStr);

        editor.commit();
        // Caches the caller's own list object, so later changes the caller makes to it show up in
        // getList without another putList.
        mList = mlist;
    }

    /**
     * 从sharedPreference是否保存
     * 
     * @return 是否保存
     */
    public synchronized boolean isSave() {
        return mSharedPreferences.getBoolean(KEY_LOGINSAVE, false);
    }

    /**
     * 保存到sharedPreference是否保存
     * 
     * @param isSave
     *            是否保存
     */
    public synchronized void loginSave(boolean isSave) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_LOGINSAVE, isSave);
        // commit writes to disk synchronously on the calling thread; its boolean result is ignored
        // here and in every other setter.
        editor.commit();
    }

    /**
     * 从sharedPreference取保存是否自动登陆
     * 
     * @return 是否自动登陆
     */
    public synchronized boolean isAuto() {
        return mSharedPreferences.getBoolean(KEY_LOGINAUTO, false);
    }

    /**
     * 保存到sharedPreference是否自动登陆
     * 
     * @param isAuto
     *            是否自动登陆
     */
    public synchronized void loginAuto(boolean isAuto) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_LOGINAUTO, isAuto);
        editor.commit();
    }
    
    /**
     * 从sharedPreference取保存是否开启报警中心
     * 
     * @return 是否开启报警中心
     */
    public synchronized boolean isAlarmCenter() {
        // Defaults to true, unlike the other flags here, so the alarm center counts as on until
        // false has been stored.
        return mSharedPreferences.getBoolean(KEY_ALARM_CENTER, true);
    }

    /**
     * 保存到sharedPreference是否开启报警中心
     * 
     * @param isAlarmCenter
     *            是否开启报警中心
     */
    public synchronized void setAlarmCenter(boolean isAlarmCenter) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_ALARM_CENTER, isAlarmCenter);
        editor.commit();
    }
    /**
     * 从sharedPreference取保存是否进行推送
     * 
     * @return 是否进行推送
     */
    public synchronized boolean isPush() {
        return mSharedPreferences.getBoolean(KEY_PUSH, false);
    }

    /**
     * 保存到sharedPreference是否进行推送
     * 
     * @param isPush
     *            是否进行推送
     */
    public synchronized void setPush(boolean isPush) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_PUSH, isPush);
        editor.commit();
    }

    /**
     * 从sharedPreference取保存是否自动关闭视频
     * 
     * @return 是否自动关闭视频
     */
    public synchronized boolean isCloseVideo() {
        return mSharedPreferences.getBoolean(KEY_AUTOCLOSEVIDEO, false);
    }

    /**
     * 保存到sharedPreference是否自动关闭视频
     * 
     * @param isCloseVideo
     *            是否自动关闭视频
     */
    public synchronized void setCloseVideo(boolean isCloseVideo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_AUTOCLOSEVIDEO, isCloseVideo);
        editor.commit();
    }

    /**
     * 从sharedPreference取保存自动关闭视频时间
     * 
     * @return 自动关闭视频时间
     */
    public synchronized int getCloseVideoTime() {
        // Returns 1 when nothing has been stored yet.
        return mSharedPreferences.getInt(KEY_CLOSEVIDEOTIME, 1);
    }

    /**
     * 保存到sharedPreference自动关闭视频时间
     * 
     * @param videoTime
     *            自动关闭视频时间
     */
    public synchronized void setCloseVideoTime(int videoTime) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_CLOSEVIDEOTIME, videoTime);
        editor.commit();
    }

    /**
     * 从sharedPreference取user
     * 
     * @return ServerEntity
     */
    public synchronized ServerEntity getUser() {
        // Only the first call after a clear reads storage; a null decode result or a caught I/O
        // error leaves the new empty ServerEntity in place.
        if (null == mServerEntity) {
            mServerEntity = new ServerEntity();
            String eStr = mSharedPreferences.getString(KEY_USERNAME, "");
            try {
                Object obj = SerializableUtil.str2Obj(eStr);
                if (null != obj) {
                    mServerEntity = (ServerEntity) obj;
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace(); 
            } catch (IOException e) {
                e.printStackTrace(); 
            }
        }
        return mServerEntity;
    }

    /**
     * 保存user到sharedPreference
     * 
     * @param mServerEntitys
     *            用户名回联合密码
     */
    public synchronized void putUser(ServerEntity mServerEntitys) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
		String objstr = "";
		try {
			// As in putList, a serialization failure stores the empty string while the cache still
			// takes the given object.
			objstr = SerializableUtil.obj2Str(mServerEntitys);
		} catch (IOException e){
			e.printStackTrace();
		}
        editor.putString(KEY_USERNAME, objstr);
        editor.commit();
        mServerEntity = mServerEntitys;
    }

    public synchronized void deleteUser() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Writes an empty string instead of removing the key; clearing the cache makes the next
        // getUser decode that stored value again.
        editor.putString(KEY_USERNAME, "");
        editor.commit();
        mServerEntity = null;
    }

    public synchronized void deleteList() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_LOGINLRECORDIST, "");
        editor.commit();
        // Clears the user cache, not mList; because getList reloads whenever mServerEntity is
        // null, its next call still rereads the now empty stored list.
        mServerEntity = null;
    }

    /**
     * 从sharedPreference获取Gps订阅记录set
     * 
     * @return Set<String>
     */
    public synchronized Set<String> getGPSSubscribe() {
        
            // Each call replaces mSet with a fresh read, starting from an empty set so a missing
            // or unreadable value still gives a non-null set.
            mSet = new HashSet<String>();
            String listStr = mSharedPreferences.getString(KEY_GPSSUBSCRIBE, "");
            try {
                Object obj  =   SerializableUtil.str2Obj(listStr);
                  if (null != obj) {
                	  mSet = (Set<String>)  obj;
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace(); 
            } catch (IOException e) {
                e.printStackTrace(); 
            }
        
        return mSet;
    }

    /**
     * 保存GPS订阅记录set到sharedPreference
     * 
     * @param mset
     *            GPS订阅记录
     */
    public synchronized void putGPSSubscribe(Set<String> mset) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String listStr = "";
		try {
			listStr = SerializableUtil.obj2Str(mset);
		} catch (IOException e) {
			e.printStackTrace();
		}
        editor.putString(KEY_GPSSUBSCRIBE, listStr);
        editor.commit();
        // getGPSSubscribe ignores this field and rereads storage, so this assignment does not
        // change what it returns.
        mSet = mset;
    }
    
    //保存数据到sharedPreference并处理方法
    public synchronized List<String> getMessageList() {
        String strList = "";
            strList = mSharedPreferences.getString(KEY_SAVE_MESSAAGE, "");
        	try {
				// Reads storage on every call with no cache; a caught I/O error returns a new
				// empty list instead.
				return (List<String>) SerializableUtil.string2List(strList);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	return new ArrayList<String>();
    }

    public synchronized void putMessageList(List<String> mlist) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Both the put and the commit sit inside the try, so if serialization throws, nothing is
        // written and the previously stored list stays.
        try {
			String listStr = SerializableUtil.list2String(mlist);
			editor.putString(KEY_SAVE_MESSAAGE, listStr);
	        editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public synchronized boolean isSaveMessage() {
        return mSharedPreferences.getBoolean(KEY_MESSAGE_SAVE, false);
    }
    
    public synchronized void messageSave(boolean isSave) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_MESSAGE_SAVE, isSave);
        editor.commit();
    }
    
    public synchronized String getAlphaIp() {
        // Both the address and the port are kept as strings and come back empty when nothing is
        // stored.
        return mSharedPreferences.getString(KEY_ALPHA_IP, "");
    }

    public synchronized void setAlphaIp(String data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_ALPHA_IP, data);
        editor.commit();
    }

    public synchronized String getAlphaPort() {
        return mSharedPreferences.getString(KEY_ALPHA_PORT, "");
    }

    public synchronized void setAlphaPort(String data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_ALPHA_PORT, data);
        editor.commit();
    }
    
    public synchronized float getZoomLevel() {
        // Zoom level, latitude and longitude each default to 6 when nothing is stored, and are
        // kept as floats rather than doubles.
        return mSharedPreferences.getFloat(KEY_SAVE_LEVEL,6);
    }

    public synchronized void setZoomLevel(float zoomSize) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(KEY_SAVE_LEVEL, zoomSize);
        editor.commit();
    }
    
    public synchronized float getLatitude() {
        return mSharedPreferences.getFloat(KEY_SAVE_LATITUDE,6);
    }

    public synchronized void setLatitude(float Latitude) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(KEY_SAVE_LATITUDE, Latitude);
        editor.commit();
    }
    
    public synchronized float getLogitude() {
        return mSharedPreferences.getFloat(KEY_SAVE_LOGITUDE,6);
    }
    public synchronized void setLogitude(float logitude) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(KEY_SAVE_LOGITUDE, logitude);
        editor.commit();
    }
    
    /**
     * The real-time video and capture flags both default to false.
     */
    public synchronized boolean isOpenRealVideo() {
        return mSharedPreferences.getBoolean(KEY_OPEN_REALVIDEO, false);
    }
    
    public synchronized void setOpenRealVideo(boolean isOpenRealVideo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_OPEN_REALVIDEO, isOpenRealVideo);
        editor.commit();
    }
    
    public synchronized boolean isCapture() {
        return mSharedPreferences.getBoolean(KEY_CAPTURE, false);
    }
    
    public synchronized void setCapture(boolean isCapture) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_CAPTURE, isCapture);
        editor.commit();
    }
   

}
