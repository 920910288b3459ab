/*
 * Shows a centered confirm/cancel dialog and reports the choice through VideoSaveListener, closing
 * itself after either button. The layout and window size are set before the button handlers are
 * wired.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;

/**
 * 视频提示框
 * 
 * 
 */
public class VideoTipDialog extends Dialog {

	/**
	 * Optional: with no listener set, both buttons simply close the dialog.
	 */
	public VideoSaveListener mListener;

	public void setOnVideoSaveListener(VideoSaveListener listener) {
		mListener = listener;
	}

	public VideoTipDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		init();
		// initlistener depends on init having set the layout; otherwise the button lookups find
		// nothing.
		initlistener();
	}

	public void init() {
		setContentView(R.layout.dialog_video_tip);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.width = LayoutUtil.format(720);
		getWindow().setAttributes(params);
		// The back key can still cancel the dialog, and then neither confirm nor cancel is called.
		this.setCanceledOnTouchOutside(false);

	}

	public void initlistener() {

		Button mConfirm = (Button) findViewById(R.id.video_confirm);
		Button mCancel = (Button) findViewById(R.id.video_cancel);

		mConfirm.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.confirm();
				}
				VideoTipDialog.this.dismiss();
			}
		});
		mCancel.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.cancel();
				}
				VideoTipDialog.this.dismiss();
			}
		});

	}

	public static interface VideoSaveListener {
		/**
		 * 确定
		 */
		public void confirm();

		/**
		 * 取消
		 */
		public void cancel();
	}

}
