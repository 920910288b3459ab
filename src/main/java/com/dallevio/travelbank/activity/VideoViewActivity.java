/*
 * Plays one video from the URL passed in the videoName extra, using a VideoView with standard
 * media controls. getBundle reads the URL and an optional video_id, which defaults to -1 and is
 * used only in the log line. populateData refuses an empty URL by showing a toast and finishing.
 * Playback is paused in onPause and released in onDestroy.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 视频播放界面
 */
public class VideoViewActivity extends AbstractActivity {

	/** 播放控件 */
	private VideoView mVideoView;
	/** 视频地址 */
	private String mVideoName;
	/** 视频id（可选） */
	private int mVideoId;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_video_view;
	}

	@Override
	protected void getBundle() {
		super.getBundle();
		Intent intent = getIntent();
		if (intent != null) {
			mVideoName = intent.getStringExtra("videoName");
			mVideoId = intent.getIntExtra("video_id", -1);
		}
	}

	@Override
	protected void setupView() {
		super.setupView();
		mVideoView = (VideoView) findViewById(R.id.video_view);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				UIUtils.showToastShort("视频播放失败");
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and the toast is the only feedback.
				return true;
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		if (StringUtils.isEmpty(mVideoName)) {
			UIUtils.showToastShort("视频地址为空");
			finish();
			// The return keeps setVideoURI and start from running with an empty address after
			// finish has been requested.
			return;
		}
		Logger.i("video", "播放视频 id=" + mVideoId + " url=" + mVideoName);
		mVideoView.setVideoURI(Uri.parse(mVideoName));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses playback while the screen is not in front; the URI set in populateData stays on
		// the view.
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the media player that the view holds once the screen is gone.
		mVideoView.stopPlayback();
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return VideoViewActivity.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}
}
