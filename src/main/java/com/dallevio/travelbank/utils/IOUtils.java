/*
 * Saves and loads single objects with Java serialization, in files under
 * StorageUtils.DEFAULT_OBJECT_PATH, creating the directory before each write. Failures are logged,
 * not thrown: writing a non-Serializable object is just logged. readObject returns null for a
 * missing file, a read error or an incompatible class, the same as a stored null.
 */
package com.dallevio.travelbank.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到 StorageUtils.DEFAULT_OBJECT_PATH 下
 */
public class IOUtils {

	public static void writeObject(String fileName, Object object) {
		ObjectOutputStream out = null;
		try {
			StorageUtils.createDir(StorageUtils.DEFAULT_OBJECT_PATH);
			out = new ObjectOutputStream(new FileOutputStream(new File(StorageUtils.DEFAULT_OBJECT_PATH, fileName)));
			out.writeObject(object);
		} catch (Exception e) {
			Logger.e("IOUtils", "写入对象失败: " + e);
		} finally {
			close(out);
		}
	}

	public static Object readObject(String fileName) {
		File file = new File(StorageUtils.DEFAULT_OBJECT_PATH, fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			Logger.e("IOUtils", "读取对象失败: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Closes quietly, so a failure to close in finally does not replace the method's result.
	 */
	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
