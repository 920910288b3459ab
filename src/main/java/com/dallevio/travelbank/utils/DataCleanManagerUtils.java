/*
 * Empties the internal cache directory, the external one when it exists, and each non-empty extra
 * path. FileUtils.deleteDir removes the contents but keeps the directories themselves.
 */
package com.dallevio.travelbank.utils;

import android.content.Context;

/**
 * 清除本应用的缓存数据
 */
public class DataCleanManagerUtils {

	/**
	 * 清除内部缓存、外部缓存及自定义目录
	 *
	 * @param filePaths 自定义目录, 空串忽略
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		FileUtils.deleteDir(context.getCacheDir().getAbsolutePath());
		if (context.getExternalCacheDir() != null) {
			FileUtils.deleteDir(context.getExternalCacheDir().getAbsolutePath());
		}
		for (String path : filePaths) {
			if (!StringUtils.isEmpty(path)) {
				FileUtils.deleteDir(path);
			}
		}
	}
}
