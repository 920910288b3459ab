/*
 * Holds one process-wide AsyncHttpClient that every caller reaches through getHttpClient. Its
 * single customization is at request creation: each request is given its own BasicHttpContext
 * layered over the shared context, instead of running directly in the shared one.
 */
package com.dallevio.travelbank.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Description: 全应用共用的 HTTP 客户端（取消请求用 cancelRequests(context, true)）。
 * 每个请求用自己的 HTTP 上下文（共用的上下文为其父）：同时发出的请求不会互相拿到对方已释放的连接
 */
public class ApiHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// Attributes set during this request go into the child context, while lookups not
			// found there fall back to the shared parent, so concurrent requests keep their
			// per-request state apart.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Returns the same instance on every call, so cancelling by Context here affects requests
	 * started anywhere in the app.
	 */
	public static AsyncHttpClient getHttpClient() {
		return client;
	}
}
