// Stand-in for AndroidRecording's AudioPlaybackManager: plays an audio file.
package com.skd.androidrecording.audio;

import android.content.Context;

import com.skd.androidrecording.video.MediaPlayerManager;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.visualizer.VisualizerView;

public class AudioPlaybackManager extends MediaPlayerManager {

    /**
     * The visualizer view gets no audio data here.
     */
    public AudioPlaybackManager(Context context, VisualizerView view, PlaybackHandler handler) {
        super(handler);
    }
}
