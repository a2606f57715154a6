/*
 * Formats dates as text and parses a fixed timestamp format back to epoch milliseconds. Each call
 * creates its own SimpleDateFormat, so no formatter instance is shared between callers.
 */
package com.sollelix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示工具
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * 日期格式化为 yyyy-MM-dd
	 */
	public static String getTime(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 按给定格式返回当前时间
	 */
	public static String getCurrentDate(String pattern) {
		// An invalid pattern throws IllegalArgumentException from the constructor, and it is not
		// caught here.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 格式的时间转为毫秒数，不能解析时返回0
	 */
	public static long getStringToDate(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException | RuntimeException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
