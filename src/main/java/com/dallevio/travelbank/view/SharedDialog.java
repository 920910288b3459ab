/*
 * Shows a share dialog anchored to the bottom of the screen, with three platform buttons and a
 * cancel button. The constructor sets the content and window layout first, then adjusts margins,
 * padding and text size through LayoutUtil, and then wires the buttons. The later steps need
 * setContentView to have run so findViewById can find the views. Each platform button calls
 * LoginUtils' showShare with that platform's ShareSDK NAME and a fixed title and text, then closes
 * the dialog.
 */
package com.dallevio.travelbank.view;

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

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.config.Constants;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.LoginUtils;
import com.dallevio.travelbank.utils.MyOnClickListener;

public class SharedDialog extends Dialog {

    public SharedDialog(Context context, String hint) {
        super(context, R.style.MyDialogStyle);
        init();
        formatView();
        initListener();
    }

    private void init() {
        setContentView(R.layout.invitation_shared_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Anchored to the bottom with its width from Constants. Touches outside the window do not
        // close it.
        lp.gravity = Gravity.BOTTOM;
        lp.width = Constants.WIDTH_720;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    private void formatView() {
        LinearLayout llLayout = (LinearLayout) findViewById(R.id.shared_layout);
        TextView tvCancel = (TextView) findViewById(R.id.shared_cancel);
        // The margin and padding numbers are handed to LayoutUtil as given. The text size uses
        // COMPLEX_UNIT_PX, so Constants.FONT_40 is applied as raw pixels rather than scaled sp.
        LayoutUtil.formatCommonMargin(llLayout, 0, 50, 0, 30);
        LayoutUtil.formatCommonPadding(tvCancel, 0, 0, 0, 30);
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constants.FONT_40);
    }

    private void initListener() {
        findViewById(R.id.shared_weixin).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // showShare gets the dialog's context and runs before dismiss. The QQ and Weibo
                // handlers below differ only in the platform NAME they pass.
                LoginUtils.getInstace().showShare(getContext(), Wechat.NAME, "标题", "文本");
                SharedDialog.this.dismiss();
            }
        });
        findViewById(R.id.shared_qq).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                LoginUtils.getInstace().showShare(getContext(), QQ.NAME, "标题", "文本");
                SharedDialog.this.dismiss();
            }
        });
        findViewById(R.id.shared_weibo).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                LoginUtils.getInstace().showShare(getContext(), SinaWeibo.NAME, "标题", "文本");
                SharedDialog.this.dismiss();
            }
        });
        findViewById(R.id.shared_cancel).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick() {
                // Cancel only closes the dialog, with no share call.
                SharedDialog.this.dismiss();
            }
        });
    }
}
