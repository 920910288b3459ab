/*
 * Holds app-wide static state: the application context, the current activity and screen-size
 * figures. Each field starts unset (null, -1 or 0) until other code assigns it.
 */
package com.dallevio.travelbank.context;

import android.app.Activity;
import android.content.Context;

/**
 * app的通用上下文信息
 * 
 */
public class AppContext {

	/**
	 * Null until assigned, so readers get null if it is used too early.
	 */
	public static Context appContext = null;
	/**
	 * 当前的activity
	 */
	public static Activity currentActivity = null;

	/**
	 * 当前手机的与WidthRate
	 */
	public static float widthRate = -1;

	/**
	 * 默认宽度，这个要根据美工定，因为以这个为基准，根据适配比例去设置
	 * 如果是1080p，就写1080
	 * 如果是720p，就写700或720(通过切图看图大小)
	 */
	public static int defautWidth = 720;

	/**
	 * 当前手机的宽和高
	 */
	public static int currentWidth = 0;
	/**
	 * Stays 0, like currentWidth, until the screen size is recorded.
	 */
	public static int currentHeight = 0;

}
