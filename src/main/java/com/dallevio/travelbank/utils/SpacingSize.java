/*
 * Scales font sizes and paddings through ScreenAdapter's width computation, after
 * initScreenAdapter has handed it the device size held by MDKContext.
 */
package com.dallevio.travelbank.utils;

import com.dallevio.travelbank.context.MDKContext;
import com.dallevio.travelbank.screen.AbstractActivity;
import com.dallevio.travelbank.screen.ScreenAdapter;

public class SpacingSize {

	/**
	 * 初始化屏幕适配器
	 */
	public static void initScreenAdapter(AbstractActivity act) {
		ScreenAdapter.initDevice(MDKContext.deviceWidth, MDKContext.deviceHeight);
	}

	/**
	 * 获得字体大小
	 * 
	 * @param fontSize
	 * @return
	 */
	public static int getFontSize(int fontSize) {
		return ScreenAdapter.getIntance().computeWidth(fontSize);
	}

	/**
	 * 获得相应的间距
	 * 
	 * @param fontSize
	 * @return
	 */
	public static int getPadding(int fontSize) {
		return ScreenAdapter.getIntance().computeWidth(fontSize);
	}

	/**
	 * 获得左边侧滑的距离
	 * @return
	 */
	public static int getLeftMainRightPadding() {
		// Half the device width, then scaled; for a 1080 px wide device this passes 540 to
		// getPadding.
		int leftDistancePixel = MDKContext.deviceWidth / 2;
		return SpacingSize.getPadding(leftDistancePixel);
	}

}
