/*
 * Helpers for a connectivity check, a scan for emoji-like characters, and showing a 1–5 star
 * rating icon.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.dallevio.travelbank.R;

/**
 * 业务逻辑相关的工具
 */
public class LogicUtils {

	private static final int[] STARS = {R.drawable.star_1, R.drawable.star_2, R.drawable.star_3,
			R.drawable.star_4, R.drawable.star_5};

	/** 是否有网络 */
	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager) UIUtils.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as offline here.
		return info != null && info.isConnected();
	}

	/** 是否含有表情符号 */
	public static boolean isEmoji(String str) {
		// A null str throws on length(); an empty one skips the loop and gives false.
		for (int i = 0; i < str.length(); i++) {
			int type = Character.getType(str.charAt(i));
			// Any surrogate half or other-symbol character counts, so symbols such as © also
			// return true.
			if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
				return true;
			}
		}
		return false;
	}

	/** 显示星级(1-5) */
	public static void setStar(ImageView imageView, int star) {
		// Clamps to 1–5, then indexes from 0: 0 shows star_1, 3 shows star_3, 7 shows star_5.
		imageView.setImageResource(STARS[Math.max(1, Math.min(5, star)) - 1]);
	}
}
