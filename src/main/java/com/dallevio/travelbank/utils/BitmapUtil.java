/*
 * Decodes bitmaps from files and saves them as JPEG at quality 90, named with ".JPEG" appended, in
 * a given directory or by default in StorageUtils.DEFAULT_IMAGE_PATH.
 */
package com.dallevio.travelbank.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

	public static Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 保存到 StorageUtils.DEFAULT_IMAGE_PATH/name.JPEG */
	public static boolean saveBitmap2file(Bitmap bitmap, String name) {
		return saveBitmap2file(bitmap, StorageUtils.DEFAULT_IMAGE_PATH, name);
	}

	/** 保存到 dir/name.JPEG */
	public static boolean saveBitmap2file(Bitmap bitmap, String dir, String name) {
		FileOutputStream out = null;
		try {
			// The result of mkdirs is ignored; if the directory can't be made, opening the stream
			// throws and the method returns false.
			new File(dir).mkdirs();
			out = new FileOutputStream(new File(dir, name + ".JPEG"));
			// Returns what compress reports. The stream is closed in finally, where close errors
			// are only printed.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Logger.e("BitmapUtil", "保存图片失败: " + e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
