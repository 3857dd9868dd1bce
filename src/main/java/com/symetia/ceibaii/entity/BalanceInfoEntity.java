package com.symetia.ceibaii.entity;

/**
 * @Name: BalanceInfoEntity
 * @Description: 负载均衡返回前置实体
 */
public class BalanceInfoEntity {
	/**基础服端口*/
	private String baseServerPort;
	/**pss服端口*/
	private String ps;
}
