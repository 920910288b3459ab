/*
 * Shows a centered confirm/cancel dialog containing a text field, reports which button was pressed
 * through OnVideoPlayListener, and closes afterwards. The field is filled only through setHint,
 * and neither callback receives its content.
 */
package com.dallevio.travelbank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.LayoutUtil;
import com.dallevio.travelbank.utils.MyOnClickListener;

public class VideoPlayDialog extends Dialog {

	public OnVideoPlayListener mListener;
	/**
	 * Looked up in initlistener during construction, so it is already set whenever setHint can be
	 * called.
	 */
	private EditText mVideoTag;

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		mListener = listener;
	}

	public VideoPlayDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		// The layout must be set in init before initlistener can look up the field and buttons.
		init();
		initlistener();
	}

	public void init() {
		setContentView(R.layout.dialog_video_play);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER_VERTICAL;
		params.width = LayoutUtil.format(720);
		getWindow().setAttributes(params);
		this.setCanceledOnTouchOutside(false);

	}

	public void initlistener() {
		mVideoTag = (EditText) findViewById(R.id.dialog_video_tag);

		Button mConfirm = (Button) findViewById(R.id.dialog_video_confirm);
		Button mCancel = (Button) findViewById(R.id.dialog_video_cancel);

		mConfirm.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.onConfirm();
				}
				VideoPlayDialog.this.dismiss();
			}
		});
		mCancel.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick() {
				if (mListener != null) {
					mListener.onCancel();
				}
				VideoPlayDialog.this.dismiss();
			}
		});

	}

	public interface OnVideoPlayListener {

		public void onConfirm();// 确定的回调方法

		public void onCancel();// 取消的回调方法

	}

	/**
	 * Sets the field's actual text, not its hint attribute, so the value appears as editable
	 * content.
	 */
	public void setHint(String str) {
		mVideoTag.setText(str);
	}

}
