/*
 * Reads and writes strings, ints and booleans in one private SharedPreferences file named
 * "travelbank", so all keys share one namespace across types. Writes use apply(), which updates
 * in-memory values at once and saves to disk in the background.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存(SharedPreferences)
 */
public class CacheUtils {

	private static final String NAME = "travelbank";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).apply();
	}

	/**
	 * Reading a key that was stored as another type throws ClassCastException from
	 * SharedPreferences.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).apply();
	}
}
