/*
 * One server in the saved login history, matched by its address string, together with the users
 * saved for it; it is Serializable along with UserEntity, and its user list is never null.
 */
package com.symetia.ceibaii.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Name: ServerEntity
 * @Description: 登录记录中的服务器，及其保存的用户
 */
public class ServerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器地址 */
	private String serverName;
	/** 端口 */
	private String port;
	/** 该服务器保存的用户，不为null */
	private List<UserEntity> userList = new ArrayList<UserEntity>();

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * This returns the live list rather than a copy; writeLoginList in LoginActivity adds users to
	 * it in place.
	 */
	public List<UserEntity> getUserList() {
		return userList;
	}

	/**
	 * 传入null时保存空列表
	 */
	public void setUserList(List<UserEntity> userList) {
		this.userList = (userList != null) ? userList : new ArrayList<UserEntity>();
	}

}
