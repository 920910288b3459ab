/*
 * Turns async HTTP text answers into ApiResponse objects for subclasses. A body that parses goes
 * to the abstract onSuccess; a body that cannot be parsed, a network error or an HTTP error
 * becomes one message for onFailure(String), which shows a toast unless it is overridden. onCancel
 * reuses onFinish, except when the requesting Activity is already destroyed.
 */
package com.dallevio.travelbank.api;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.UIUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Description: 服务器应答处理。服务器的每个应答都交给 onSuccess（由调用者检查 getResult()），
 * 网络或 HTTP 错误交给 onFailure，两者之后调用 onFinish；请求被取消（界面 onPause）时也调用 onFinish，
 * 界面已销毁则不再调用。
 */
public abstract class ApiResponseHandler extends TextHttpResponseHandler {

	private static final String TAG = "ApiResponseHandler";

	private final Context context;

	public ApiResponseHandler(Context context) {
		// Bodies are decoded as UTF-8 before parsing.
		super("UTF-8");
		this.context = context;
	}

	/** 发出请求的界面，用于 cancelRequests(context, true) */
	Context getContext() {
		return context;
	}

	public abstract void onSuccess(ApiResponse apiResponse);

	/** 网络或服务器错误：提示错误信息 */
	public void onFailure(String errMessage) {
		UIUtils.showToastShort(errMessage);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onCancel() {
		// A non-Activity context always gets onFinish; an Activity gets it only if not yet
		// destroyed, so no finish code touches a dead screen.
		if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
			onFinish();
		}
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String responseString) {
		ApiResponse response = null;
		try {
			// A body that throws while parsing leaves response null, as does one that parses to
			// null; both end in onFailure.
			response = JSON.parseObject(responseString, ApiResponse.class);
		} catch (RuntimeException e) {
			Logger.e(TAG, "bad answer: " + responseString);
		}
		if (response == null) {
			onFailure("服务器数据异常");
		} else {
			onSuccess(response);
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Logger.e(TAG, "request failed: " + statusCode + " " + throwable);
		// Status 0 means no HTTP answer arrived at all. Any other code is shown in the message,
		// for example 500 gives "服务器错误（500）".
		onFailure(statusCode == 0 ? "网络连接失败，请检查网络" : "服务器错误（" + statusCode + "）");
	}
}
