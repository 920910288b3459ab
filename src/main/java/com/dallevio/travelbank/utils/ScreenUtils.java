/*
 * Multiplies dp by density and adds 0.5 to round: 3dp at 1.5 gives 5.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	public static int dpToPxInt(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
