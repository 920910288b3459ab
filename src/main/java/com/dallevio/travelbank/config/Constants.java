/*
 * Holds app-wide values: design-scaled sizes and fonts computed once when the class loads, a
 * default map centre, and mutable static settings for video upload and payment that any code can
 * read and overwrite. The mutable fields are shared process-wide with no synchronization.
 */
package com.dallevio.travelbank.config;

import android.app.Activity;

import com.amap.api.maps.model.LatLng;
import com.dallevio.travelbank.utils.SpacingSize;

/**
 * 全局常量
 */
public class Constants {

	/** 按720设计稿换算后的屏幕宽度 */
	public static final int WIDTH_720 = SpacingSize.getPadding(720);

	/** 按720设计稿换算后的字体大小(px) */
	public static final int FONT_20 = SpacingSize.getFontSize(20);
	/**
	 * These finals are evaluated once at class load, so later changes in what SpacingSize reads do
	 * not update them.
	 */
	public static final int FONT_24 = SpacingSize.getFontSize(24);
	public static final int FONT_26 = SpacingSize.getFontSize(26);
	public static final int FONT_30 = SpacingSize.getFontSize(30);
	public static final int FONT_40 = SpacingSize.getFontSize(40);

	/** 默认地图中心: 北京 */
	public static final LatLng BEIJING = new LatLng(39.90923, 116.397428);

	/** 趣拍云: 鉴权得到的accessToken */
	public static String accessToken;
	/** 趣拍云: 空间名 */
	public static String space = "travelbank";
	/** 趣拍云: 分享类型, 0 公开 */
	public static int shareType = 0;
	/** 趣拍云: 视频标签 */
	public static String tags = "travelbank";
	/** 趣拍云: 视频描述 */
	public static String description = "觅密旅行";
	/** 录制视频的缩略图 */
	public static String[] thum;

	/** 当前等待微信支付结果的界面 */
	public static Activity mCurrentActivity;
}
