// Stand-in for AndroidRecording's CameraManager: holds the opened camera.
package com.skd.androidrecording.video;

import android.hardware.Camera;

public class CameraManager {

    private Camera camera;

    public Camera getCamera() {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
