package com.welvorix.apis;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 慧安SDK接口
 * 
 */

public class WelvorixAPIs {
	// 错误码
	public static final int ERR_CLTDA_SUCCESS = 0; // 登录成功
	public static final int ERR_CLTDA_MEMNOTENOUGH = 1; // 内存不足
	public static final int ERR_CLTDA_PASSWORDERR = 2; // 用户名密码错误
	public static final int ERR_CLTDA_FAILED = 3; // 登录失败
	/**
	 * 200 and up are SDK-side states, while 1 to 3 and 26 come from the login or parameter checks.
	 */
	public static final int ERR_CLTDA_PROCESS = 200; //只之前操作还未完毕
	public static final int ERR_CLTDA_PARAMETER = 26;  //参数错误
	public static final int ERR_CLTDA_INVALIDHANDLE = 201; // 无效句柄
	public static final int ERR_CLTDA_BUFFNOTENOUGH = 202; // 缓冲区不足
	public static final int ERR_CLTDA_NOTINIT = 203; // 慧安接口没有初始化
	public static final int ERR_CLTDA_NOCONNECT = 204; // 与服务器没有连接
	public static final int ERR_CLTDA_CONNING = 205; // 连接服务器登录用户信息
	public static final int ERR_CLTDA_TIMEOUT = 206; // 请求超时
	public static final int ERR_CLTDA_PARSEJSON = 207; // 解析JSON包出错
	public static final int ERR_CLTDA_WEBREQFAILED = 208; // WEB请求失败
	public static final int ERR_CLTDA_WEBERRRESULT = 209; // WEB请求执行强求错误
	
	
	// 客户端类型
	public static final int CLIENT_TYPE_WINDOWS = 0; // Windows客户端
	public static final int CLIENT_TYPE_MAC = 1; // Mac客户端
	public static final int CLIENT_TYPE_IPHONE = 6; // ios的 iphone 手机
	public static final int CLIENT_TYPE_IPAD = 7; // ios的 ipad 平板
	public static final int CLIENT_TYPE_ANDROID_PHONE = 8; // 安卓的 手机
	public static final int CLIENT_TYPE_ANDROID_PAD = 9; // 安卓的 平板

	// 语言类型
	public static final int LANG_zh_CN = 0; // 中文
	public static final int LANG_EN = 1; // 英文

	// JSONC字符串coding方式
	public static final int JSON_CODING_GB2312 = 0;
	public static final int JSON_CODING_UTF8 = 1;
	
	// 报警类型
	public static final int ALARMTYPE_ALL = 0; // 所有报警
	
	//报警级别
	public static final int GRADE_ALARM_ALL = 0;  //所有报警级别的消息
	/**
	 * Spelled GARDE; callers refer to this name.
	 */
	public static final int GARDE_ALARM_HIGHEST = 1; //最高级别报警的消息
	
	//处理类型
	public static final int DEALTYPE_ALL = 0; //所有报警
	public static final int DEALTYPE_NOTDEAL = 1; //未处理报警
	public static final int DEALTYPE_DEAL= 2; //已处理报警
	
	
	// 接口回调消息
	public static final int CLTDA_MSG_CONN_OFFLINE        = 1; /* 未连接到服务器 */
	public static final int CLTDA_MSG_CONN_ONLINE         = 2; /* 连接服务器成功 */
	public static final int CLTDA_MSG_LOGIN_FAILED        = 3; /* 连接服务器登录失败 */
	public static final int CLTDA_MSG_LOGIN_OK            = 4; /* 登录服务器成功 */ 
	public static final int CLTDA_MSG_ALM_MSG             = 5; /* 报警消息通知 */
	public static final int CLTDA_MSG_ALMDEAL_MSG         = 6; /* 某个报警已被其他客户端处理完毕 */
	public static final int CLTDA_MSG_GPS_MSG             = 7; /* GPS消息通知 */
	public static final int CLTDA_MSG_OPERATION_RET       = 10; /* 操作返回 */
	/**
	 * Values 8 and 9 are unused; callback code should not expect them.
	 */
	public static final int CLTDA_MSG_DEV_OL_STATUS       = 11; /* 设备在线的通知 */
	
