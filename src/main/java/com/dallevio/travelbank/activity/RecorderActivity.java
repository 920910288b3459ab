/*
 * Records a video clip of up to 60 seconds through VideoRecordingManager, or lets the user pick a
 * saved one, then opens PlayActivity with its path and closes. The base-class hooks bind the
 * views, size them, attach click listeners and create the recording manager with a handler that
 * supplies the video size and display rotation. The record button switches between startRecord and
 * stopRecorder. While recording, mHandler ticks once a second to show the elapsed time and stops
 * recording at 60. A video chosen in VideoListLocalActivity comes back through onActivityResult
 * and goes to the same PlayActivity hand-off.
 */
package com.dallevio.travelbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.VideoRecordingHandler;
import com.skd.androidrecording.video.VideoRecordingManager;
import com.dallevio.travelbank.R;
import com.dallevio.travelbank.bean.VideoSaveBean;
import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ActivityUtils;
import com.dallevio.travelbank.utils.CacheUtils;
import com.dallevio.travelbank.utils.FileUtils;
import com.dallevio.travelbank.utils.IOUtils;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.MyOnClickListener;
import com.dallevio.travelbank.utils.StorageUtils;
import com.dallevio.travelbank.utils.UIUtils;

import java.util.List;

public class RecorderActivity extends AbstractActivity {

