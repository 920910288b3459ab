package com.dallevio.travelbank.utils;

import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * 存储空间工具.
 */
public class StorageUtils {

	/** 默认根目录. */
	public static final String DEFAULT_PATH = Environment
			.getExternalStorageDirectory() + "/moduoke";
	
	/** 图片默认目录. */
	public static final String DEFAULT_IMAGE_PATH = DEFAULT_PATH + "/image";
	/** 视频默认目录. */
	public static final String DEFAULT_VIDEO_PATH = DEFAULT_PATH + "/video";
	/** 临时默认目录. */
	public static final String DEFAULT_TEMP_PATH = DEFAULT_PATH + "/temp";
	/** 对象默认目录. */
	public static final String DEFAULT_OBJECT_PATH = DEFAULT_PATH + "/object";
	
	/**
	 * 检测存储空间.
	 * 
	 * @return true, if successful
	 */
	public static boolean checkExternalStorageAvailable() {
		// Only MEDIA_MOUNTED counts as available, so read-only storage returns false.
		boolean result;
		String sDStateString = Environment.getExternalStorageState();

		// 检测外部存储状态
		if (Environment.MEDIA_MOUNTED.equals(sDStateString)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 获取图转视频路径
	 * @return
	 */
	public static String getPicToVideoPath() {
		// The name comes from uptimeMillis, which restarts at boot. Two calls in the same
		// millisecond give the same path, e.g. ".../temp/123456.mp4".
		return String.format("%s/%s", DEFAULT_TEMP_PATH, String.valueOf(SystemClock.uptimeMillis())+".mp4");
	}
	
	/**
	 * 获取图片存储路径
	 * @return
	 */
	public static String getImageFilePath() {
		return String.format("%s/%s", DEFAULT_IMAGE_PATH, String.valueOf(SystemClock.uptimeMillis())+".jpg");
	}
	
	/**
	 * 获取视频存储路径
	 * @return
	 */
	public static String getVideoFilePath() {
		return String.format("%s/%s", DEFAULT_VIDEO_PATH, String.valueOf(SystemClock.uptimeMillis())+".mp4");
	}
	
	/**
	 * 获取保存(草稿)视频路径: 放在 object 目录, 地图页清理缓存时不删
	 * @return
	 */
	public static String getSaveVideoFilePath() {
		// Drafts get the "save_" prefix and go under object, not temp.
		return String.format("%s/%s", DEFAULT_OBJECT_PATH, "save_" + String.valueOf(SystemClock.uptimeMillis())+".mp4");
	}
	
	/**
	 * 获取语音存储路径
	 * @return
	 */
	public static String getAudioFilePath() {
		// Audio shares the temp directory with picture-to-video output and is told apart only by
		// the ".mp3" extension.
		return String.format("%s/%s", DEFAULT_TEMP_PATH, String.valueOf(SystemClock.uptimeMillis())+".mp3");
	}
	
	/**
	 * 创建预设的文件夹.
	 * 
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static boolean createDir() throws IOException {
		// Only the root is created here. The image, video, temp and object subdirectories are not.
		return StorageUtils.createDir(StorageUtils.DEFAULT_PATH);
	}

	/**
	 * 创建路径.
	 * 
	 * @param dirPath
	 *            the dir path
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static boolean createDir(String dirPath) throws IOException {

		boolean result;

		if (checkExternalStorageAvailable()) {
			File dir = new File(dirPath);

			if (!dir.exists()) {
				// The mkdirs result is not used. isDirectory decides instead, so a regular file at
				// the path gives false.
				dir.mkdirs();
			}

			result = dir.isDirectory();
		} else {
			// With no mounted storage, the user sees a toast and the caller gets false.
			UIUtils.showToastShort("存储卡不可用");

			result = false;
		}

		return result;
	}
}
