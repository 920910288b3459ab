/*
 * Dialog at the bottom of the screen that shares one title, text, image URL and link to WeChat,
 * WeChat Moments, QQ or Sina Weibo, using ShareSDK platform names. The four values are fixed at
 * construction and passed unchanged to SharedUtils for whichever button is tapped, and then the
 * dialog closes. The layout is set first, then margins, padding and text size are scaled, then
 * listeners are wired, because both later steps find views in that layout.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.SharedUtils;

/**
 * 分享对话框
 */

public class SharedDialog extends Dialog {

	/**
	 * Passed as the last argument to showShare.
	 */
	private String clickUrl;
	private String title;
	private String content;
	private String imageUrl;

	public SharedDialog(Context context, String title, String content, String imageUrl, String clickUrl) {
		super(context, R.style.MyDialogStyle);

		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.clickUrl = clickUrl;

		init();
		formatView();
		initListener();
	}

	private void init() {
		setContentView(R.layout.invitation_shared_dialog);

		// Pins the window to the bottom. Its width is LayoutUtil.format(720).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutUtil.format(720);
		getWindow().setAttributes(lp);
		// A touch outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}

	private void formatView() {
		LinearLayout llLayout = (LinearLayout) findViewById(R.id.shared_layout);
		TextView tvCancel = (TextView) findViewById(R.id.shared_cancel);

		// Top margin 50 and bottom margin 30, in the units LayoutUtil.format uses.
		LayoutUtil.formatCommonMargin(llLayout, 0, 50, 0, 30);

		LayoutUtil.formatCommonPadding(tvCancel, 0, 0, 0, 30);
		// The size is given in raw pixels, so the constant is applied without scaling by sp.
		tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_40);
	}

	private void initListener() {
		findViewById(R.id.shared_weixin).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// The share runs first, with the dialog's own context, and then the dialog closes.
				SharedUtils.getInstace().showShare(getContext(), Wechat.NAME, title, content, imageUrl, clickUrl);
				dismiss();
			}
		});
		findViewById(R.id.shared_weixin_comments).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				SharedUtils.getInstace().showShare(getContext(), WechatMoments.NAME, title, content, imageUrl, clickUrl);
				dismiss();
			}
		});
		findViewById(R.id.shared_qq).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				SharedUtils.getInstace().showShare(getContext(), QQ.NAME, title, content, imageUrl, clickUrl);
				dismiss();
			}
		});
		findViewById(R.id.shared_weibo).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				SharedUtils.getInstace().showShare(getContext(), SinaWeibo.NAME, title, content, imageUrl, clickUrl);
				dismiss();
			}
		});
		findViewById(R.id.shared_cancel).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// Cancel only closes the dialog.
				dismiss();
			}
		});
	}

}
