// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler: hears how an ffmpeg command runs.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
