/*
 * Draws one 1dp dashed line through the centre of the view: vertical when the view is taller than
 * it is wide, horizontal otherwise. The path is rebuilt on each draw so the line follows size
 * changes.
 */
package com.sollelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.teldarel.soya.R;

/**
 * 虚线：控件高大于宽时画竖线（订单进度的时间轴），否则画横线。
 */
public class DashedLine extends View {
	private Paint mPaint;
	private Path mPath;

	public DashedLine(Context context) {
		this(context, null);
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.dashed_line));
		mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		// The dash pattern is 4dp drawn then a 3dp gap; at density 2 that is 8px on and 6px off.
		mPaint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
		mPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path object is reused across draws, so it must be cleared before the new segment is
		// added.
		mPath.reset();
		// A square view counts as horizontal.
		if (getHeight() > getWidth()) {
			mPath.moveTo(getWidth() / 2f, 0);
			mPath.lineTo(getWidth() / 2f, getHeight());
		} else {
			mPath.moveTo(0, getHeight() / 2f);
			mPath.lineTo(getWidth(), getHeight() / 2f);
		}
		canvas.drawPath(mPath, mPaint);
	}
}