	/** 加载native */
	static {
		// SVRSDK is loaded before CEIBAAPIs, so keep this order when adding or renaming libraries.
		System.loadLibrary("SVRSDK");
		System.loadLibrary("CEIBAAPIs");
	}

	/**
	 * 用户登录
	 * 
	 * @return
	 */
	public native int LoginServer(String serverIP, int serverPort,
			int clientType, String webPort, String accPwToken, int timeOut,
			String[] detailInfo);

	/**
	 * 取得余额数据
	 * 
	 * @return
	 */
	public native int GetBalanceInfo(int nServer);
	
	/** 
	*@Title: LogoutServer 
	*@Description: 注销接口
	*@param nServer   服务器连接句柄
	*@return  ERR_CLTDA_SUCCESS 0 成功退出,同时慧安内部退出连接服务器，清理数据
	*/ 
	public native int LogoutServer(int nServer);

	/**
	 * 取得设备组织列表树
	 * 
	 * @return
	 */
	public native int GetDevSiteTree(int nServer);

	/**
	 * 订阅设备的GPS信息
	 * 
	 * @return
	 */
	public native int DynamicGpsSub(int nServer, Object[] subInfo);

	/**
	 * 取得设备的最后一次GPS信息
	 * 
	 * @return
	 */
	public native int GetLastGPS(int nServer, Object[] outInfo);
	
	/**
	 * Entry point for messages sent to this object; cmd is one of the CLTDA_MSG_* values. The
	 * whole loop runs under the same lock as register and unregister, so the list cannot change
	 * mid-iteration, but a listener that blocks here also blocks registration.
	 */
	public int CommandCallback(int cmd, byte[] detailInfo, int nLen)
	{
		synchronized (this) {
			// Every listener sees the same detailInfo array, so a listener that changes it changes
			// what later listeners receive.
			for (IRegisterIOTCListener listen: mIOListener)
			{
				// A null registered through registerIOListener stays in the list, and this check
				// skips it.
				if(listen != null)
				{
					listen.receviceSessionInfo(cmd, detailInfo, nLen);
				}
			}
		}
		// Always returns 0, whatever the listeners do.
		return 0;
	}
	
	
	//list listener
	private List<IRegisterIOTCListener> mIOListener = new ArrayList<IRegisterIOTCListener>();
	
	/**
	 * Adds a listener only if an equals-equal one is not already present, so registering twice
	 * still delivers each message once.
	 */
	public void registerIOListener(IRegisterIOTCListener l)
	{
		synchronized (this) {
			if(!mIOListener.contains(l))
				mIOListener.add(l);
		}
	}
	
	public void unregisterIOListener(IRegisterIOTCListener l)
	{
		synchronized (this) {
			// The contains check only avoids a no-op; remove(Object) drops just the first match,
			// and duplicates cannot occur.
			if(mIOListener.contains(l))
				mIOListener.remove(l);
		}
	}
	
	private final static String TAG = "WelvorixAPIs"; 
	
	/**
	*@Title: StartPushAlarm 
	*@Description: 开始订阅实时JPUSH  报警/在线离线 消息
	*@param nServer       连接句柄
	*@param nJPushTyp     1为JPUSH  2为百度 
	*@param jPushReg      向JPUSH/百度 注册返回的ID
	*@param deviceID      设备ID  规则  ALARMTYPE_ALL 为所有设备 设备1;设备2;  为具体的设备 都为对应设备则需要加上 ;
	*@param alarmType     0 为所有报警类型 具体类型值参考类定义 
	*@return  
	*/
	public native int StartPushAlarm(int nServer, int nJPushTyp, String jPushReg, String deviceID, int alarmType);
	
