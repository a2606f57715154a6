/*
 * Static helpers that check mainland cellphone format, treat blank or "null" text as no value,
 * parse floats leniently and check for an active network connection.
 */
package com.sollelix.utils;

import java.util.regex.Pattern;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 常用校验与转换工具
 */
public class Utils {

	/** 大陆手机号：1开头，第二位3-9，共11位 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private Utils() {
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isCellphone(String phone) {
		if (phone == null) {
			return false;
		}
		// Surrounding spaces are trimmed before matching, so they do not fail an otherwise valid
		// number.
		return CELLPHONE.matcher(phone.trim()).matches();
	}

	/**
	 * 字符串是否有值（非null、非空、不是"null"）
	 */
	public static boolean isValue(String value) {
		// The literal text "null" in any case counts as no value, so "NULL" or " null " return
		// false.
		return value != null && value.trim().length() > 0
				&& !"null".equalsIgnoreCase(value.trim());
	}

	/**
	 * 字符串转float，不能转换时返回0
	 */
	public static float parseFloat(String value) {
		// Null, blank or "null" input returns 0 without parsing. "1.5 " parses to 1.5, and "abc"
		// falls into the catch and returns 0.
		if (!isValue(value)) {
			return 0f;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as disconnected.
		return info != null && info.isConnected();
	}
}
