/*
 * EditText that puts a clear icon in the right compound-drawable slot while it holds text, and
 * empties the text when that slot is tapped. The icon lives in mClearDrawable and is added to or
 * removed from the slot, so a non-null right slot is what marks the icon as shown.
 */
package com.sollelix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点一下清空文字。
 * 布局里给了 drawableRight 就用它作清除图标，否则用系统的清除图标。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of the compound drawables is the right one, taken from drawableRight in the
		// layout.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			// setCompoundDrawables draws with the drawable's bounds, so the fallback icon gets a
			// square of 1.2 times the text size: 14px text gives 17px.
			int size = Math.round(getTextSize() * 1.2f);
			mClearDrawable.setBounds(0, 0, size, size);
		} else if (mClearDrawable.getBounds().isEmpty()) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		// Sets the icon correctly when the layout already supplies initial text.
		setClearIconVisible(length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调到这里，那时清除图标还没准备好
		if (mClearDrawable != null) {
			setClearIconVisible(text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标所在的右侧区域
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			// Example: width 300, total right padding 50 and plain right padding 10 mean an x
			// between 250 and 290 clears the text.
			if (touchable) {
				setText("");
			}
		}
		// The event still reaches EditText, so the same tap also focuses the field and places the
		// cursor.
		return super.onTouchEvent(event);
	}

	/** 显示或隐藏右侧的清除图标 */
	public void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// Skipping an unchanged slot avoids a redundant setCompoundDrawables and the relayout it
		// triggers.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
