// Stand-in for AndroidRecording's AudioRecordingHandler: hears how an audio recording goes.
package com.skd.androidrecording.audio;

public interface AudioRecordingHandler {
    void onFftDataCapture(byte[] bytes);

    void onRecordSuccess();

    void onRecordingError();

    void onRecordSaveError();
}
