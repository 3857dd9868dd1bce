package com.symetia.ceibaii.webservice;

/**
 * Operation log type codes, sent to the server as strings in "group-index" form. Group 200 holds
 * playback, clip and search events, 201 live video and remote device operations, 202 recording
 * deletion and 209 mobile device operations. Every value is distinct and must stay so, since the
 * code alone names the event type.
 */
public class LogType {
	/**
	 * This is the only code in group 209.
	 */
	public static final  String Handle = "209-1";			//移动设备事件log  源：终端                                  类型:操作类型  
	/**
	 * The indexes in group 200 are not listed in numeric order and skip 1, 5, 9 and 13, so check
	 * all of them before choosing a new one.
	 */
	public static final  String Playback = "200-0";			//1. 终端连接服务器登录后过来的回放事件log  源：终端  类型:回放类型 
	public static final  String Montage = "200-2";			//2. 终端连接服务器登录后过来的剪辑事件log  源：终端 类型:回放类型 
	public static final  String Search_for  = "200-3";  	//3. 终端连接服务器登录后过来的查找事件log  源：终端  类型:回放类型 
	public static final  String Local_hard_Clips = "200-6";	//4. 终端连接服务器登录后过来的本地硬盘剪辑事件log  源：终端                     类型:本地硬盘剪辑类型 
	public static final  String Local_hard_disk_playback = "200-4";//5. 终端连接服务器登录后过来的本地硬盘回放事件log  源：终端  类型:本地硬盘回放类型 
	public static final  String Local_hard_drive_search = "200-7";	//6. 终端连接服务器登录后过来的本地硬盘查找事件log  源：终端
	public static final  String Remote_hard_disk_playback = "200-8";//7. 终端连接服务器登录后过来的远程硬盘回放事件log  源：终端  类型:远程硬盘回放类型 
	public static final  String Remote_hard_disk_clips = "200-10";	//8. 终端连接服务器登录后过来的远程硬盘剪辑事件log  源：终端                     类型:远程硬盘剪辑类型 
	public static final  String Remote_hard_disk_search = "200-11";	//9. 终端连接服务器登录后过来的远程硬盘查找事件log  源：终端  类型:远程硬盘查找类型
	public static final  String Evidence_Playback = "200-16";		//10. 终端登录服务器过来的证据回放事件log  源：终端               类型:证据回放类型 
	public static final  String Server_Playback = "200-12";			//11. 终端登录服务器后的服务器回放事件log  源：服务器           类型:服务器回放类型 
	public static final  String Server_Clips = "200-14";			//12. 终端登录服务器后的服务器剪辑事件log  源：服务器             类型:服务器剪辑类型 
	public static final  String Server_search = "200-15";			//13. 终端登录服务器后的服务器查找事件log  源：服务器 
	public static final  String Video = "201-0";					//14. 终端登录服务器后的实时视频事件log  源：服务器 
	public static final  String PTZ = "201-1";						//16. 云台事件log  源：服务器                          类型:云台 
	public static final  String Straight_Video = "201-2";			//17. 服务器实时视频事件log  源：服务器    类型:服务器实时视频类型 
	public static final  String Device_Format = "201-3";			//18. 设备格式化事件log  源：服务器                     类型:格式化类型 
	public static final  String Device_remote_parameter_settings = "201-4";	//19. 设备远程参数设置事件log  源：服务器      类型:设备远程参数设置类型 
	public static final  String Equipment_upgrades = "201-5";		//20. 设备升级事件log  源：服务器                      类型:设备升级类型 
	public static final  String DvrTalk = "201-6";					//21. 对讲事件log  源：服务器                          类型:对讲类型 
	public static final  String DvrListen = "201-7";				//22. 监听事件log  源：服务器                          类型:监听类型 
	public static final  String DvrGpsConfig = "201-8";				//23. 远程GPS设置事件log  源：服务器                   类型:远程GPS设置类型 
	public static final  String DvrVideoLevel = "201-9";			//24. 远程视频属性事件log  源：服务器                   类型:远程视频属性
	public static final  String DvrFence = "201-10";				//25. 远程欧式围栏事件log  源：服务器                  类型:远程欧式围栏 
	public static final  String DvrVersion = "201-11";				//26. 远程查看设备版本事件log  源：服务器               类型:远程查看设备版本 
	public static final  String DvrSendMessage = "201-12";			//27. 发送文本消息事件log  源：服务器                   类型:发送文本消息 
	/**
	 * The source of this code and the next is the web side, not the server.
	 */
	public static final  String WebETC = "201-13";					//28. Web操作事件（包括：添加，删除终端，修改终端，分派终端，修改通道） log  源：web端 
	public static final  String DvrRestart = "201-14";				//29. 重启设备事件log                                 源：web端 
    public static final  String Broadcast = "201-15";				//30. 广播事件log                                     源：服务器 
    public static final  String IO_Setting = "201-16";				//31. IO设置事件log  源：服务器                         类型:IO设置类型      
	/**
	 * This is the only code in group 202.
	 */
	public static final  String Delete_Video = "202-1";				//32. 删除录像log   源：web                              类型:删除录像 
}
