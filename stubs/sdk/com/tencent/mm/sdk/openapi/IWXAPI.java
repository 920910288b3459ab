// Stand-in for the WeChat SDK's IWXAPI. WeChat answers a payment by starting the app's
// <package>.wxapi.WXPayEntryActivity; billing is not done here, so the answer is errCode -2
// (cancelled), except the one a test asked for with setNextErrCode. handleIntent reads the answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {

    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static Integer sNextErrCode;

    /** For tests only: the next payment answers with this errCode (0 paid). */
    public static synchronized void setNextErrCode(int errCode) {
        sNextErrCode = errCode;
    }

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean sendReq(PayReq req) {
        int code;
        synchronized (IWXAPI.class) {
            code = sNextErrCode != null ? sNextErrCode : -2;
            sNextErrCode = null;
        }
        Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
        context.startActivity(answer.putExtra(ERR_CODE, code).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
