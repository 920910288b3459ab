// Stand-in for AndroidRecording's PlaybackHandler: hears that a playback is prepared.
package com.skd.androidrecording.video;

public interface PlaybackHandler {
    void onPreparePlayback();
}
