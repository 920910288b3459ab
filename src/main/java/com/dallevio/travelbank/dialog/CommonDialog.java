/*
 * Builds confirmation dialogs as AlertDialog.Builder objects, which callers still have to show().
 * The two-button form is the one-button form with a cancel button added.
 */
package com.dallevio.travelbank.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 通用的确认对话框
 */
public class CommonDialog {

	/**
	 * 带确定和取消按钮的提示框
	 */
	public static AlertDialog.Builder createAlertDialog(Activity activity, String message,
			DialogInterface.OnClickListener onConfirm) {
		// A null listener on the cancel button just closes the dialog.
		return createPositiveAlertDialog(activity, message, onConfirm).setNegativeButton("取消", null);
	}

	/**
	 * 只有确定按钮的提示框
	 */
	public static AlertDialog.Builder createPositiveAlertDialog(Activity activity, String message,
			DialogInterface.OnClickListener onConfirm) {
		return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", onConfirm);
	}
}