	/** 
	*@Title: StopPushAlarm 
	*@Description: 停止订阅实时推送消息
	*@param nServer   连接句柄
	*@param nJPushTyp  1为JPUSH  2为百度 
	*@param jPushReg   向JPUSH/百度 注册返回的ID
	*@param deviceID   设备ID  规则  ALARMTYPE_ALL 为所有设备 设备1;设备2;  为具体的设备 都为对应设备则需要加上 ;
	*@return  
	*/ 
	public native int StopPushAlarm(int nServer, int nJPushTyp, String jPushReg, String deviceID);
	
	/** 
	*@Title: StartRecvDevOnline 
	*@Description: 开始接收设备在线状态通知
	*@param nServer   连接句柄
	*@return  
	*/ 
	public native int StartRecvDevOnline(int nServer);
	/** 
	*@Title: StopRecvDevOnline 
	*@Description: 停止接收设备在线状态通知
	*@param nServer   连接句柄
	*@return  
	*/ 
	public native int StopRecvDevOnline(int nServer);
	
	/** 
	*@Title: QueryRecentAlarm 
	*@Description: 获取最近报警列表
	*@param nServer       连接句柄
	*@param alarmType     ALARMTYPE_ALL 为所有报警类型，具体类型值参考类定义,所有报警 为 ALARMTYPE_ALL
	*@param alarmList     需要new new AlarmInfo[]alarmList = AlarmInfo[20]    传入 alarmList调用方法后alarmList填充成对应的数据  
	*@param aIndex        起始索引
	*@param aCount        返回数据个数
	*@param dealType      处理状态
	*@param grade         报警级别
	*@param option        客户端类型 值参考客户端类定义
	*@return  
	*/ 
	public native int QueryRecentAlarm(int nServer, int alarmType, Object[] alarmList, 
			int aIndex, int aCount, int dealType, int grade, int option);
	
	/** 
	*@Title: QueryAlarm 
	*@Description: 查询报警
	*@param nSerevr       连接句柄
	*@param devID         设备ID  ALARMTYPE_ALL 为所有设备 其他具体设备ID 规则 设备1;设备2; 为指定设备类型
	*@param alarmType     ALARMTYPE_ALL 为所有报警类型，具体传 报警类型CSV   CSV格式：S_0_24;G_35_36;S_5
	*@return  
	*/ 
	public native int QueryAlarm(int nSerevr, String devID, String alarmType, 
			String[] alarmList, int aStartUTCTime, int aEndUTCTime,
			int aIndex, int aCount, int userFlags);
	
	/** 
	*@Title: DealAlarm 
	*@Description: 报警处理
	*@param nServer       连接服句柄
	*@param devID         设备ID  具体ID  
	*@param alarmInfo     B1C2023456789012345678901-B1C2023456789015-undefined;AlarmDevID-AlarmID-UniqueID 
	*@param dType         处理类型 1为处理2为不处理
	*@param msg           处理操作提示语
	*@param UserFlags     用户自定义字段
	*@return  
	*/ 
	public native int DealAlarm(int nServer, String devID, Object[] alarmInfo,
			int dType, int[] msg, Object[] UserFlags);
	
	/** 
	*@Title: StartRecvAlarm 
	*@Description: 开始接收报警
	*@param nServer
	*@param alarmType      ALARMTYPE_ALL 为所有报警类型，具体类型值参考类定义,所有报警 为 ALARMTYPE_ALL
	*@param AlarmGrade     报警级别 0为所有报警 1为最高级别报警
	*@return  
	*/ 
	public  native int StartRecvAlarm(int nServer, int alarmType, int AlarmGrade);
	
	/** 
	*@Title: StopRecvAlarm 
	*@Description:停止接受报警
	*@param nServer
	*@param alarmType  ALARMTYPE_ALL 为所有报警类型，具体类型值参考类定义,所有报警 为 ALARMTYPE_ALL
	*@return  
	*/ 
	public  native int StopRecvAlarm(int nServer, int alarmType);
	
}
