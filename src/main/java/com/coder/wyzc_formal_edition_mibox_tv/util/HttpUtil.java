/*
 * Sends form POSTs through one static AsyncHttpClient shared by all callers; the call returns at
 * once and the result arrives in the given handler.
 */
package com.coder.wyzc_formal_edition_mibox_tv.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步HTTP请求，整个应用共用一个AsyncHttpClient
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
