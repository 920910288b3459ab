/*
 * Older share entry point, kept as a lazily created instance; showShare forwards platform, title
 * and text to SharedUtils with no image or link URL.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;

/**
 * 旧版分享工具 (view.SharedDialog 使用), 交给 SharedUtils 分享
 */
public class LoginUtils {

	private static LoginUtils instance;

	public static LoginUtils getInstace() {
		if (instance == null) {
			instance = new LoginUtils();
		}
		return instance;
	}

	public void showShare(Context context, String platformName, String title, String text) {
		SharedUtils.getInstace().showShare(context, platformName, title, text, null, null);
	}
}
