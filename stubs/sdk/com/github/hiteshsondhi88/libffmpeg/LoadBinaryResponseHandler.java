// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler: hears whether ffmpeg is there.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
