/*
 * Keeps at most one shared waiting dialog for the whole app. show creates and displays it for the
 * given activity unless that activity is finishing or a dialog is already showing, and hide
 * dismisses and forgets it.
 */
package com.smile.screenadapter.utils;

import android.app.Activity;
import android.text.TextUtils;

/**
 * 通用进度条封装
 */
public class ProgressUtil {

    private static WaitProgressDialog pd;

    public static void show(Activity context, String msg) {
        if (context.isFinishing() || (pd != null && pd.isShowing())) {
            return;
        } else {
            pd = WaitProgressDialog.createDialog(context);
            if (!TextUtils.isEmpty(msg)) {
                pd.setMessage(msg);
            }
            pd.setCancelable(true);
            pd.show();
        }
    }

    public static void hide() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
}
