/*
 * One user saved under a ServerEntity in the login history; writeLoginList matches users by exact
 * userName and overwrites the password on every save.
 */
package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * @Name: UserEntity
 * @Description: 登录记录中的用户
 */
public class UserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用户名 */
	private String userName;
	/** 密码，不保存密码时为空串 */
	private String password;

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
