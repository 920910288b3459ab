/*
 * Plays a video passed in through the "path" extra and lets the user dub it: the microphone is
 * recorded while the video replays from the start. Meanwhile FFmpeg writes a copy of the video
 * with its audio track removed. On Next, FFmpeg merges the recording into that silent copy if a
 * recording succeeded. It then extracts a frame image and opens VideoShareActivity with both
 * paths. Flags shared across callbacks (isLoadFFmpegSuccess, isClearSuccess, isRecordSuccess)
 * decide which steps may run. The recording thread reports back only through MyHandler on the main
 * thread.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.dialog.VideoTipDialog;
import com.dallevio.travelbank.utils.FFmpegUtils;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;
import com.dallevio.travelbank.video.AudioPlaybackManager;
import com.dallevio.travelbank.video.AudioRecordingHandler;
import com.dallevio.travelbank.video.AudioRecordingThread;
import com.dallevio.travelbank.video.PlaybackHandler;
import com.dallevio.travelbank.view.SurfaceVideoView;

import java.lang.ref.WeakReference;

/**
 * 视频添加音频界面
 */
public class VideoAddAudioActivity extends Activity implements
                                                    SurfaceVideoView.OnPlayStateListener,
                                                    MediaPlayer.OnErrorListener,
                                                    MediaPlayer.OnPreparedListener,
                                                    View.OnClickListener,
                                                    MediaPlayer.OnCompletionListener,
                                                    MediaPlayer.OnInfoListener {

    private ImageButton ibBack;
    private ImageButton ibNext;
    private SurfaceVideoView mVideoView;
    private View mPlayerStatus;
    private View mLoading;
    private ImageView mAddAudio;
    private VideoTipDialog mVideoTipDialog;

    /**
     * mPath is the input video, mAudioPath the recording, mClearAudioPath the copy without audio,
     * mFinalPath the video handed to the share screen, and mCapturePath the extracted frame.
     */
    private String mPath;
    private String mAudioPath;
    private String mClearAudioPath;
    private String mFinalPath;
    private String mCapturePath;

    private MyHandler mHandler;
    private AudioRecordingThread recordingThread;
    private AudioPlaybackManager audioPlayManager;

    /**
     * Set in onPause only when the video was playing, so onResume restarts playback only if the
     * pause interrupted it.
     */
    private boolean mNeedResume;
    /**
     * Set only by a successful audio-clear run. executeAddAudio refuses to merge without it,
     * including when Next is pressed before the clear has finished.
     */
    private boolean isClearSuccess;
    /**
     * Becomes true only through MyHandler message 0, which arrives after stopRecording ends the
     * recording thread.
     */
    private boolean isRecordSuccess;
    /**
     * Set asynchronously by the loadBinary callback; both recording entry points check it.
     */
    private boolean isLoadFFmpegSuccess;

    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPath = getIntent().getStringExtra("path");

        if (StringUtils.isEmpty(mPath)) {
            // With an empty path no layout or listeners are set up and every view field stays
            // null. This is why onPause and onDestroy guard against a null mVideoView.
            finish();
        } else {
            setContentView(R.layout.activity_video_add_audio);

            ibBack = (ImageButton) findViewById(R.id.head_back);
            ibNext = (ImageButton) findViewById(R.id.head_next);
            mVideoView = (SurfaceVideoView) findViewById(R.id.videoview);
            mPlayerStatus = findViewById(R.id.play_status);
            mLoading = findViewById(R.id.loading);
            mAddAudio = (ImageView) findViewById(R.id.rec_add_audio);

            View v = findViewById(R.id.videoview_layout);
            ViewGroup.LayoutParams para = v.getLayoutParams();
            // Makes the video area as tall as the device is wide, giving a square frame.
            para.height = MDKContext.deviceWidth;

            ibBack.setOnClickListener(this);
            ibNext.setOnClickListener(this);
            mAddAudio.setOnClickListener(this);

            // Created before any recording can start, so the recording callbacks always have a
            // handler to post to.
            mHandler = new MyHandler(this);

            // 初始化VideoView
            initVideoView();
            // 初始化AudioView
            initAudio();

            // Loading is asynchronous; on failure the add-audio button is disabled, and otherwise
            // isLoadFFmpegSuccess becomes true.
            loadFFmpeg();
        }
    }

    /**
     * 初始化VideoView
     */
    private void initVideoView() {
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        // onPrepared, registered above, later starts both the video and the audio manager.
        mVideoView.setVideoPath(mPath);
    }

    /**
     * 初始化AudioView
     */
    private void initAudio() {
        PlaybackHandler playAudioHandler = new PlaybackHandler() {
            @Override
            public void onPreparePlayback() {
                Logger.e("音频准备播放");
            }
        };
        // The manager gets no source here; setupPlayback is called only once a recording has
        // succeeded.
        audioPlayManager = new AudioPlaybackManager(this, playAudioHandler);
    }

    /**
     * 加载FFmpeg
     */
    private void loadFFmpeg() {
        try {
            FFmpegUtils.getInstance().loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    isLoadFFmpegSuccess = true;
                }

                @Override
                public void onFailure() {
                    UIUtils.showToastShort("加载视频处理库失败");
                    // Disabling the button blocks dubbing; onCompletion's stopRecording call in
                    // this state finds no thread and does nothing.
                    mAddAudio.setEnabled(false);
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            UIUtils.showToastShort("加载视频处理库失败");
            mAddAudio.setEnabled(false);
        }
    }

    // 资源回调
    @Override
    public void onResume() {
        super.onResume();
        // 重新获得资源
        if ((mVideoView != null) && (mNeedResume == true)) {
            mNeedResume = false;
            if (mVideoView.isRelease()) {
                // A released view has to be reopened rather than started. After a successful
                // recording, the audio is reset and set up again on the recording so it restarts
                // together with the video.
                mVideoView.reOpen();

                // 录制完成的
                if (isRecordSuccess && audioPlayManager != null) {
                    // 重新设置音频
                    audioPlayManager.reset();
                    audioPlayManager.setupPlayback(mAudioPath);
                }
            } else {
                // If the view was not released, the video resumes, and the recording also resumes
                // if one exists.
                mVideoView.start();

                if (isRecordSuccess && audioPlayManager != null) {
                    audioPlayManager.start();
                }
            }
        }
    }

    // 释放资源
    @Override
    public void onPause() {
        super.onPause();
        // 暂停视频
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mNeedResume = true;
                mVideoView.pause();
            }

            // Audio is paused on its own, but mNeedResume follows only the video state.
            if ((audioPlayManager != null) && audioPlayManager.isPlaying()) {
                audioPlayManager.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 销毁videoview
        if (mVideoView != null) {
            // Nulling the field makes the later null checks in onPause and onResume skip the
            // released view.
            mVideoView.release();
            mVideoView = null;
        }
        // 销毁audio
        if (audioPlayManager != null) {
            audioPlayManager.dispose();
        }
        // 停止录音
        stopRecording();
        // Recording is stopped before this line, and the dialog is dismissed so it does not
        // outlive the activity.
        hideProgress();
        super.onDestroy();
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.e("是否应该有声音：" + mAddAudio.isEnabled());
        mVideoView.start();
        // Starts dub audio on every prepare; before a recording exists the manager has no source
        // set.
        audioPlayManager.start();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys go to the video view and then still to the default handling.
                mVideoView.dispatchKeyEvent(this, event);
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        // Shows the paused-state overlay whenever playback stops.
        mPlayerStatus.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!isFinishing()) {
        }

        // Any playback error closes the screen. Returning false makes MediaPlayer also call
        // onCompletion, which does nothing because isFinishing() is now true.
        finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_next:
                clickNext();
                break;
            case R.id.videoview:
                // Tapping the video toggles only the video; dub audio is not paused or resumed
                // here.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                break;
            case R.id.rec_add_audio:
                clickAddAudio();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            // Before a recording exists, the original video loops. Afterwards, playback switches
            // to the silent copy and the recording is set up again, so the preview has only the
            // dubbed sound.
            if (!isRecordSuccess) {
                mVideoView.reOpen();
            } else {
                mVideoView.setVideoPath(mClearAudioPath);
            }

            // mAddAudio is disabled while a recording is in progress, so the end of the video also
            // ends the recording; the thread then reports success or failure through MyHandler.
            if (!mAddAudio.isEnabled() && !isRecordSuccess) {
                stopRecording();
            }

            if (isRecordSuccess) {
                audioPlayManager.reset();
                audioPlayManager.setupPlayback(mAudioPath);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra){
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Removes the placeholder background once real frames render.
                mVideoView.setBackground(null);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pauses while the player is buffering and resumes at BUFFERING_END.
                if (!isFinishing()) {
                    // 当MediaPlayer开始因为缺乏数据缓冲时,注意这只是一个缓冲,加载中
                    mVideoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing()) {
                    mVideoView.start();
                }
                break;
        }
        // Returning false leaves the info event to any default handling.
        return false;
    }

    /**
     * onClick Next
     */
    private void clickNext() {
        // 是否录制音频
        if (isRecordSuccess) {
            // With a recording, the merge runs first and then the frame capture; without one, the
            // original video is captured and shared unchanged.
            executeAddAudio();
        } else {
            mFinalPath = mPath;
            executeCaptureImage();
        }
    }

    /**
     * onClick AddAudio
     */
    private void clickAddAudio() {
        // The dialog is built once and reused on later taps.
        if (mVideoTipDialog == null) {
            mVideoTipDialog = new VideoTipDialog(this);
            mVideoTipDialog.setOnVideoSaveListener(new VideoTipDialog.VideoSaveListener() {
                @Override
                public void confirm() {
                    if (!isLoadFFmpegSuccess) {
                        UIUtils.showToastShort("加载视频处理库失败");
                        return;
                    }
                    // Disabling the button blocks a second recording; only recordFailed enables it
                    // again. Recording and the audio-clear run start together and run in parallel.
                    mAddAudio.setEnabled(false);
                    // 开始录音
                    startRecording();
                    // 清除音轨
                    excuteClearAudio();
                }

                @Override
                public void cancel() {
                }
            });
        }
        mVideoTipDialog.show();
    }

    /**
     * 录制成功
     */
    private void recordSuccess() {
        // Runs on the main thread through MyHandler message 0; it dismisses the "recording"
        // progress shown by startRecording.
        hideProgress();
        UIUtils.showToastShort("录音保存成功");
        isRecordSuccess = true;
    }

    /**
     * 录制失败
     */
    private void recordFailed() {
        hideProgress();
        UIUtils.showToastShort("录音失败");
        // Stops the thread after an error and re-enables the button so the user can try again.
        stopRecording();
        isRecordSuccess = false;
        mAddAudio.setEnabled(true);
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // The dialog stays up for the whole recording until MyHandler reports a result.
        showProgress("录制音频中。。。");

        // Each recording gets a fresh file path.
        mAudioPath = StorageUtils.getAudioFilePath();
        recordingThread = new AudioRecordingThread(mAudioPath, new AudioRecordingHandler() {
            @Override
            public void onRecordSuccess() {
                // 成功
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onRecordingError() {
                // 失败
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onRecordSaveError() {
                // 失败
                mHandler.sendEmptyMessage(2);
            }
        });
        // The video is reopened from the start right after recording begins, so the narration
        // lines up with the video's first frame. The recording ends when onCompletion calls
        // stopRecording.
        recordingThread.start();

        // 启动视频
        mVideoView.reOpen();
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // Safe to call repeatedly: the null check and the reset keep onDestroy and onCompletion
        // from stopping the same thread twice.
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }

    /**
     * 清除视频音轨
     */
    private void excuteClearAudio() {
        if (!isLoadFFmpegSuccess) {
            UIUtils.showToastShort("加载视频处理库失败");
            return;
        }

        mClearAudioPath = StorageUtils.getVideoFilePath();
        // Only success is handled; a failed run leaves isClearSuccess false, so a later Next shows
        // "清除音频失败" and does not merge.
        FFmpegUtils.execFFmpegBinary(FFmpegUtils.splitCommand(FFmpegUtils.CMD_CLEAR_AUDIO, mPath, mClearAudioPath), "清除音频", new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                isClearSuccess = true;
            }
        });
    }

    /**
     * 添加音频
     */
    private void executeAddAudio() {
        if (!isClearSuccess) {
            UIUtils.showToastShort("清除音频失败");
            return;
        }

        // The dialog stays up through both the merge and the capture, and is hidden by
        // startShareActivity or a failure handler.
        showProgress("视频转码中。。。");
        mFinalPath = StorageUtils.getVideoFilePath();
        // Merges the recorded audio into the silent copy and writes the result to a new
        // mFinalPath.
        FFmpegUtils.execFFmpegBinary(FFmpegUtils.splitCommand(FFmpegUtils.CMD_ADD_AUDIO, mAudioPath, mClearAudioPath, mFinalPath), "添加音频", new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                // The capture step runs only after the merged file exists, because it reads
                // mFinalPath.
                executeCaptureImage();
            }

            @Override
            public void onFailure(String message) {
                UIUtils.showToastShort("视频转码失败");
                hideProgress();
            }
        });
    }

    /**
     * 截取图片
     */
    private void executeCaptureImage() {
        mCapturePath = StorageUtils.getImageFilePath();
        // Extracts the image from mFinalPath, which is either the original video or the merged
        // one.
        FFmpegUtils.execFFmpegBinary(FFmpegUtils.splitCommand(FFmpegUtils.CMD_GET_IMAGE, mFinalPath, mCapturePath), "截取图片", new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                startShareActivity();
            }

            @Override
            public void onFailure(String message) {
                UIUtils.showToastShort("截取图片失败");
                hideProgress();
            }
        });
    }

    /**
     * 启动分享页面
     */
    private void startShareActivity() {
        // This activity is not finished, so going back from the share screen returns here.
        hideProgress();

        Intent intent = new Intent(VideoAddAudioActivity.this, VideoShareActivity.class);
        intent.putExtra("path", mFinalPath);
        intent.putExtra("capture", mCapturePath);
        VideoAddAudioActivity.this.startActivity(intent);
    }

    //   progress dialog

    /**
     * 显示进度条
     *
     * @param content
     */
    public void showProgress(String content) {
        // An empty message falls back to the generic loading string.
        if (StringUtils.isEmpty(content)) {
            content = UIUtils.getString(R.string.loading);
        }
        // One dialog is created lazily and shared by both overloads, so a later call only replaces
        // its message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(content);
        mProgressDialog.show();
    }

    /**
     * 通过id获取content，显示进度条
     *
     * @param content
     */
    public void showProgress(int content) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(getResources().getString(content));
        mProgressDialog.show();
    }

    /**
     * 关闭进度条
     */
    public void hideProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }


    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity in memory;
     * messages that arrive after it is collected are dropped.
     */
    public static class MyHandler extends Handler {
        WeakReference<VideoAddAudioActivity> mReference;

        public MyHandler(VideoAddAudioActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((mReference != null) && (mReference.get() != null)) {
                switch (msg.what) {
                    case 0:
                        mReference.get().recordSuccess();
                        break;
                    case 1:
                        mReference.get().recordFailed();
                        break;
                    // Codes 1 and 2 both lead to recordFailed.
                    case 2:
                        mReference.get().recordFailed();
                        break;
                }
            }
        }
    }
}
