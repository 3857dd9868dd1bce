// Stand-in for xUtils' com.lidroid.xutils.http.callback.RequestCallBack: the stand-in HttpUtils calls one of these on
// the main thread when its request ends.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
