/*
 * Reads the default display's width and height in pixels and stores them in static fields of
 * MDKContext for other code to read. The WindowManager is looked up once and kept for later calls.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dallevio.travelbank.context.MDKContext;

public class DeviceUtils {
	
	private WindowManager manager = null;
	
	/**
	 * 初始化设备参数
	 */
	public void initDeviceParams(Context context) {
		// On a null context, or a failed WindowManager lookup below, the method logs and returns,
		// leaving the stored sizes as they were.
		if (null == context) {
			Logger.e("moduoke", "context为null,DeviceUtils.initDeviceParams()参数传错");
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		if (null == manager) {
			manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (null == manager) {
			Logger.e("moduoke", "WindowManager为null,DeviceUtils.initDeviceParams");
			return;
		}
		manager.getDefaultDisplay().getMetrics(dm);
		MDKContext.deviceHeight = dm.heightPixels;
		MDKContext.deviceWidth = dm.widthPixels;
	}
}
