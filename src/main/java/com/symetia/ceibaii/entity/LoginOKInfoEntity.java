/*
 * Holds a successful login's reply as four plain fields (error cause, error code, client id and
 * keep-live value), with accessors and a readable toString.
 */
package com.symetia.ceibaii.entity;

/**
 * @Name: LoginOKInfoEntity
 * @Description: 登陆成功实体
 */
public class LoginOKInfoEntity {

	private String errorcause ;
	/**
	 * The int fields default to 0 until their setters run.
	 */
	private int    errorcode;
	private int    clientid ;
	private int    keeplive ;
	public String getErrorcause() {
		return errorcause;
	}
	public void setErrorcause(String errorcause) {
		this.errorcause = errorcause;
	}
	public int getErrorcode() {
		return errorcode;
	}
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	public int getClientid() {
		return clientid;
	}
	public void setClientid(int clientid) {
		this.clientid = clientid;
	}
	public int getKeeplive() {
		return keeplive;
	}
	public void setKeeplive(int keeplive) {
		this.keeplive = keeplive;
	}
	/**
	 * The printed label reads LoginInfoEntity rather than this class's name, so text searches in
	 * output must use that label.
	 */
	@Override
	public String toString() {
		return "LoginInfoEntity [errorcause=" + errorcause + ", errorcode="
				+ errorcode + ", clientid=" + clientid + ", keeplive="
				+ keeplive + "]";
	}
	
}
