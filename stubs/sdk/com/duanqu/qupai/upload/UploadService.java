// Stand-in for Qupai's cloud upload: the video goes to the app server stand-in's upload
// (POST multipart "file" to <api_base_url>uploadFile, answer {"result":0,"message":"<url>"}).
// The listener hears the progress, then onUploadComplte with the stored file's id (its name
// without the extension), or onUploadError, on the main thread.
package com.duanqu.qupai.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.bean.QupaiUploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadService {

    private static final UploadService sInstance = new UploadService();

    private final Handler main = new Handler(Looper.getMainLooper());
    private QupaiUploadListener listener;

    public static UploadService getInstance() {
        return sInstance;
    }

    public void setQupaiUploadListener(QupaiUploadListener listener) {
        this.listener = listener;
    }

    public QupaiUploadTask createTask(Context context, String uuid, File video, File thumbnail, String token,
                                      String space, int shareType, String tags, String description) {
        // This stub keeps only the context, uuid and video and ignores the thumbnail, token,
        // space, share type, tags and description, whereas Qupai's task carries them into its
        // cloud upload.
        return new QupaiUploadTask(context, uuid, video);
    }

    public void startUpload(final QupaiUploadTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context c = task.context;
                    String base = c.getString(c.getResources().getIdentifier("api_base_url", "string", c.getPackageName()));
                    String boundary = "qupai" + System.currentTimeMillis();
                    byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + task.video.getName() + "\"\r\nContent-Type: video/mp4\r\n\r\n").getBytes("UTF-8");
                    byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
                    final long total = task.video.length();
                    HttpURLConnection conn = (HttpURLConnection) new URL(base + "uploadFile").openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setFixedLengthStreamingMode(head.length + total + tail.length);
                    try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(task.video)) {
                        out.write(head);
                        byte[] buf = new byte[65536];
                        long sent = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            final long done = sent += n;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onUploadProgress(task.uuid, done, total);
                                }
                            });
                        }
                        out.write(tail);
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    JSONObject answer = new JSONObject(body.toString("UTF-8"));
                    String url = answer.getString("message");
                    if (answer.getInt("result") == 0) {
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        complete(task.uuid, 0, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                    } else {
                        complete(task.uuid, answer.getInt("result"), url);
                    }
                } catch (Exception e) {
                    complete(task.uuid, -1, e.toString());
                }
            }
        }).start();
    }

    private void complete(final String uuid, final int code, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    listener.onUploadComplte(uuid, 200, message);
                } else {
                    listener.onUploadError(uuid, code, message);
                }
            }
        });
    }
}
