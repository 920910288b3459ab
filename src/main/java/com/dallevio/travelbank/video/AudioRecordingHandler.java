package com.dallevio.travelbank.video;

/**
 * Callbacks reporting an audio recording's success, recording failure or save failure.
 */
public interface AudioRecordingHandler {
    void onRecordSaveError();

    void onRecordingError();

    void onRecordSuccess();
}
