/*
 * Shows a centered, fixed-width dialog with three payment choices and reports the user's pick
 * through a VideoPayListener. The constructor sets the layout and window size first, then wires
 * the three buttons. Each click calls the matching listener method, if one is set, and then
 * dismisses the dialog, so the listener runs while the dialog is still showing.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;

/**
 * 视频付款弹窗
 * 
 * 
 */
public class VideoPayDialog extends Dialog {
	/**
	 * Optional: if it is left null, a click still closes the dialog but reports nothing. Each
	 * handler reads the field at click time, so it can be set any time before the click.
	 */
	public VideoPayListener mListener;

	public void setOnVideoPayListener(VideoPayListener listener) {
		mListener = listener;
	}

	public VideoPayDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		// init must run before initlistener, because setContentView is what lets findViewById find
		// the three buttons.
		init();
		initlistener();
	}

	public void init() {
		setContentView(R.layout.dialog_video_pay);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.width = LayoutUtil.format(720);
		getWindow().setAttributes(params);
		// Only taps outside the dialog are blocked; the back key can still cancel it, and then no
		// listener method is called.
		this.setCanceledOnTouchOutside(false);

	}

	public void initlistener() {

		TextView mAlipay = (TextView) findViewById(R.id.video_pay_alipay);
		TextView mWeixin = (TextView) findViewById(R.id.video_pay_weixin);
		TextView mBalance = (TextView) findViewById(R.id.video_pay_balance);

		mAlipay.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.alipay();
				}
				VideoPayDialog.this.dismiss();
			}
		});
		mWeixin.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.weixin();
				}
				VideoPayDialog.this.dismiss();
			}
		});
		mBalance.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.balance();
				}
				VideoPayDialog.this.dismiss();
			}
		});

	}

	public static interface VideoPayListener {
		/**
		 * 支付宝
		 */
		public void alipay();

		/**
		 * 微信
		 */
		public void weixin();

		/**
		 * 余额
		 */
		public void balance();
	}

}
