/*
 * One permission entry read by Gson, where JSON key "k" fills id and "v" fills v; only getters
 * exist.
 */
package com.symetia.ceibaii.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @Name: PowerInfo
 * @Description: 权限信息
 */
public class PowerInfo {
	/**功能的权限*/
	@SerializedName("v")
	private int v;
	/**功能编号（如：AV_OSI_C_REALPLAY）*/
	@SerializedName("k")
	private String id;
	public String getId() {
		return id;
	}
	public int getV() {
		return v;
	}
	
	@Override
	public String toString() {
		return "PowerInfo [v=" + v + ", id=" + id + "]";
	}
}
