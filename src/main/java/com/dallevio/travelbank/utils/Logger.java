/*
 * Thin wrapper over android.util.Log: each level forwards tag and message, turning a null message
 * into the text "null", and the one-argument e uses the app-wide TAG.
 */
package com.dallevio.travelbank.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {

	private static final String TAG = "travelbank";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
