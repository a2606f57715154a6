/*
 * Shows toasts from any thread using the application context captured by init. Until init runs,
 * every call returns silently. Calls made off the main thread are posted through a Handler on the
 * main looper.
 */
package com.sollelix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局Toast，使用Application的Context（由Application调用init设置）
 */
public class ToastUtils {

	private static Context sContext;
	private static Handler sHandler;

	private ToastUtils() {
	}

	public static void init(Context context) {
		// Keeping the application context means this static field never holds an activity.
		sContext = context.getApplicationContext();
		sHandler = new Handler(Looper.getMainLooper());
	}

	public static void shortShow(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void shortShow(int resId) {
		if (sContext != null) {
			show(sContext.getString(resId), Toast.LENGTH_SHORT);
		}
	}

	public static void longShow(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	public static void longShow(int resId) {
		if (sContext != null) {
			show(sContext.getString(resId), Toast.LENGTH_LONG);
		}
	}

	private static void show(final String text, final int duration) {
		// Null text or a missing init is ignored rather than thrown.
		if (sContext == null || text == null) {
			return;
		}
		// Compares loopers to tell whether the caller is already on the main thread, so the toast
		// can be shown directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(sContext, text, duration).show();
		} else {
			// 非主线程调用时转到主线程显示
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(sContext, text, duration).show();
				}
			});
		}
	}
}
