/*
 * Adapts the library playback manager: passes null for the spectrum view and forwards only
 * onPreparePlayback to this package's PlaybackHandler.
 */
package com.dallevio.travelbank.video;

import android.content.Context;

/**
 * 音频播放: AndroidRecording 的 AudioPlaybackManager, 不带频谱视图
 */
public class AudioPlaybackManager extends com.skd.androidrecording.audio.AudioPlaybackManager {

	public AudioPlaybackManager(Context context, final PlaybackHandler handler) {
		super(context, null, new com.skd.androidrecording.video.PlaybackHandler() {
			@Override
			public void onPreparePlayback() {
				handler.onPreparePlayback();
			}
		});
	}
}
