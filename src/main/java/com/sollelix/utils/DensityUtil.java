/*
 * Converts dp to pixels, rounding to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which
 * truncates to 5.
 */
package com.sollelix.utils;

import android.content.Context;

/**
 * dp/px 换算
 */
public class DensityUtil {

	private DensityUtil() {
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
