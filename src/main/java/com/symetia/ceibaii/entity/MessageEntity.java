/*
 * Plain holder for the parameters of a query about a sent message's result: query URL, vehicle
 * number, message text, sending account, and a start/end time window. Every field is a string with
 * no default or validation, so a field that is never set stays null.
 */
package com.symetia.ceibaii.entity;

/**
 * @Name: MessageEntity
 * @Description: 已发送消息的结果查询参数
 */
public class MessageEntity {

	/** 查询地址 */
	private String url;
	/** 车辆号码 */
	private String carNo;
	/** 消息内容 */
	private String message;
	/** 发送账户 */
	private String account;
	/** 查询开始时间 */
	private String startTime;
	/** 查询结束时间 */
	private String endTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
