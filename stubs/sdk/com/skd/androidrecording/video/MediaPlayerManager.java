// Stand-in for AndroidRecording's MediaPlayerManager: the MediaPlayer behind both playback managers.
package com.skd.androidrecording.video;

import android.media.MediaPlayer;

public class MediaPlayerManager {

    protected final MediaPlayer player = new MediaPlayer();
    private final PlaybackHandler handler;

    public MediaPlayerManager(PlaybackHandler handler) {
        this.handler = handler;
    }

    public void setupPlayback(String path) {
        try {
            player.setDataSource(path);
            player.prepare();
            handler.onPreparePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        player.reset();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stop() {
        player.stop();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void dispose() {
        player.release();
    }
}
