/*
 * Image helpers: one decodes a file path, the other rescales a bitmap into a new ARGB bitmap
 * clipped to a rounded rectangle.
 */
package com.sollelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片工具
 */
public class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * 读取本地图片，读不到时返回null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 把图片缩放成 width x height，并裁成圆角
	 *
	 * @param radius 圆角半径，0为直角
	 */
	public static Bitmap createFramedPhoto(int width, int height, Bitmap image, float radius) {
		if (image == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF outer = new RectF(0, 0, width, height);
		// The rounded rectangle is drawn first as a mask. With SRC_IN, the next draw keeps image
		// pixels only where the mask has coverage, so the corners stay transparent.
		canvas.drawRoundRect(outer, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
		// The whole source is stretched to width x height without keeping its aspect ratio. For
		// example, a 200x100 image drawn into 100x100 is squeezed horizontally.
		canvas.drawBitmap(image, src, outer, paint);
		return output;
	}
}
