/*
 * Builds Universal Image Loader options that show one placeholder while loading, for an empty
 * address and on failure. Images are cached both in memory and on disk.
 */
package com.sollelix.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 显示配置
 */
public class DisplayImageOptionsUtils {

	private DisplayImageOptionsUtils() {
	}

	/**
	 * @param drawableRes 加载中、地址为空和加载失败时显示的图片
	 */
	public static DisplayImageOptions getImageOptions(int drawableRes) {
		// RGB_565 takes two bytes per pixel, half of ARGB_8888, but has no transparency.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
