// Stand-in for Qupai's QupaiService: opens the recording page (RecordActivity) for a result.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

public class QupaiService {

    public void showRecordPage(Activity activity, int requestCode, boolean showGuide) {
        activity.startActivityForResult(new Intent(activity, RecordActivity.class), requestCode);
    }
}
