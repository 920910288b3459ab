/*
 * Scales design-time widths to the current screen. initDevice stores the shorter screen side and
 * its ratio to AppContext.defautWidth, and computeWidth multiplies sizes by that ratio, falling
 * back to the input when no usable ratio exists. dip2px and px2dip use the density of
 * AppContext.currentActivity, so an activity must be set first.
 */
package com.smile.screenadapter;

import com.smile.screenadapter.context.AppContext;
import com.smile.screenadapter.utils.Logger;

/**
 * 屏幕自适应工具类
 **/
public final class ScreenAdapter {

	private static int deviceWidth = 0;

	private static ScreenAdapter mScreenAdapter = null;

	private ScreenAdapter() {
	}

	/**
	 * 设置设备信息
	 * 
	 * @param width
	 *            屏幕宽度
	 * @param height
	 *            屏幕高度
	 */
	public  static void initDevice(int width, int height) {
		getIntance().initDeviceParmer(width, height);
	}

	/**
	 * 获取ScreenAdapter的实例
	 * 
	 * @return ScreenAdapter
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

	/**
	 * 初始化设备参数
	 */
	private void initDeviceParmer(int width, int height) {
		if (width > 0 && height > 0) {
			// Uses the shorter side so the ratio is the same in portrait and landscape; for
			// example, 1920x1080 gives 1080, and with a defautWidth of 720 the rate is 1.5.
			deviceWidth = width >= height ? height : width;
			AppContext.widthRate = (float) deviceWidth / (float)AppContext.defautWidth;
		}
	}

	/**
	 * 计算宽度
	 */
	public Number computeWidth(Number oldWidth) {
		Number newWidth;
		// A negative rate counts as unset: the input is returned unchanged and the rate is
		// recomputed from deviceWidth, which stays 0 until initDevice gets positive sizes.
		if (AppContext.widthRate < 0) {
			newWidth = oldWidth;
			AppContext.widthRate = (float) deviceWidth / (float)AppContext.defautWidth;
			Logger.w("ScreenAdapter","widthRate没有获取到，返回原长度");
		} else {
			newWidth = oldWidth.floatValue() * AppContext.widthRate;
			// A zero, negative or NaN product falls back to the original value.
			newWidth = !(newWidth.floatValue() > 0) ? oldWidth : newWidth;
		}
		return newWidth;
	}

	/**
	 * 计算宽度
	 */
	public int computeWidth(int oldWidth) {
		int newWidth = computeWidth(Integer.valueOf(oldWidth)).intValue();
		// intValue truncates; for example, 1 at rate 0.5 gives 0, which falls back to 1.
		newWidth = newWidth <= 0 ? oldWidth : newWidth;
		return newWidth;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		final float scale = AppContext.currentActivity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest value: 3dp at density 1.5 is 4.5, and
		// adding 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(float pxValue) {
		final float scale = AppContext.currentActivity.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
