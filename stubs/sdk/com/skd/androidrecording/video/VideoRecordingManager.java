// Stand-in for AndroidRecording's VideoRecordingManager: the camera recorder. Once the surface is up
// it asks the handler to prepare; a recording is a clip the system's ffmpeg makes (test pattern and
// a tone, in real time, at most 60 s) for as long as it records; dispose ends a recording with the camera.
package com.skd.androidrecording.video;

import android.hardware.Camera;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class VideoRecordingManager {

    private final AdaptiveSurfaceView view;
    private final CameraManager cameraManager = new CameraManager();
    private boolean recording;

    public VideoRecordingManager(AdaptiveSurfaceView view, final VideoRecordingHandler handler) {
        this.view = view;
        view.post(new Runnable() {
            @Override
            public void run() {
                handler.onPrepareRecording();
            }
        });
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void setPreviewSize(Camera.Size size) {
        Camera.Parameters params = cameraManager.getCamera().getParameters();
        params.setPreviewSize(size.width, size.height);
        cameraManager.getCamera().setParameters(params);
    }

    public boolean startRecording(String fileName, Camera.Size size) {
        String video = "testsrc=size=" + size.width + "x" + size.height + ":rate=25";
        try {
            FFmpeg.getInstance(view.getContext()).execute(new String[]{"-re", "-f", "lavfi", "-i", video, "-re", "-f", "lavfi",
                    "-i", "sine=frequency=440", "-t", "60", "-pix_fmt", "yuv420p", fileName}, new ExecuteBinaryResponseHandler());
            recording = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void stopRecording() {
        FFmpeg.getInstance(view.getContext()).killRunningProcesses();
        recording = false;
    }

    public void dispose() {
        if (recording) {
            stopRecording();
        }
        cameraManager.release();
    }
}
