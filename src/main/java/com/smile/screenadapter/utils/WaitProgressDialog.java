/*
 * Dialog built only through createDialog, which applies the WaitProgressDialog style and layout,
 * centres the window and ignores touches outside it. ProgressUtil creates a new one each time it
 * shows a waiting dialog.
 */
package com.smile.screenadapter.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.smile.screenadapter.R;

/**
 * 该类表示等待时生成的对话框，因为项目中此种状态会很多，公共代码集中于此处
 */
public class WaitProgressDialog extends Dialog {

    private WaitProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 创建对话框
     */
    public static WaitProgressDialog createDialog(Context context) {
        WaitProgressDialog waitProgressDialog = new WaitProgressDialog(context, R.style.WaitProgressDialog);// 自定义主题
        waitProgressDialog.setContentView(R.layout.waitprogressdialog);// 对话框布局
        waitProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;// 对话框居中
        // Cancelling with the back key is left to the caller; ProgressUtil turns it on with
        // setCancelable(true).
        waitProgressDialog.setCanceledOnTouchOutside(false);// 点击对话框外边不关闭
        return waitProgressDialog;
    }

    /**
     * 设置内容（暂未显示内容）
     */
    public void setMessage(String Message) {
    }

}
