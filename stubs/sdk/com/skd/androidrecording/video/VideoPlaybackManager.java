// Stand-in for AndroidRecording's VideoPlaybackManager: plays a video on the given surface view.
package com.skd.androidrecording.video;

import android.content.Context;

public class VideoPlaybackManager extends MediaPlayerManager {

    public VideoPlaybackManager(Context context, AdaptiveSurfaceView view, PlaybackHandler handler) {
        super(handler);
        player.setDisplay(view.getHolder());
    }
}
