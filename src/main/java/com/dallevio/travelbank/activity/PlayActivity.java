/*
 * Lets the user narrate a recorded video. A new clip (no "position" extra) first has its sound
 * stripped by FFmpeg, and a dialog then offers to keep it as a draft or go on; a draft opened from
 * the saved list skips that step. Going on plays the silent clip while a voice track is recorded,
 * and a one-second handler loop stops recording at the clip's length. Meanwhile the clip is
 * cropped to 16:9, then merged with the voice track and uploaded with the chosen tags, location
 * and reward. CMD_STATE records how far crop and merge have got, and clickConfirm, startAudio and
 * the preview dialog read it to pick the FFmpeg step that still has to run.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.skd.androidrecording.audio.AudioPlaybackManager;
import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.video.VideoPlaybackManager;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.api.Api;
import com.dallevio.travelbank.api.ApiResponse;
import com.dallevio.travelbank.api.ApiResponseHandler;
import com.dallevio.travelbank.bean.VideoSaveBean;
import com.dallevio.travelbank.context.MDKApplication;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.dialog.AudioPreviewDialog;
import com.dallevio.travelbank.dialog.CommonDialog;
import com.dallevio.travelbank.dialog.VideoSaveDialog;
import com.dallevio.travelbank.dialog.VideoTagPop;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.FileUtils;
import com.dallevio.travelbank.utils.IOUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.StringUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频录制界面
 * 
 */
public class PlayActivity extends AbstractActivity {

	private final static String TAG = "PlayActivity";
	// 头部
	private RelativeLayout mHeaderLayout;
	private ImageButton ibBack;
	private ImageView ivSel;
	private TextView tvSquare;
	private ImageView ivArrow;

	// 赏金
	private ImageView[] ivMoneyLists;
	/**
	 * Set when the city list is opened, so onStart knows to rebuild the players when the screen
	 * returns.
	 */
	private boolean isOpenCity;

	// 底部
	private RelativeLayout mBottomLayout;
	private TextView mShowTime;
	private Button mVideoTag;
	private Button mAudioRecord;
	private ImageView mSale;

	// 视频
	private AdaptiveSurfaceView mPlayVideoView;
	private VisualizerView mPlayAudioView;
	private ImageView mAudioRecordBg;
	private VideoPlaybackManager videoPlayManager;
	private PlaybackHandler playVideoHandler;
	private AudioPlaybackManager audioPlayManager;
	private PlaybackHandler playAudioHandler;
	private boolean isRecord;
	private ProgressDialog mProgressDialog;
	/**
	 * Seconds counted by whichever tick loop is running, recording or preview; resetSeekBar puts
	 * it back to 0.
	 */
	private int mTime;
	/**
	 * Clip length in whole seconds, filled in when the video player is prepared; both tick loops
	 * stop once mTime reaches it.
	 */
	private int mTotalTime;
	/**
	 * Index of the draft in the saved list, or -1 for a fresh clip; it decides whether sound is
	 * stripped and which draft is deleted after upload.
	 */
	private int mPosition;
	private AudioPreviewDialog mPreviewDialog;
	private boolean isPreview;
	private VideoTagPop mVideoTagPop;
	private VideoSaveDialog mVideoSaveDialog;

	// 传递参数
	private String mVideoPath;
	private String mAudioPath;
	/**
	 * Output of the crop and video input of the merge; each crop gets a new path.
	 */
	private String mCropVideoPath;
	private String mImagePath;
	/**
	 * Merged file that uploadVideo sends.
	 */
	private String mFinalVideoPath;
	/**
	 * Silent video: played back, cropped and stored as the draft.
	 */
	private String mClearAudioPath;
	private long mEndTime;
	private long mStartTime;

	// ffmpeg
	private FFmpeg mFFmpeg;

	// 位置信息
	private double mLatitude;
	private double mLongitude;
	private String mAddress;

	// 赏金选择
	private int clickPosition = 0;
	private String mVideoLocation = "";
	private String mVideoLabel = "";
	private String mVideoContent = "";

	// 录音
	private AudioRecordingThread recordingThread;

