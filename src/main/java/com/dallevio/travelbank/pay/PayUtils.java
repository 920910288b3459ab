/*
 * Builds an order string from subject, body and price, using the current time in milliseconds as
 * the trade number. The blocking PayTask call runs on a new thread, and its reply is parsed into a
 * PayResult. The listener call is then posted to the main looper so it can touch the UI. Each
 * getInstance call creates a new object.
 */
package com.dallevio.travelbank.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付, 结果在主线程回调
 */
public class PayUtils {

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnPayCompleteListener {
		void onComplete(PayResult result);
	}

	private PayUtils(Activity activity) {
		mActivity = activity;
	}

	public static PayUtils getInstance(Activity activity) {
		return new PayUtils(activity);
	}

	/**
	 * 支付
	 *
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额(元)
	 */
	public void pay(String subject, String body, String price, final OnPayCompleteListener listener) {
		final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PayResult result = new PayResult(new PayTask(mActivity).pay(orderInfo, true));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Called without a null check, so callers must pass a listener.
						listener.onComplete(result);
					}
				});
			}
		}).start();
	}
}
