/*
 * Lists the client error codes and maps a raw numeric code either to a string resource id for its
 * message or to a colour flag. Both static mappers switch on literal numbers rather than on the
 * constants. A new constant therefore has to be added to each switch as well, or its code falls
 * into the default branch.
 */
package com.symetia.ceibaii.common;

import com.ixnetia.ceibaii.herocms.R;

public enum ErrorCode {
	/**
	 * 枚举定义错误码
	 */
	ERR_CLTDA_SUCCESS(0),// 操作成功
	ERR_CLTDA_MEMNOTENOUGH(1),// 内存不足
	ERR_CLTDA_PASSWORD(2),// 输入的密码不正确

	ERR_CLTDA_PARAMETER(26),// 输入参数不合理

	ERR_CLTDA_PROCESS(200),// 操作正在处理

	ERR_CLTDA_INVALIDHANDLE(201),// 无效句柄
	ERR_CLTDA_NOINIT(203),// 未初始化就调用其他接口
	ERR_CLTDA_NOCONNECT(204),// 未连接
	ERR_CLTDA_CONNING(205),// 正在连接
	ERR_CLTDA_TIMEOUT(206),// 连接超时
	ERR_CLTDA_PARSEJSON(207),// 解析json错误
	ERR_CLTDA_WEBREQFAILED(208),
	ERR_CLTDA_WEBERRRESULT(209),
	ERR_CLTDA_OFFLINE(210),
	;

	/**
	 * Set once by the constructor and read back through getCode.
	 */
	private int value = 0;

	private ErrorCode(int value) {
		this.value = value;
	}
	
	public int getCode(){
		return value;
	}

	/**
	 * Returns a string resource id, not the code. For example, 206 gives
	 * R.string.ERR_CLTDA_TIMEOUT, while 202, which has no constant, gives R.string.UNKNOW.
	 */
	public static int parseCode(int code) {
		// This copy of code is overwritten on every branch, including default.
		int err = code;
		switch (code) {
		case 0:
			err = R.string.ERR_CLTDA_SUCCESS;
			break;
		case 1:
			err = R.string.ERR_CLTDA_MEMNOTENOUGH;
			break;
		case 2:
			err = R.string.ERR_CLTDA_PASSWORD;
			break;
		case 26:
			err = R.string.ERR_CLTDA_PARAMETER;
			break;
		case 200:
			err = R.string.ERR_CLTDA_PROCESS;
			break;
		case 201:
			err = R.string.ERR_CLTDA_INVALIDHANDLE;
			break;
		case 203:
			err = R.string.ERR_CLTDA_NOINIT;
			break;
		case 204:
			err = R.string.ERR_CLTDA_NOCONNECT;
			break;
		case 205:
			err = R.string.ERR_CLTDA_CONNING;
			break;
		case 206:
			err = R.string.ERR_CLTDA_TIMEOUT;
			break;
		case 207:
			err = R.string.ERR_CLTDA_PARSEJSON;
			break;
		case 208:
			err = R.string.ERR_CLTDA_WEBREQFAILED;
			break;
		case 209:
			err = R.string.ERR_CLTDA_WEBERRRESULT;
			break;
		case 210:
			err = R.string.ERR_CLTDA_OFFLINE;
			break;
		default:
			err = R.string.UNKNOW;
			break;
		}
		return err;
	}

	/**
	 * Returns true for success (0) and for any unlisted code, and false for each listed error. For
	 * example, 210 gives false and 202 gives true.
	 */
	public static boolean parseCodeColor(int code) {
		boolean color = false;//字体颜色
		switch (code) {
		case 0:
			color = true;
			break;
		case 1:
			color = false;
			break;
		case 2:
			color = false;
			break;
		case 26:
			color = false;
			break;
		case 200:
			color = false;
			break;
		case 201:
			color = false;
			break;
		case 203:
			color = false;
			break;
		case 204:
			color = false;
			break;
		case 205:
			color = false;
			break;
		case 206:
			color = false;
			break;
		case 207:
			color = false;
			break;
		case 208:
			color = false;
			break;
		case 209:
			color = false;
			break;
		case 210:
			color = false;
			break;
		default:
			color = true;
			break;
		}
		return color;
	}	
}
