/*
 * Defines the app's directories under external storage and creates the root directory when the
 * class first loads. Also deletes directory trees recursively.
 */
package com.sollelix.utils;

import java.io.File;

import android.os.Environment;

/**
 * 本地文件目录（外部存储 souya/ 下）
 */
public class FileUtils {

	/** 根目录 souya */
	public static final File FILE_ROOT = new File(
			Environment.getExternalStorageDirectory(), "souya");
	/** 录音缓存目录，SoundMeter/AudioManager 写入，RecorderPopuwindow 从 souya/recordCache 读取 */
	public static final File FILE_RECORDER = new File(FILE_ROOT, "recordCache");
	/** 上传用的请求图片目录 */
	public static final File FILE_PIC_REQUEST = new File(FILE_ROOT, "picRequest");
	/** 拍照/截图保存目录 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_ROOT, "screenshot");
	/** 头像目录 */
	public static final File FILE_PIC_ICON = new File(FILE_ROOT, "icon");

	static {
		// 调用处只用 mkdir() 建子目录，所以根目录要先存在
		try {
			if (!FILE_ROOT.exists()) {
				FILE_ROOT.mkdirs();
			}
		} catch (SecurityException e) {
			// The exception is only printed, so class loading still succeeds even if the root
			// directory was not created.
			e.printStackTrace();
		}
	}

	private FileUtils() {
	}

	/**
	 * 删除目录及其中所有文件
	 */
	public static boolean deleteDir(String path) {
		if (path == null) {
			return false;
		}
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file) {
		// A missing path returns false, so deleting a directory that is already gone reports
		// failure.
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first because File.delete fails on a non-empty
					// directory. Failures on children are not reported; only the result of the
					// final delete is returned.
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}
}
