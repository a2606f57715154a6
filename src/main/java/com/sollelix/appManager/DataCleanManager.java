/*
 * Measures and clears the contents of the app's internal cache directory, and of its external
 * cache directory when external storage is mounted. The size comes from a recursive walk of the
 * files and is shown with one decimal in the largest unit that stays at least 1.
 */
package com.sollelix.appManager;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * 应用缓存的大小统计与清除（内部缓存目录和外部缓存目录）
 */
public class DataCleanManager {

	public DataCleanManager() {
	}

	/**
	 * 缓存总大小，如 "0.0Byte" "12.3KB" "1.2MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除内部和外部缓存目录中的内容
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** 删除目录内容，目录本身保留 */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// listFiles returns null when a directory cannot be read, so that directory is left as it
		// is.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Sub-directories are emptied first because File.delete fails on a directory that
				// is not empty.
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static String getFormatSize(double size) {
		// Trace: 1536 bytes gives 1.5 KB and is shown as "1.5KB", while 500 bytes stays
		// "500.0Byte". Locale.US keeps the decimal point a dot.
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return String.format(java.util.Locale.US, "%.1fByte", size);
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return String.format(java.util.Locale.US, "%.1fKB", kiloByte);
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return String.format(java.util.Locale.US, "%.1fMB", megaByte);
		}
		return String.format(java.util.Locale.US, "%.1fGB", gigaByte);
	}
}
