// Stand-in for xUtils' com.lidroid.xutils.HttpUtils: send makes the request with HttpURLConnection on a thread of its
// own and calls the callback on the main thread: onSuccess with the body for a 2xx answer, else onFailure. Characters
// a URL cannot hold (spaces, non-ASCII text) are percent-encoded as UTF-8 before sending; escapes already in it stay.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
	private static final int TIMEOUT_MS = 15000;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * send returns nothing here, while xUtils' send returns an HttpHandler through which a caller
	 * can cancel the request; a caller that needs that handle cannot get it here.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		// Each request runs on a thread of its own, where xUtils queues requests on a shared
		// thread pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				HttpURLConnection connection = null;
				try {
					StringBuilder encoded = new StringBuilder();
					for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
						int c = b & 0xff;
						if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
							encoded.append(String.format("%%%02X", c));
						} else {
							encoded.append((char) c);
						}
					}
					connection = (HttpURLConnection) new URL(encoded.toString()).openConnection();
					connection.setRequestMethod(method.name());
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					int code = connection.getResponseCode();
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					body = in == null ? "" : read(in);
					if (code < 200 || code >= 300) {
						error = new HttpException("HTTP " + code + " " + connection.getResponseMessage(), null);
					}
				} catch (IOException e) {
					error = new HttpException(e.toString(), e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final String result = body;
				final HttpException failure = error;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							callBack.onFailure(failure, failure.getMessage());
						}
					}
				});
			}
		}, "HttpUtils").start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
