// Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo: the body of a successful request in result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
