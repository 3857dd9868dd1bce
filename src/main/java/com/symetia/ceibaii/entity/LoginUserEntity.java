/*
 * Plain holder for the current login's server, user name and password; loginTask in LoginActivity
 * fills one in and hands it to the application object before starting the login task.
 */
package com.symetia.ceibaii.entity;

/**
 * @Name: LoginUserEntity
 * @Description: 当前登录的用户
 */
public class LoginUserEntity {

	/** 服务器地址，可带":端口" */
	private String serverIp;
	/** 用户名 */
	private String userName;
	/** 密码 */
	private String password;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
