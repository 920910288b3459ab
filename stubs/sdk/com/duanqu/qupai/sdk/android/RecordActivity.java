// Stand-in for Qupai's recording page; the camera is a device here. It records a 3 s clip (a test
// pattern and a tone, made by the system's ffmpeg) into qupai_workspace/ under the app's files, with
// a thumbnail, then finishes with RESULT_OK and the extras "path", "thumbnail" (String[]) and
// "duration" (ms), or RESULT_CANCELED if ffmpeg failed.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;

public class RecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("录制中");
        setContentView(text);
        File dir = new File(getFilesDir(), "qupai_workspace");
        dir.mkdirs();
        String name = String.valueOf(System.currentTimeMillis());
        final File clip = new File(dir, name + ".mp4");
        final File thumb = new File(dir, name + ".jpg");
        try {
            FFmpeg.getInstance(this).execute(new String[]{"-f", "lavfi", "-i", "testsrc=duration=3:size=480x480:rate=25",
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-pix_fmt", "yuv420p", clip.getPath(),
                    "-map", "0:v", "-frames:v", "1", thumb.getPath()}, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // The duration is the fixed 3000 ms of the generated clip, not a measured one.
                    setResult(RESULT_OK, new Intent().putExtra("path", clip.getPath())
                            .putExtra("thumbnail", new String[]{thumb.getPath()}).putExtra("duration", 3000L));
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
