/*
 * A Dialog with a fixed style and layout, built only through createDialog, which centres its
 * window and keeps outside touches from closing it. setMessage writes into the layout's message
 * TextView.
 */
package com.dallevio.travelbank.screen;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dallevio.travelbank.R;

public class WaitProgressDialog extends Dialog {
	private WaitProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	public static WaitProgressDialog createDialog(Context context) {
		WaitProgressDialog waitProgressDialog = new WaitProgressDialog(context, R.style.WaitProgressDialog);
		waitProgressDialog.setContentView(R.layout.waitprogressdialog);
		waitProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Touching outside does not close the dialog, though ProgressUtil still makes it
		// cancelable with the back key.
		waitProgressDialog.setCanceledOnTouchOutside(false);
		return waitProgressDialog;
	}
	public void setMessage(String strMessage) {
		TextView tv = (TextView) findViewById(R.id.waitdialogmessagetv);
		tv.setText(strMessage);
	}
}