	private RelativeLayout mHeaderLayout;
	private ImageButton ibBack;
	private ImageView ivSel;
	private TextView tvSquare;
	private ImageView ivArrow;
	private ImageView[] ivMoneyLists;
	private RelativeLayout mBottomLayout;
	private TextView mShowTime;
	private FrameLayout mGuideLayout;
	private ImageView mRecorderAdd;
	private ImageView mRecorder;
	private RelativeLayout mRecorderAddLayout;
	// video preview
	private AdaptiveSurfaceView mRecorderVideoView;
	// video manager
	private VideoRecordingManager recordingManager;
	// handler
	private VideoRecordingHandler recordingHandler;
	// video size
	private Size videoSize = null;
	/**
	 * True only between a successful startRecording and an accepted stop; both the tick handler
	 * and the record button read it.
	 */
	private boolean isRecorder;
	/**
	 * Whole seconds counted by mHandler ticks, starting at 0.
	 */
	private int mTime;
	private String fileName;
	/**
	 * Stays -1 unless a list result supplies a position; startPlayActivity forwards it only when
	 * it is above -1.
	 */
	private int mPosition = -1;
	/**
	 * Used with mEndTime to measure how long one tick's work took.
	 */
	private long mStartTime;
	private long mEndTime;
	/**
	 * Each tick re-posts itself while isRecorder is true. It subtracts the time spent in
	 * handleMessage from 1000 ms, so if the work takes 3 ms the next tick comes after 997 ms and
	 * the count stays close to real seconds.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isRecorder) {
				mStartTime = SystemClock.uptimeMillis();
				mTime++;
				mShowTime.setText(String.valueOf(mTime) + "s");
				// After the stop at 60 a message is still posted below, but when it arrives it
				// does nothing because isRecorder is now false.
				if (mTime >= 60) {
					stopRecorder();
				}
				mEndTime = SystemClock.uptimeMillis();
				mHandler.sendEmptyMessageDelayed(0, 1000 - (mEndTime - mStartTime));
			}
		}
	};

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return RecorderActivity.class;
	}

	@Override
	protected AbstractActivity getAbsActvity() {
		return this;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_recorder;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mHeaderLayout = (RelativeLayout) findViewById(R.id.article_header_layout);
		ibBack = (ImageButton) findViewById(R.id.article_back);
		ivSel = (ImageView) findViewById(R.id.article_imageView1);
		tvSquare = (TextView) findViewById(R.id.article_square_text);
		ivArrow = (ImageView) findViewById(R.id.article_imageView2);
		mBottomLayout = (RelativeLayout) findViewById(R.id.recorder_bottom_layout);
		mShowTime = (TextView) findViewById(R.id.recorder_time);
		mGuideLayout = (FrameLayout) findViewById(R.id.recorder_guide);
		// Indices 0 to 5 map to the money views with ids 0, 1, 3, 5, 7 and 9. formatViews marks
		// index 0 as selected and clears the rest.
		ivMoneyLists = new ImageView[6];
		ivMoneyLists[0] = (ImageView) findViewById(R.id.invitation_money_0);
		ivMoneyLists[1] = (ImageView) findViewById(R.id.invitation_money_1);
		ivMoneyLists[2] = (ImageView) findViewById(R.id.invitation_money_3);
		ivMoneyLists[3] = (ImageView) findViewById(R.id.invitation_money_5);
		ivMoneyLists[4] = (ImageView) findViewById(R.id.invitation_money_7);
		ivMoneyLists[5] = (ImageView) findViewById(R.id.invitation_money_9);
		mRecorderAddLayout = (RelativeLayout) findViewById(R.id.recorder_add_layout);
		mRecorderAdd = (ImageView) findViewById(R.id.recorder_add);
		mRecorder = (ImageView) findViewById(R.id.recorder_recorder);
		mRecorderVideoView = (AdaptiveSurfaceView) findViewById(R.id.recorderView);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		LayoutUtil.formatCommonSize(mHeaderLayout, 0, 80);
		LayoutUtil.formatCommonMargin(ivSel, 28, 0, 87, 16);
		LayoutUtil.formatCommonPadding(ibBack, 88, 0, 0, 16);
		LayoutUtil.formatCommonMargin(ivArrow, 0, 0, 28, 27);
		LayoutUtil.formatCommonMargin(tvSquare, 0, 0, 0, 22);
		LayoutUtil.formatCommonTextView(tvSquare, 26, 0, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.invitation_bottom_layout), 680, 100);
		LayoutUtil.formatCommonMargin(findViewById(R.id.invitation_bottom_layout), 20, 0, 20, 0);
		LayoutUtil.formatCommonSize(findViewById(R.id.invitation_bottom_layout2), 0, 100);
		LayoutUtil.formatCommonMargin(findViewById(R.id.invitation_bottom_layout2), 13, 0, 13, 0);
		for (int i = 0; i < ivMoneyLists.length; i++) {
			LayoutUtil.formatCommonSize(ivMoneyLists[i], 80, 80);
			if (i == 0) {
				ivMoneyLists[i].setSelected(true);
			} else {
				ivMoneyLists[i].setSelected(false);
			}
		}
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBottomLayout.getLayoutParams();
		// Puts the bottom bar below a 16:9 area as wide as the screen. With a width of 1080 this
		// gives 9720 / 16 = 607 after integer division.
		layoutParams.topMargin = MDKContext.deviceWidth * 9 / 16;
		mBottomLayout.setLayoutParams(layoutParams);
		ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) mRecorderAddLayout
				.getLayoutParams();
		// Gives the add-from-list layout the same 16:9 height, so it covers that preview area.
		layoutParams1.height = MDKContext.deviceWidth * 9 / 16;
		mRecorderAddLayout.setLayoutParams(layoutParams1);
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
				ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class, false);
			}
		});
		tvSquare.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				ActivityUtils.jumpTo(getAbsActvity(), CityListActivity.class, false);
			}
		});
		mGuideLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				mGuideLayout.setVisibility(View.GONE);
			}
		});
		mRecorderAdd.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				startVideoListActivity();
			}
		});
		mRecorder.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick() {
				if (isRecorder) {
					stopRecorder();
				} else {
					startRecord();
				}
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		initHandler();
		recordingManager = new VideoRecordingManager(mRecorderVideoView, recordingHandler);
		// The add-from-list entry stays visible only when the stored object exists and the list is
		// non-empty. The cast assumes the file holds a List of VideoSaveBean.
		Object object = IOUtils.readObject("videoList.object");
		if (object == null) {
			mRecorderAddLayout.setVisibility(View.GONE);
		} else {
			List<VideoSaveBean> mDatas = (List<VideoSaveBean>) object;
			if (mDatas.size() == 0) {
				mRecorderAddLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start, so a value cached while another screen was on top shows up here.
		// The fallback text is used when nothing is stored under "square_name".
		tvSquare.setText(CacheUtils.getString(getAbsActvity(), "square_name", "选广场"));
		// Clears the temp directory each time the screen starts.
		FileUtils.delFiles(StorageUtils.DEFAULT_TEMP_PATH);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null); // 离开时录制计时不再继续
		// recordingManager is still null if populateData never ran.
		if (recordingManager != null) {
			recordingManager.dispose();
		}
		recordingHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; 110 from startVideoListActivity is the only request
		// sent here. A missing "position" extra becomes -1, so no position is forwarded.
		if (resultCode == RESULT_OK) {
			mPosition = data.getIntExtra("position", -1);
			fileName = data.getStringExtra("videoPath");
			startPlayActivity();
		}
	}

	private void initHandler() {
		// onPrepareRecording returns true only on the first call, when videoSize was null and has
		// just been computed. Later calls return false and reuse the same size.
		recordingHandler = new VideoRecordingHandler() {
			@Override
			public boolean onPrepareRecording() {
				boolean initializeVideo = false;
				if (videoSize == null) {
					initVideoSize();
					initializeVideo = true;
				}
				return initializeVideo;
			}

			@Override
			public Size getVideoSize() {
				return videoSize;
			}

			@Override
			public int getDisplayRotation() {
				// Reports the current rotation of the default display to the recording library.
				return getWindowManager().getDefaultDisplay().getRotation();
			}
		};
	}

	/**
	 * 初始化视频尺寸
	 */
	private void initVideoSize() {
		// get the supported video sizes
		List<Size> supportedVideoSizes = recordingManager.getCameraManager().getCamera()
				.getParameters().getSupportedPreviewSizes();
		// calculates the preview size which is compatible with video size
		if (null == supportedVideoSizes) {
			// If the camera lists no preview sizes, 1920x1080 is used.
			videoSize = recordingManager.getCameraManager().getCamera().new Size(1920, 1080);
		} else {
			videoSize = getPreviewSize(supportedVideoSizes);
		}
		// The chosen size is used both as the preview size here and as the size passed to
		// startRecording.
		recordingManager.setPreviewSize(videoSize);
	}

