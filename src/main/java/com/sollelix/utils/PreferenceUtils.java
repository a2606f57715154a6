/*
 * Reads the user's current city without a Context argument, using the application Context that
 * init stored. Falls back to the city saved with the clinic info.
 */
package com.sollelix.utils;

import android.content.Context;

/**
 * 不带Context参数的偏好读取，使用Application的Context（由Application调用init设置）
 */
public class PreferenceUtils {

	private static Context sContext;

	private PreferenceUtils() {
	}

	public static void init(Context context) {
		// Keeps only the application context, so an Activity passed in here is not held.
		sContext = context.getApplicationContext();
	}

	/**
	 * 用户最近所在的城市，与 UserLoginUtils.writeUserNowCity 写入的同一项（login/UserNowCity）；
	 * 没有时用登录保存的诊所所在城市
	 */
	public static String getUserNowCity() {
		// Before init has run, this returns an empty string instead of reading anything.
		if (sContext == null) {
			return "";
		}
		String city = UserLoginUtils.readUserNowCity(sContext);
		if (!Utils.isValue(city)) {
			city = com.sollelix.entity.UserInfoUtils.readClinicInfo(sContext).getCityName();
		}
		return Utils.isValue(city) ? city : "";
	}
}
