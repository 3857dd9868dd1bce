/*
 * Plain bean for one operation-log entry: terminal id, time, type, message and a numeric source,
 * each read and written through its own getter and setter with no checks.
 */
package com.symetia.ceibaii.webservice;

/**操作日志
 * 
 *
 */
public class DataEntity {
	/**终端id*/
	private String terid;
	
	/**日志时间*/
	private String time;
	
	/**日志类型(见LogType)*/
	private String type;
	
	/**日志内容*/
	private String msg;
	
	/**日志来源*/
	private int source;

	public String getTerid() {
		return terid;
	}

	public void setTerid(String terid) {
		this.terid = terid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
