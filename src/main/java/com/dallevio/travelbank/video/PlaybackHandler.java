package com.dallevio.travelbank.video;

/**
 * One-method callback for playback preparation, implemented by playback handlers.
 */
public interface PlaybackHandler {
    void onPreparePlayback();
}
