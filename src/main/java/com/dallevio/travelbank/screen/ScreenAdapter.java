/*
 * Scales layout sizes by AppContext.widthRate, the ratio of the device's shorter screen side to
 * AppContext.defautWidth, and converts between dip and px using the current activity's density.
 * initDevice sets the rate through the lazily created singleton, and computeWidth reads it.
 */
package com.dallevio.travelbank.screen;

import com.dallevio.travelbank.context.AppContext;
import com.dallevio.travelbank.utils.Logger;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 屏幕适配
 */
public final class ScreenAdapter {
	/**
	 * Starts as the resource display width until initDevice supplies the shorter side.
	 */
	private static int deviceWidth = UIUtils.getResources()
			.getDisplayMetrics().widthPixels;
	private static ScreenAdapter mScreenAdapter = null;

	private ScreenAdapter() {
	}
	public static void initDevice(int width, int height){
		getIntance().initDeviceParmer(width, height);
	}

	/**
	 * 获取单例的
	 * 
	 * @return
	 */
	public static ScreenAdapter getIntance() {
		if (mScreenAdapter == null) {
			synchronized (ScreenAdapter.class) {
				if (mScreenAdapter == null) {
					mScreenAdapter = new ScreenAdapter();
				}
			}
		}
		return mScreenAdapter;
	}

	private void initDeviceParmer(int width, int height) {
		if (width > 0 && height > 0) {
			// For example, 1080 by 1920 gives 1080 in either orientation, and non-positive sizes
			// leave the rate unchanged.
			deviceWidth = width >= height ? height : width;
			AppContext.widthRate = (float) deviceWidth / AppContext.defautWidth;
		}
	}

	/**
	 * 计算Number长度自适应后的值
	 * @param oldWidth
	 *            传入的长度数值
	 * @return
	 */
	public Number computeWidth(Number oldWidth) {
		// A negative rate is recomputed here, but this call still returns the input unscaled. A
		// scaled result that is not positive also falls back to the input.
		if (AppContext.widthRate < 0) {
			AppContext.widthRate = (float) deviceWidth / AppContext.defautWidth;
			Logger.w("screen", "widthRate没有获取到，返回原长度");
		} else {
			Number adapterWidth = AppContext.widthRate * oldWidth.floatValue();
			oldWidth = !(adapterWidth.floatValue() > 0) ? oldWidth
					: adapterWidth;
		}
		return oldWidth;
	}

	public int computeWidth(int oldWidth) {
		int adapterWidth = computeWidth(Integer.valueOf(oldWidth)).intValue();
		return adapterWidth > 0 ? adapterWidth : oldWidth;
	}

	/**
	 * dip转换成px
	 * 
	 * @param dipValue
	 * @return
	 */
	public int dip2px(float dipValue) {
		float scale = AppContext.currentActivity.getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds the result: with density 1.5, 11 dip gives 16.5 +
		// 0.5 = 17.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * px转换成dip
	 * 
	 * @param pxValue
	 * @return
	 */
	public int px2dip(float pxValue) {
		float scale = AppContext.currentActivity.getResources()
				.getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
