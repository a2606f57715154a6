/*
 * Hides the soft keyboard using the window token of the given view. When that view is null, the
 * activity's currently focused view is used instead.
 */
package com.sollelix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class InputMethodUtils {

	private InputMethodUtils() {
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInputMode(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View target = view != null ? view : activity.getCurrentFocus();
		// With neither a view nor a focused view there is no token, so nothing is hidden.
		if (target != null) {
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		}
	}
}
