/*
 * Activity that WeChat starts with a payment result: onCreate hands the launching intent to a
 * WeChat API object, which calls back onResp.
 */
package com.dallevio.travelbank.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dallevio.travelbank.listener.WxPayObserver;
import com.dallevio.travelbank.wxpay.WxPayUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: 把微信的回答 (errCode) 交给 WxPayObserver
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WxPayUtils.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode is the only field passed on; WxPayObserver carries it to whoever listens for the
		// result.
		WxPayObserver.getInstance().post(resp.errCode);
		finish();
	}
}
