/*
 * Deletes files and empties directories recursively. deleteDir empties each subdirectory, then
 * deletes it, but leaves the directory it was given, so delFiles on a directory also keeps that
 * directory.
 */
package com.dallevio.travelbank.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 删除文件; 是目录时删除其中的文件 */
	public static void delFiles(String path) {
		if (path != null) {
			delFiles(new File(path));
		}
	}

	public static void delFiles(File file) {
		if (file.isDirectory()) {
			deleteDir(file.getAbsolutePath());
		} else {
			file.delete();
		}
	}

	/** 清空目录(目录本身保留) */
	public static void deleteDir(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null when the path is not a readable directory, so a missing path is a
		// no-op.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteDir(f.getAbsolutePath());
			}
			f.delete();
		}
	}
}
