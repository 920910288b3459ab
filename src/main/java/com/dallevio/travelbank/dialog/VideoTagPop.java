/*
 * A popup holding three text fields (location, label, content) that slides in with a custom
 * animation and is sized to full width and two thirds of the device height. Lifting a finger in
 * the lower half of its root view closes it. getDatas reads the three fields back in a fixed
 * order.
 */
package com.dallevio.travelbank.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.context.MDKContext;

public class VideoTagPop extends PopupWindow {
	private View mMenuView;
	private EditText mVideoLocation, mVideoLabel, mVideoContent;

	public VideoTagPop(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_video_tag, null);
		mVideoLocation = (EditText) mMenuView
				.findViewById(R.id.recorder_videoLocation);
		mVideoLabel = (EditText) mMenuView.findViewById(R.id.recorder_videoLabel);// 标签
		mVideoContent = (EditText) mMenuView
				.findViewById(R.id.recorder_videoContent);
		// 设置弹出窗体界面
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(MDKContext.deviceHeight * 2 / 3);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimRight);
		// 手指在下半部分抬起时关闭弹窗
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: with a bottom of 1280, lifting at y 700 (above 640) closes the
					// popup, while lifting at y 600 keeps it open.
					if (y > height / 2) {
						dismiss();
					}
				}
				// Consumes every touch that reaches the root view, not only the ones that close
				// the popup.
				return true;
			}
		});

	}
	
	/**
	 * Order is location, label, content, so callers must index the array by that order; an empty
	 * field yields an empty string.
	 */
	public String[] getDatas(){
		return new String[]{mVideoLocation.getText().toString(),mVideoLabel.getText().toString(),mVideoContent.getText().toString()};
	}

}
