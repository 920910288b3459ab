package com.dallevio.travelbank.api;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Description: 全应用共用的 HTTP 客户端（取消请求用 cancelRequests(context, true)）
 */
public class ApiHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getHttpClient() {
		return client;
	}
}