	/**
	 * Messages: 0 is a recording tick, 1 a preview tick, 2 loads the recorded audio, 3 reloads the
	 * silent video and starts a crop. The handler belongs to the thread that builds the activity,
	 * so messages posted from recording callbacks run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return; // 界面已关闭，播放器已释放
			}
			switch (msg.what) {
			case 0:
				if (isRecord) {
					// Each tick measures its own work and subtracts it from the next delay, e.g. 4
					// ms of work schedules the next tick after 996 ms, keeping the count near one
					// per second.
					mStartTime = SystemClock.uptimeMillis();
					mTime++;
					mShowTime.setText(String.valueOf(mTime) + "s");
					mEndTime = SystemClock.uptimeMillis();
					if (mTime >= mTotalTime) {
						// At the clip length recording stops; the reschedule below still runs
						// once, but isRecord is then false, so that tick does nothing and the loop
						// ends.
						stopPlay(true);
					}
					mHandler.sendEmptyMessageDelayed(0, 1000 - (mEndTime - mStartTime));
				}
				break;

			case 1:
				if (isPreview) {
					mStartTime = SystemClock.uptimeMillis();
					mTime++;
					mShowTime.setText(String.valueOf(mTime) + "s");
					mEndTime = SystemClock.uptimeMillis();
					Logger.d(TAG, "试听音频：循环中---" + (mEndTime - mStartTime));
					if (mTime >= mTotalTime) {
						// stopAudio clears isPreview, so the tick scheduled below ends the preview
						// loop.
						stopAudio();
					}
					mHandler.sendEmptyMessageDelayed(1, 1000 - (mEndTime - mStartTime));
				}
				break;

			case 2:
				Logger.e(TAG, "音频handler：");
				// Reset comes before setupPlayback so the player can take the newest recorded
				// file.
				audioPlayManager.reset();
				audioPlayManager.setupPlayback(mAudioPath);
				break;
				
			case 3:
				Logger.e(TAG, "视频handler：" + mVideoPath);
				videoPlayManager.reset();
				// Reloads the silent clip and starts a crop; the crop callbacks only advance
				// CMD_STATE from 0 or 1, so in a later state the state is left as it is.
				videoPlayManager.setupPlayback(mClearAudioPath);
				excuteCropVideo();
				break;
			}
		};
	};

	// 0：裁剪  1：裁剪中  2：裁剪成功-合成中  3：合成成功上传
	private String CMD_CROP_VIDEO = "-i %s -vf crop=iw:iw*9/16:0:0 -threads 5 -preset ultrafast -strict -2 %s";
	/**
	 * Copies the video stream unchanged and drops the audio (-an).
	 */
	private String CMD_CLEAR_AUDIO = "-i %s -vcodec copy -an %s";
	/**
	 * First input is the recorded audio, second the cropped video; the output takes its video from
	 * the cropped file and its audio from the recording.
	 */
	private String CMD_ADD_AUDIO = "-i %s -i %s -threads 5 -preset ultrafast -strict -2 %s";
	/**
	 * Takes a frame from the very start (-ss 0, 0.001 s long) with the same 16:9 crop, for the
	 * draft thumbnail.
	 */
	private String CMD_GET_IMAGE = "-i %s -ss 0 -t 0.001 -vf crop=iw:iw*9/16:0:0 %s";
	/**
	 * Changed by the FFmpeg callbacks and by the preview dialog's restart, which drops 3 back to 2
	 * so a new recording is merged again.
	 */
	private int CMD_STATE = 0;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_play;
	}

	protected void getBundle() {
		super.getBundle();
		Intent intent = getIntent();
		if (intent != null) {
			this.mVideoPath = intent.getStringExtra("videoPath");
			this.mPosition = intent.getIntExtra("position", -1);
			// Only a draft, whose stored file already has no sound, can be played as it is; a new
			// clip gets mClearAudioPath later from excuteClearAudio.
			if (this.mPosition > -1) {
				this.mClearAudioPath = this.mVideoPath;
			}
		}
	}

	protected void setupView() {
		super.setupView();

		// 头部
		mHeaderLayout = (RelativeLayout) super.findViewById(R.id.article_header_layout);
		ibBack = (ImageButton) super.findViewById(R.id.article_back);
		ivSel = (ImageView) super.findViewById(R.id.article_imageView1);
		tvSquare = (TextView) super.findViewById(R.id.article_square_text);
		ivArrow = (ImageView) super.findViewById(R.id.article_imageView2);

		// 赏金
		ivMoneyLists = new ImageView[6];
		ivMoneyLists[0] = (ImageView) super.findViewById(R.id.invitation_money_0);
		ivMoneyLists[1] = (ImageView) super.findViewById(R.id.invitation_money_1);
		ivMoneyLists[2] = (ImageView) super.findViewById(R.id.invitation_money_3);
		ivMoneyLists[3] = (ImageView) super.findViewById(R.id.invitation_money_5);
		ivMoneyLists[4] = (ImageView) super.findViewById(R.id.invitation_money_7);
		ivMoneyLists[5] = (ImageView) super.findViewById(R.id.invitation_money_9);

		// 底部
		mBottomLayout = (RelativeLayout) super.findViewById(R.id.recorder_bottom_layout);
		mShowTime = (TextView) super.findViewById(R.id.recorder_time);
		mSale = (ImageView) super.findViewById(R.id.recorder_sale);

		mVideoTag = (Button) super.findViewById(R.id.btn_record_tag);
		mAudioRecordBg = (ImageView) super.findViewById(R.id.btn_record_audio_bg);
		mAudioRecord = (Button) super.findViewById(R.id.btn_record_audio);

		// 视频
		mPlayVideoView = (AdaptiveSurfaceView) super.findViewById(R.id.playVideoView);
		mPlayAudioView = (VisualizerView) super.findViewById(R.id.playAudioView);
	}

	@Override
	protected void formatViews() {
		super.formatViews();

		// 头部
		LayoutUtil.formatCommonSize(mHeaderLayout, 0, 80);
		LayoutUtil.formatCommonMargin(ivSel, 28, 0, 87, 16);
		LayoutUtil.formatCommonPadding(ibBack, 88, 0, 0, 16);
		LayoutUtil.formatCommonMargin(ivArrow, 0, 0, 28, 27);
		LayoutUtil.formatCommonMargin(tvSquare, 0, 0, 0, 22);
		LayoutUtil.formatCommonTextView(this.tvSquare, 26, 0, 0);

		// seekBar背景
		LayoutUtil.formatCommonSize(super.findViewById(R.id.recorder_seekBar_bg), 680, 0);

		// 赏金
		LayoutUtil.formatCommonSize(super.findViewById(R.id.invitation_bottom_layout), 680, 100);
		LayoutUtil.formatCommonMargin(super.findViewById(R.id.invitation_bottom_layout), 20, 0, 20, 0);
		LayoutUtil.formatCommonSize(super.findViewById(R.id.invitation_bottom_layout2), 0, 100);
		LayoutUtil.formatCommonMargin(super.findViewById(R.id.invitation_bottom_layout2), 13, 0, 13, 0);
		for (int i = 0; i < ivMoneyLists.length; i++) {
			LayoutUtil.formatCommonSize(ivMoneyLists[i], 80, 80);
			if (i == 0) {
				ivMoneyLists[i].setSelected(true);
			} else {
				ivMoneyLists[i].setSelected(false);
			}
		}

		// 底部
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBottomLayout.getLayoutParams();
		// Puts the bottom bar just below a 16:9 area of full screen width, e.g. width 1080 gives
		// 1080*9/16 = 607 px in integer math.
		layoutParams.topMargin = MDKContext.deviceWidth * 9 / 16;
		mBottomLayout.setLayoutParams(layoutParams);
	}

	@Override
	protected void setListener() {
		super.setListener();

		ibBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		ivSel.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				isOpenCity = true;
				ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class, false);
			}
		});
		tvSquare.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				isOpenCity = true;
				ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class, false);
			}
		});
		ivMoneyLists[0].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(0);
			}
		});
		ivMoneyLists[1].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(1);
			}
		});
		ivMoneyLists[2].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(2);
			}
		});
		ivMoneyLists[3].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(3);
			}
		});
		ivMoneyLists[4].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(4);
			}
		});
		ivMoneyLists[5].setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				setChecked(5);
			}
		});

		mVideoTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickVideoTag();
			}
		});
		mAudioRecord.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				// startPlay ignores presses while a recording is running.
				startPlay(true);
			}
		});

		mSale.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				saleVideo();
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();

		// The playback handlers must exist before the managers are built, because the managers
		// take them in their constructors.
		initHandler();
		// Loading is asynchronous; for a new clip its success callback starts stripping the sound.
		loadFFMpegBinary();
		videoPlayManager = new VideoPlaybackManager(getAbsActvity(), mPlayVideoView, playVideoHandler);
		audioPlayManager = new AudioPlaybackManager(getAbsActvity(), mPlayAudioView, playAudioHandler);
		mProgressDialog = new ProgressDialog(this);

		// A draft needs no stripping, so it is loaded and cropped right away.
		if (this.mPosition > -1) {
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// City name cached when one is picked from the city list; the default is shown when none
		// is cached.
		tvSquare.setText(CacheUtils.getString(getAbsActvity(), "square_name", "北京"));
		// Coming back from the city list reloads the video, which also starts a crop, and reloads
		// the recorded audio.
		if (isOpenCity) {
			isOpenCity = false;
			mHandler.sendEmptyMessage(3);
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 110 is the request code the preview dialog uses to open the map screen; its result
		// carries the chosen position, and clickConfirm then runs the pending FFmpeg step or the
		// upload.
		if (resultCode == Activity.RESULT_OK && requestCode == 110) {
			// Coordinates that are missing from the result read as -1.
			mLatitude = data.getDoubleExtra("Latitude", -1);
			mLongitude = data.getDoubleExtra("Longitude", -1);
			mAddress = data.getStringExtra("Address");
			Logger.d(TAG, "获取当前位置：" + mLatitude + " === " + mLongitude + " === " + mAddress);
			clickConfirm();
		}
	}

	@SuppressWarnings("unchecked")
	private void saveVideoSaveBean() {
		Object object = IOUtils.readObject("videoList.object");
		List<VideoSaveBean> mDatas;
		if (object == null) {
			mDatas = new ArrayList<VideoSaveBean>();
		} else {
			mDatas = (List<VideoSaveBean>) object;
		}
		VideoSaveBean videoSaveBean = new VideoSaveBean();
		videoSaveBean.setUserid(MDKApplication.userInfo.getId());
		videoSaveBean.setVideoPath(this.mClearAudioPath);
		videoSaveBean.setImagePath(this.mImagePath);
		videoSaveBean.setAddDate(new Date().getTime());
		mDatas.add(videoSaveBean);
		IOUtils.writeObject("videoList.object", mDatas);
		Logger.e(TAG, "保存视频成功。");
	}

	@SuppressWarnings("unchecked")
	private void delVideoSaveBean() {
		Object object = IOUtils.readObject("videoList.object");
		if (object != null) {
			List<VideoSaveBean> mDatas = (List<VideoSaveBean>) object;
			// 仅删除从保存列表打开的那一条
			if (mPosition >= 0 && mPosition < mDatas.size()) {
				VideoSaveBean bean = mDatas.remove(mPosition);
				IOUtils.writeObject("videoList.object", mDatas);
				FileUtils.delFiles(bean.getImagePath());
				FileUtils.delFiles(bean.getVideoPath());
			}
		}
	}

	/**
	 * Selects exactly one reward image and remembers its index for getMoney.
	 */
	private void setChecked(int position) {
		for (int i = 0; i < ivMoneyLists.length; i++) {
			if (i == position) {
				ivMoneyLists[i].setSelected(true);
				clickPosition = i;
			} else {
				ivMoneyLists[i].setSelected(false);
			}
		}
	}

	/**
	 * 点击确定
	 */
	private void clickConfirm() {
		Logger.e(TAG, "最终执行状态：" + CMD_STATE);
		// State 3 uploads at once; state 2 merges and then uploads; state 0 only starts a crop;
		// state 1 shows a toast while the crop runs.
		if (CMD_STATE == 3) {
			uploadVideo();
		} else if (CMD_STATE == 2) {
			excuteAddAudio(true);
		} else if (CMD_STATE == 1) {
			UIUtils.showToastShort("视频裁剪中。。。");
		} else if (CMD_STATE == 0) {
			excuteCropVideo();
		} else {
			UIUtils.showToastShort("出现未知错误。");
		}
	}

	/**
	 * Builds the tag popup on first use, then toggles it below the header.
	 */
	private void clickVideoTag() {
		if (mVideoTagPop == null) {
			mVideoTagPop = new VideoTagPop(getAbsActvity());
		}
		if (mVideoTagPop.isShowing()) {
			mVideoTagPop.dismiss();
		} else {
			mVideoTagPop.showAsDropDown(mHeaderLayout);
		}
	}
	/**
	 * Built once and reused after the sound is stripped from a new clip: save keeps the clip as a
	 * draft through a thumbnail grab, and confirm moves on to playback and cropping through
	 * message 3.
	 */
	private void showSaveDialog() {
		if (mVideoSaveDialog == null) {
			
			mVideoSaveDialog = new VideoSaveDialog(getAbsActvity());
			mVideoSaveDialog.setOnVideoSaveListener(new VideoSaveDialog.VideoSaveListener() {
				
				@Override
				public void save() {
					excuteGetImage();
					
				}
				
				@Override
				public void confirm() {
					mHandler.sendEmptyMessage(3);
					
				}
			});
		}
		mVideoSaveDialog.show();
	}
	/**
	 * On the first press the tag popup does not exist yet, so it is opened instead. datas[0] is
	 * the location and must not be empty; [1] is the label and [2] the content.
	 */
	private void saleVideo() {
		if (mVideoTagPop == null) {
			clickVideoTag();
			UIUtils.showToastShort("请先选择位置信息");
		} else {
			String[] datas = mVideoTagPop.getDatas();
			mVideoLocation = datas[0];
			mVideoLabel = datas[1];
			mVideoContent = datas[2];
			if (StringUtils.isEmpty(mVideoLocation)) {
				clickVideoTag();
				UIUtils.showToastShort("位置信息为必填项");
			} else {
				if (mPreviewDialog == null) {
					mPreviewDialog = new AudioPreviewDialog(getAbsActvity());
					mPreviewDialog.setAudioPreviewListener(new AudioPreviewDialog.AudioPreviewListener() {

						@Override
						public void onRestart() {
							Logger.d(TAG, "点击重录");
							// Restart records again: from state 0 a crop starts alongside, and
							// state 3 falls back to 2 because the merged file holds the old
							// recording.
							if (CMD_STATE == 0) {
								excuteCropVideo();
							} else if (CMD_STATE == 3) {
								Logger.d(TAG, "状态值修改：重录--2");
								CMD_STATE = 2;
							}
							startPlay(true);
						}

						@Override
						public void onPreview() {
							Logger.d(TAG, "点击试听");
							startAudio();
						}

						@Override
						public void onConfirm() {
							Logger.d(TAG, "点击确认");
							// The flow continues in onActivityResult with request code 110.
							Intent intent = new Intent(getAbsActvity(), MapRecorderActivity.class);
							startActivityForResult(intent, 110);
						}
					});
				}
				mPreviewDialog.show();
			}
		}
	}

	/**
	 * 上传视频
	 */
	private void uploadVideo() {
		// Uploads the merged file; a result of 0 passes the response message to addVideo as the
		// video URL, and the progress dialog stays open until addVideo finishes or the upload
		// fails.
		showProgressDialog("");
		File file = new File(this.mFinalVideoPath);
		Api.uploadFile(file, new ApiResponseHandler(this) {
			@Override
			public void onSuccess(ApiResponse apiResponse) {
				if (apiResponse.getResult() == 0) {
					addVideo(apiResponse.getMessage());
				}
			}

			@Override
			public void onFailure(String errMessage) {
				UIUtils.showToastShort("上传视频失败，请重新上传。");
				dimissDialog();
			}

		});
	}

	/**
	 * Index 0, and any index outside 1 to 5, gives 0; e.g. index 3 gives 0.5.
	 */
	private double getMoney(int clickPosition) {
		double clickMoney = 0;
		switch (clickPosition) {
		case 1:
			clickMoney = 0.1;
			break;
		case 2:
			clickMoney = 0.3;
			break;
		case 3:
			clickMoney = 0.5;
			break;
		case 4:
			clickMoney = 0.7;
			break;
		case 5:
			clickMoney = 0.9;
			break;
		}
		return clickMoney;
	}

	/**
	 * 添加视频
	 * 
	 * @param videoUrl
	 */
	private void addVideo(String videoUrl) {
		// City id and name cached by the city list, with 56 and the default name when nothing is
		// cached.
		int squareId = CacheUtils.getInt(getAbsActvity(), "square_id", 56);
		String squareName = CacheUtils.getString(getAbsActvity(), "square_name", "北京");
		Api.addVideo(MDKApplication.userInfo.getId(), mVideoLocation, mVideoLabel, mVideoContent, squareId,
				squareName, mLongitude, mLatitude, mAddress, getMoney(clickPosition), videoUrl,
				new ApiResponseHandler(getAbsActvity()) {

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						// On success the draft this screen came from is deleted, and the map
						// screen opens with the id the response message carries, parsed as an
						// integer.
						CacheUtils.putBoolean(getAbsActvity(), "is_from_video", true);
						delVideoSaveBean();
						UIUtils.showToastLong("上传视频成功");
						Intent intent = new Intent(getAbsActvity(), MapActivity3.class);
						intent.putExtra("video_id", Integer.parseInt(apiResponse.getMessage()));
						startActivity(intent);
						finish();
					}

					@Override
					public void onFailure(String errMessage) {
						UIUtils.showToastLong("上传视频失败");
					}

					@Override
					public void onFinish() {
						dimissDialog();
					}
				});
	}

	private void loadFFMpegBinary() {
		// When loading fails or the device is not supported, the only way out is a dialog that
		// closes the screen.
		mFFmpeg = FFmpeg.getInstance(getApplicationContext());
		try {
			mFFmpeg.loadBinary(new LoadBinaryResponseHandler() {
				@Override
				public void onSuccess() {
					// Only a fresh clip (mPosition -1) needs its sound stripped.
					if (mPosition <= -1) {
						excuteClearAudio();
					}
				}

				@Override
				public void onFailure() {
					showUnsupportedExceptionDialog();
				}
			});
		} catch (FFmpegNotSupportedException e) {
			showUnsupportedExceptionDialog();
		}
	}

	private void showUnsupportedExceptionDialog() {
		CommonDialog.createPositiveAlertDialog(this, "该设备暂不支持视频处理", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).show();
	}

	/**
	 * When another command is already running, the handler's onFailure and onFinish are called
	 * here so that callers still reset their state and close dialogs; str only labels the log
	 * line.
	 */
	private void execFFmpegBinary(final String[] command, final String str, ExecuteBinaryResponseHandler handler) {
		try {
			mFFmpeg.execute(command, handler);
		} catch (FFmpegCommandAlreadyRunningException e) {
			Logger.d(TAG, "执行命令失败--------------" + str);
			handler.onFailure(e.getMessage());
			handler.onFinish();
		}
	}

	private void initHandler() {
		playVideoHandler = new PlaybackHandler() {
			@Override
			public void onPreparePlayback() {
				Logger.e(TAG, "视频准备播放");
				// Milliseconds to whole seconds, rounded down, e.g. 12500 ms gives 12.
				mTotalTime = videoPlayManager.getDuration() / 1000;
				Logger.e(TAG, "视频总时间：" + mTotalTime);
			}
		};
		playAudioHandler = new PlaybackHandler() {
			@Override
			public void onPreparePlayback() {
				Logger.e(TAG, "音频准备播放");
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops whichever player is playing when the screen leaves the foreground; the players are
		// only released in onDestroy.
		if (videoPlayManager != null && videoPlayManager.isPlaying()) {
			videoPlayManager.stop();
		}
		if (audioPlayManager != null && audioPlayManager.isPlaying()) {
			audioPlayManager.stop();
		}

	}

	@Override
	protected void onDestroy() {
		// Releases both players, kills any running FFmpeg process and ends recording before the
		// superclass teardown; clearing the flags ends both tick loops.
		if (videoPlayManager != null) {
			videoPlayManager.dispose();
		}
		playVideoHandler = null;
		if (audioPlayManager != null) {
			audioPlayManager.dispose();
		}
		playAudioHandler = null;
		if (mFFmpeg != null) {
			mFFmpeg.killRunningProcesses();
		}
		stopRecording();
		isRecord = false;
		isPreview = false;
		super.onDestroy();
	}

	private void setupAudioView() {

	}

	/**
	 * 播放全部音频
	 */
	private void startAudio() {
		Logger.d(TAG, "试听录音开始");
		// Plays the recorded audio and the video together and counts seconds with message 1;
		// meanwhile a crop (state 0) or a merge without upload (state 2) runs in the background.
		isPreview = true;
		audioPlayManager.start();
		videoPlayManager.start();
		mHandler.sendEmptyMessage(1);
		if (CMD_STATE == 0) {
			excuteCropVideo();
		}else if(CMD_STATE == 2){
			excuteAddAudio(false);
		}
	}

	/**
	 * 停止播放全部音频
	 */
	private void stopAudio() {
		Logger.d(TAG, "试听录音结束");
		isPreview = false;
		// Rewinds both players so that the next preview or recording starts from 0.
		videoPlayManager.seekTo(0);
		videoPlayManager.pause();
		audioPlayManager.seekTo(0);
		audioPlayManager.pause();
		resetSeekBar();
	}

	private void startPlay(boolean flag) {
		// The isRecord guard stops a second recording from starting over the first.
		if (isRecord) {
			return; // 正在录音
		}
		isRecord = flag;
		if (flag) {
			mAudioRecordBg.setImageResource(R.drawable.img_audio_recording);
			startRecording();
		}
		videoPlayManager.start();
		mHandler.sendEmptyMessage(0);
	}

	private void stopPlay(boolean flag) {
		// Pauses the video at 0; with flag true it also ends the recording, whose success callback
		// loads the file through message 2.
		isRecord = false;
		videoPlayManager.seekTo(0);
		videoPlayManager.pause();
		if (flag) {
			stopRecording();
			mAudioRecordBg.setImageResource(R.drawable.img_audio);
		}
		resetSeekBar();
	}

	private void resetSeekBar() {
		mTime = 0;
		mShowTime.setText(String.valueOf(mTime) + "s");
	}

	/******************************************** 录音 ************************************************/

	private void startRecording() {
		// Each take gets a new file, and mAudioPath is overwritten, so later merges and previews
		// use the latest take.
		mAudioPath = StorageUtils.getAudioFilePath();
		// The callbacks post their UI work through runOnUiThread and the audio reload through
		// mHandler, so they need not run on the UI thread.
		recordingThread = new AudioRecordingThread(mAudioPath, new AudioRecordingHandler() {
			@Override
			public void onFftDataCapture(final byte[] data) {
			}

			@Override
			public void onRecordSuccess() {
				mHandler.sendEmptyMessage(2);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIUtils.showToastLong("录音保存成功");
					}
				});
			}

			@Override
			public void onRecordingError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopRecording();
						UIUtils.showToastLong("录音失败");
					}
				});
			}

			@Override
			public void onRecordSaveError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopRecording();
						UIUtils.showToastLong("录音存储失败");
					}
				});
			}
		});
		recordingThread.start();
	}

	private void stopRecording() {
		// Clearing the reference makes repeat calls, e.g. from the error callbacks and onDestroy,
		// do nothing.
		if (recordingThread != null) {
			recordingThread.stopRecording();
			recordingThread = null;
		}
	}

	/******************************************* 录音 ************************************************/

	/******************************************* 视频+音频 ************************************************/
	private String[] splitCommand(String cmd, String input, String output) {
		// Arguments are split on single spaces, so a path must not contain spaces or it turns into
		// several arguments.
		return String.format(cmd, input, output).split(" ");
	}

	private String[] splitCommand(String cmd, String inputAudio, String inputVideo, String output) {
		return String.format(cmd, inputAudio, inputVideo, output).split(" ");
	}

	private void excuteCropVideo() {
		Logger.e(TAG, "裁剪视频");
		// State moves 0 to 1 on start, 1 to 2 on success and 1 back to 0 on failure; each step is
		// guarded, so a crop started in another state leaves the state alone.
		mCropVideoPath = StorageUtils.getVideoFilePath();
		execFFmpegBinary(splitCommand(CMD_CROP_VIDEO, mClearAudioPath, mCropVideoPath), "裁剪视频",
				new ExecuteBinaryResponseHandler() {
					public void onStart() {
						Logger.e(TAG, "状态值修改：裁剪视频开始--1");
						if (CMD_STATE == 0) {
							CMD_STATE = 1;
						}
					};

					@Override
					public void onSuccess(String message) {
						Logger.e(TAG, message);
						Logger.e(TAG, "状态值修改：裁剪视频成功--2");
						if (CMD_STATE == 1) {
							CMD_STATE = 2;
						}
					};

					@Override
					public void onFailure(String message) {
						Logger.e(TAG, "状态值修改：裁剪视频失败--0");
						if (CMD_STATE == 1) {
							CMD_STATE = 0;
						}
						UIUtils.showToastShort("视频裁剪失败");
					};
				});
	}

	private void excuteClearAudio() {
		Logger.e(TAG, "去除声音");
		// Strips the sound into a new saved file; failure closes the screen, and success opens the
		// save dialog.
		mClearAudioPath = StorageUtils.getSaveVideoFilePath();
		execFFmpegBinary(splitCommand(CMD_CLEAR_AUDIO, mVideoPath, mClearAudioPath), "去除声音",
				new ExecuteBinaryResponseHandler() {
					public void onStart() {
						mProgressDialog.setMessage("去除声音中。。。");
						mProgressDialog.show();
					};

					@Override
					public void onSuccess(String message) {
						Logger.d(TAG, message);
						UIUtils.showToastShort("去除声音成功");
						showSaveDialog();
					};

					@Override
					public void onFailure(String message) {
						Logger.e(TAG, message);
						UIUtils.showToastShort("去除声音失败");
						finish();
					};

					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					};
				});
	}

	private void excuteAddAudio(final boolean isSend) {
		Logger.e(TAG, "合成视频");
		// isSend true is the confirm path: it shows progress and uploads after the merge; false
		// merges quietly during preview, and either way success sets state 3.
		if (isSend) {
			showProgressDialog("");
		}
		mFinalVideoPath = StorageUtils.getVideoFilePath();
		execFFmpegBinary(splitCommand(CMD_ADD_AUDIO, mAudioPath, mCropVideoPath, mFinalVideoPath), "合成视频",
				new ExecuteBinaryResponseHandler() {
					public void onSuccess(String message) {
						Logger.e(TAG, "状态值修改：合成视频成功--3");
						CMD_STATE = 3;
						if (isSend) {
							dimissDialog();
							UIUtils.showToastShort("合成视频成功");
							uploadVideo();
						}
					};

					public void onFailure(String message) {
						super.onFailure(message);
						Logger.e(TAG, message);
						if (isSend) {
							dimissDialog();
							UIUtils.showToastShort("合成视频失败");
						}
					};
				});
	}

	private void excuteGetImage() {
		showProgressDialog("");
		// On success the draft entry is stored and the screen closes; on failure the screen stays
		// open, and the dialog is closed either way.
		mImagePath = mClearAudioPath.replace(".mp4", ".jpg"); // 草稿的截图与草稿放在一起
		execFFmpegBinary(splitCommand(CMD_GET_IMAGE, mClearAudioPath, mImagePath), "获取截图",
				new ExecuteBinaryResponseHandler() {
					@Override
					public void onSuccess(String message) {
						Logger.e(TAG, "获取视频截图成功。" + message);
						saveVideoSaveBean();
						finish();
					}

					@Override
					public void onFailure(String message) {
						Logger.e(TAG, message);
						UIUtils.showToastShort("保存草稿失败");
					}

					@Override
					public void onFinish() {
						dimissDialog();
					}

				});
	}

	/******************************************* 视频+音频 ************************************************/

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return PlayActivity.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}
	
}
