/*
 * Starts another activity, optionally passing a bundle as extras and optionally finishing the
 * calling one.
 */
package com.dallevio.travelbank.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转
 */
public class ActivityUtils {

	/**
	 * @param isFinish 是否关闭当前界面
	 */
	public static void jumpTo(Activity activity, Class<? extends Activity> clazz, boolean isFinish) {
		jumpTo(activity, clazz, isFinish, null);
	}

	/**
	 * @param bundle 作为 Intent 的 extras 传给目标界面
	 */
	public static void jumpTo(Activity activity, Class<? extends Activity> clazz, boolean isFinish, Bundle bundle) {
		Intent intent = new Intent(activity, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// Finishing comes after startActivity, so the new screen has already been requested when
		// this one closes.
		if (isFinish) {
			activity.finish();
		}
	}
}
