package com.dallevio.travelbank.context;

/**
 * 设备参数(由 DeviceUtils.initDeviceParams 写入)
 */
public class MDKContext {

	/** 屏幕宽度(px) */
	public static int deviceWidth;
	/** 屏幕高度(px) */
	public static int deviceHeight;
}
