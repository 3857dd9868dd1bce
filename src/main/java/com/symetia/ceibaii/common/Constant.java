/*
 * Shared constants: the center-ability path and ability codes, the HTTP scheme and action paths,
 * result and side-menu option codes, and start/stop codes for online and alarm status updates.
 * URL_HEAD holds only the scheme, with no host. Several groups reuse the same small integers, so a
 * value only has meaning together with the group it belongs to.
 */
package com.symetia.ceibaii.common;

public class Constant {

	/**
	 * 权限代码
	 */

	//中心能力
	public static final String GET_CENTER_ALL_POWER = "/center/powers";
	
	//中心能力 抓拍相关的能力位
	public static final String CAPTURE_POWER_314 = "314";
	/**
	 * Ability codes are strings because some, like this one and REALTIME_VIDEO_POWER_201, carry a
	 * hyphenated suffix rather than being a plain number.
	 */
	public static final String CAPTURE_POWER_201 = "201-20";
	
	//中心能力 实时监控相关
	public static final String REALTIME_VIDEO_POWER_201 = "201-0";
	public static final String REALTIME_VIDEO_POWER_303 = "303";
	/**
	 * 路由方式
	 */
	// 协议头
	public static final String URL_HEAD = "http://";
	// 查询结果路径
	public static final String URL_QUERYRESULT_PATH = "/EasyManager/main/queryResult.action";
	// 发送消息路径
	public static final String URL_SENDMESSAGE_PATH = "/EasyManager/main/sendMessage.action";

	/**
	 * 监听选项的选择
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 1;
	/**
	 * The codes jump from 1 to 24, so these four do not collide with RESULT_OK or RESULT_CANCEL.
	 */
	public static final int RESULT_WIN = 24;
	public static final int RESULT_CHANNEL = 25;
	public static final int RESULT_MUTE = 26;
	public static final int RESULT_CURRENTPAGER = 27;
	
	/**
	 * 侧边栏监听
	 */
	public static final int OPTIONS_REALTIMESTATUS = 1;
	public static final int OPTIONS_SETTING = 2;
	public static final int OPTIONS_WARNINGLIST = 3;
	public static final int OPTIONS_TRACKPLAY = 4;
	public static final int OPTIONS_REALBACKLIST = 5;
	
	/**
	 * The ITEMREALBACK_* and ITEMOPTIONS_* codes both start at 1 and overlap with the OPTIONS_*
	 * codes, so each set has to be read in its own context.
	 */
	public static final int ITEMREALBACK_TYPE = 1;
	public static final int ITEMREALBACK_LIST = 2;
	public static final int ITEMOPTIONS_MAP = 1;
	public static final int ITEMOPTIONS_VIDEO = 2;
	public static final int ITEMOPTIONS_TRACKPLAY = 3;
	public static final int ITEMOPTIONS_PLAYBACK = 4;
	
	/**
	 *取消自动登录
	 */
	public static final String LOGIN_CANCELAUTO = "cancelauto";
	
	/**
	 * 报警和在线状态自动更新
	 */
	public static final int START_RECV_OL_STATUS = 1;
	public static final int STOP_RECV_OL_STATUS = 2;
	
	/**
	 * The alarm codes repeat the online-status values 1 and 2, so a caller must know which update
	 * a code refers to.
	 */
	public static final int START_RECV_ALARM_STATUS = 1;
	public static final int STOP_RECV_ALARM_STATUS = 2;
}
