// Stand-in for xUtils' com.lidroid.xutils.exception.HttpException: why a request of the stand-in HttpUtils failed.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
