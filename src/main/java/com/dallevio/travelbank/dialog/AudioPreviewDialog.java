/*
 * Centered dialog offering three choices for a recorded voice-over (re-record, play back,
 * confirm), each reported to an optional AudioPreviewListener. The constructor runs init before
 * initlistener because the buttons are looked up in the content view that init sets.
 */
package com.dallevio.travelbank.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;

/**
 * 配音试听对话框: 重录、试听、确定
 * 
 */
public class AudioPreviewDialog extends Dialog {

	public AudioPreviewListener mListener;

	public void setAudioPreviewListener(AudioPreviewListener listener) {
		mListener = listener;
	}

	public AudioPreviewDialog(Activity context) {
		super(context, R.style.MyDialogStyle);
		init();
		initlistener();
	}

	public void init() {
		setContentView(R.layout.dialog_audio_preview);
		// Width is 720 design units converted by LayoutUtil.format, the full design width.
		// Touching outside does not cancel, so the user has to pick a button.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.width = LayoutUtil.format(720);
		getWindow().setAttributes(params);
		this.setCanceledOnTouchOutside(false);
	}

	public void initlistener() {
		Button mRestart = (Button) findViewById(R.id.audio_restart);
		Button mPreview = (Button) findViewById(R.id.audio_preview);
		Button mConfirm = (Button) findViewById(R.id.audio_confirm);

		mRestart.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				// Each button dismisses before notifying, so the listener runs with this dialog
				// already gone. A null listener just closes it.
				AudioPreviewDialog.this.dismiss();
				if (mListener != null) {
					mListener.onRestart();
				}
			}
		});
		mPreview.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				AudioPreviewDialog.this.dismiss();
				if (mListener != null) {
					mListener.onPreview();
				}
			}
		});
		mConfirm.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				AudioPreviewDialog.this.dismiss();
				if (mListener != null) {
					mListener.onConfirm();
				}
			}
		});
	}

	public static interface AudioPreviewListener {
		/**
		 * 重录
		 */
		public void onRestart();

		/**
		 * 试听
		 */
		public void onPreview();

		/**
		 * 确定
		 */
		public void onConfirm();
	}

}
