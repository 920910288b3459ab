/*
 * Static UI helpers that resolve resources, strings, colors, drawables and layouts through the
 * application context from getContext, plus thread-independent toasts and keyboard hiding. Every
 * toast overload goes through showToast, which shows directly on the main thread and otherwise
 * posts to a Handler bound to the main looper.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dallevio.travelbank.context.MDKApplication;

/**
 * 界面相关的工具
 */
public class UIUtils {

	/**
	 * Created with the main looper when the class loads, so each posted toast runs on the UI
	 * thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return MDKApplication.getInstance();
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	public static int getColor(int resId) {
		return getResources().getColor(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getResources().getDrawable(resId);
	}

	public static View inflate(int layoutId) {
		// With a null root the layout's own layout_* params are not applied; the caller supplies
		// them when adding the view.
		return View.inflate(getContext(), layoutId, null);
	}

	public static void showToastShort(int resId) {
		// The string is looked up on the calling thread, before any hop to the main thread.
		showToast(getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToastShort(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	private static void showToast(final String text, final int duration) {
		// Comparing the current thread's looper with the main one decides the path; a thread
		// without a looper gets null, so it takes the post branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(getContext(), text, duration).show();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), text, duration).show();
				}
			});
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token tells the input method which window's keyboard to hide, so the
		// view should be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
