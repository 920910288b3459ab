// Stand-in for Qupai's QupaiUploadTask: one video to upload.
package com.duanqu.qupai.bean;

import android.content.Context;

import java.io.File;

public class QupaiUploadTask {

    public final Context context;
    public final String uuid;
    public final File video;

    public QupaiUploadTask(Context context, String uuid, File video) {
        this.context = context;
        this.uuid = uuid;
        this.video = video;
    }
}
