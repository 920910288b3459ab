/*
 * Plays a video path on this view's own surface through a MediaPlayer. Opening needs both a path
 * and a live surface, in either order: setVideoPath stores the path, and surfaceCreated opens it
 * if no player exists yet. Each open releases the previous player and prepares asynchronously.
 * start does nothing until onPrepared has set isPrepared. Play-state changes go to
 * OnPlayStateListener from start, pause, completion and release. The player's prepared,
 * completion, error and info callbacks are forwarded to listeners the caller set. Destroying the
 * surface releases the player, and the next surfaceCreated reopens the same path from the
 * beginning.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * @description 基于SurfaceView和MediaPlayer的视频播放控件
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private String mPath;
	/**
	 * True only between onPrepared and the next release; it guards start and isPlaying against
	 * calls on an unprepared player.
	 */
	private boolean isPrepared;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private OnPlayStateListener mOnPlayStateListener;

	/**
	 * @description 播放状态监听
	 */
	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}

	public SurfaceVideoView(Context context) {
		super(context);
		// Needed so surfaceCreated and surfaceDestroyed reach this view; without them openVideo
		// never finds a holder.
		getHolder().addCallback(this);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnPlayStateListener(OnPlayStateListener l) {
		mOnPlayStateListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/**
	 * @description 设置视频路径并打开
	 * @param path
	 */
	public void setVideoPath(String path) {
		mPath = path;
		// If the surface does not exist yet, openVideo returns at once and surfaceCreated opens
		// the path later.
		openVideo();
	}

	/**
	 * @description 播放器是否已释放
	 */
	public boolean isRelease() {
		// True before the first open, and after release, an error or surface destruction.
		return mMediaPlayer == null;
	}

	/**
	 * @description 从头重新打开视频
	 */
	public void reOpen() {
		// Builds a new player that must prepare again; playback does not start by itself, so start
		// has to follow onPrepared.
		openVideo();
	}

	/**
	 * @description 打开视频,Surface未创建时等surfaceCreated再打开
	 */
	private void openVideo() {
		if (mPath == null || mSurfaceHolder == null) {
			return;
		}
		// Releasing first also reports not-playing when an earlier player existed.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setDataSource(mPath);
			// Returns at once; onPrepared arrives later and sets isPrepared.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A failure such as a bad path goes through onError, which releases the half-built
			// player and lets the error listener decide.
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void start() {
		// A call made before preparation finishes is dropped, not queued; callers start from their
		// OnPreparedListener instead.
		if (mMediaPlayer != null && isPrepared) {
			mMediaPlayer.start();
			notifyState(true);
		}
	}

	public void pause() {
		// isPlaying already checks for a player and for preparation, so pause with neither does
		// nothing.
		if (isPlaying()) {
			mMediaPlayer.pause();
			notifyState(false);
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying();
	}

	/**
	 * @description 释放播放器
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			isPrepared = false;
			// Reported only when a player actually existed, so repeated release calls notify once.
			notifyState(false);
		}
	}

	/**
	 * @description 音量键按下后让播放音量跟随系统媒体音量：播放器音量是媒体音量之上的比例，保持为 1
	 */
	public void dispatchKeyEvent(Context context, KeyEvent event) {
		if (mMediaPlayer != null) {
			// Context and event are not read; each call resets the player's own volume to full
			// scale.
			mMediaPlayer.setVolume(1f, 1f);
		}
	}

	private void notifyState(boolean isPlaying) {
		if (mOnPlayStateListener != null) {
			mOnPlayStateListener.onStateChanged(isPlaying);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// isPrepared stays true, so start can play the finished video again.
		notifyState(false);
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player is released before the listener is asked; the result is true only when a
		// listener exists and handles the error.
		release();
		return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// After surfaceDestroyed the player is always gone, so this reopens the stored path from
		// its start.
		if (mMediaPlayer == null) {
			openVideo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder first keeps openVideo from running until the next surfaceCreated.
		mSurfaceHolder = null;
		release();
	}
}
