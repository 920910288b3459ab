// Stand-in for Alipay's PayTask. Billing is not done here: every payment answers that the user
// cancelled (resultStatus 6001), except the one a test asked for with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String sNextStatus;

    /** For tests only: the next payment answers with this status ("9000" paid, "8000" pending). */
    public static synchronized void setNextResultStatus(String status) {
        sNextStatus = status;
    }

    public PayTask(Activity activity) {
    }

    /** Blocks like the real one (call it off the main thread); the answer is "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = sNextStatus != null ? sNextStatus : "6001";
            sNextStatus = null;
        }
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
