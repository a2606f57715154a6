/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (the SDK is not available
 * here and analytics is not rebuilt). Only the static methods the app calls; each does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}
}
