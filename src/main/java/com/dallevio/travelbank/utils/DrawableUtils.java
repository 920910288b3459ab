/*
 * Decodes the launcher icon into a new Bitmap on every call, using the resources from UIUtils.
 */
package com.dallevio.travelbank.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dallevio.travelbank.R;

/**
 * 图标工具
 */
public class DrawableUtils {

	/** 应用图标 */
	public static Bitmap getAppIcon() {
		return BitmapFactory.decodeResource(UIUtils.getResources(), R.drawable.ic_launcher);
	}
}
