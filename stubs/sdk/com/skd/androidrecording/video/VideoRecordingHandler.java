// Stand-in for AndroidRecording's VideoRecordingHandler: what the recorder asks of the screen.
package com.skd.androidrecording.video;

import android.hardware.Camera;

public interface VideoRecordingHandler {
    boolean onPrepareRecording();

    Camera.Size getVideoSize();

    int getDisplayRotation();
}