	// Picks the width closest to the device height, then of the sizes with that width the height closest to the device width
	private Size getPreviewSize(List<Size> sizes) {
		// Qw and Qh hold each size's distance from the device height and width; comparing width to
		// height matches a landscape camera to a portrait screen.
		int[] Qw = new int[sizes.size()];
		int[] Qh = new int[sizes.size()];
		for (int i = 0; i < sizes.size(); i++) {
			int supportW = 0;
			int supportH = 0;
			supportH = sizes.get(i).height;
			supportW = sizes.get(i).width;
			Qw[i] = Math.abs((supportW - MDKContext.deviceHeight));
			Qh[i] = Math.abs((supportH - MDKContext.deviceWidth));
			Logger.i("size", "supportW:" + supportW + "supportH:" + supportH);
		}
		int tempw = 0;
		// The list must be non-empty, otherwise Qw[0] throws. Because the test is "<=", the last
		// of several equal minima wins. Example: on a 1080x1920 device with sizes 1920x1080,
		// 1920x1088 and 1280x720, Qw is 0, 0, 640, so tempw becomes 1.
		int tempA = Qw[0];
		for (int i = 0; i < Qw.length; i++) {
			if (Qw[i] <= tempA) {
				tempw = i;
				tempA = Qw[i];
			}
		}
		int temph = tempw;
		int tempB = Qh[tempw];
		// Only sizes sharing the chosen width compete, and the strict "<" keeps the earliest tie.
		// Continuing the example: tempB starts at Qh[1] = 8, then i = 0 has Qh = 0, so temph = 0
		// and the result is 1920x1080.
		for (int i = 0; i < Qh.length; i++) {
			if (sizes.get(i).width == sizes.get(tempw).width && Qh[i] < tempB) {
				temph = i;
				tempB = Qh[i];
			}
		}
		Logger.i("size", "result=" + sizes.get(tempw).width + "x" + sizes.get(temph).height);
		// Since tempw and temph share the same width, the result is one of the listed sizes.
		return recordingManager.getCameraManager().getCamera().new Size(sizes.get(tempw).width,
				sizes.get(temph).height);
	}

	private void startRecord() {
		mRecorderAddLayout.setVisibility(View.GONE);
		// Each recording gets a fresh path, which startPlayActivity later passes on.
		fileName = StorageUtils.getVideoFilePath();
		// The flag and the first tick, one second later, are set only when the manager reports
		// success; on failure the button keeps its idle image.
		if (recordingManager.startRecording(fileName, videoSize)) {
			mRecorder.setImageResource(R.drawable.img_recording);
			isRecorder = true;
			mHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			UIUtils.showToastLong("录制视频出现错误");
		}
	}

	private void stopRecorder() {
		// A stop at 5 seconds or less is refused with a toast, and recording and ticking carry on.
		// Pressing at 5 is refused; pressing at 6 stops.
		if (mTime <= 5) {
			UIUtils.showToastLong("录制时间过短，暂不能停止。");
		} else {
			recordingManager.stopRecording();
			mRecorder.setImageResource(R.drawable.img_record);
			isRecorder = false;
			// Hands off to playback, which also finishes this activity.
			startPlayActivity();
		}
	}

	private void startVideoListActivity() {
		Intent intent = new Intent(getAbsActvity(), VideoListLocalActivity.class);
		// The result, carrying "videoPath" and "position", is handled in onActivityResult.
		startActivityForResult(intent, 110);
	}

	/**
	 * fileName is either the path just recorded or the one returned from the list. The activity
	 * finishes right after starting playback, so leaving playback does not return here.
	 */
	private void startPlayActivity() {
		Logger.e("aaa", fileName + "---" + mPosition);
		Intent intent = new Intent(getAbsActvity(), PlayActivity.class);
		intent.putExtra("videoPath", fileName);
		if (mPosition > -1) {
			intent.putExtra("position", mPosition);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.dialog_alpha_in, R.anim.dialog_alpha_out);
	}

}
