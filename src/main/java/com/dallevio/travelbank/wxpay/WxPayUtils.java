/*
 * Sends WeChat pay requests through an IWXAPI made for the given activity; the outcome arrives
 * later through WXPayEntryActivity and WxPayObserver, not as a return value of pay.
 */
package com.dallevio.travelbank.wxpay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付, 结果由 wxapi.WXPayEntryActivity 经 WxPayObserver 发出
 */
public class WxPayUtils {

	public static final String APP_ID = "YOUR_WX_APP_ID";

	private final IWXAPI mApi;

	private WxPayUtils(Activity activity) {
		mApi = WXAPIFactory.createWXAPI(activity, APP_ID);
	}

	/**
	 * Returns a new object on each call, each with its own IWXAPI.
	 */
	public static WxPayUtils getInstance(Activity activity) {
		return new WxPayUtils(activity);
	}

	/**
	 * 支付
	 *
	 * @param body 商品描述
	 * @param totalPrice 金额(元)
	 */
	public void pay(String body, String totalPrice) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = String.valueOf(System.currentTimeMillis());
		mApi.sendReq(req);
	}
}
