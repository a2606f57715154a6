/*
 * ListView that forwards every touch event to the SlideView row pressed at ACTION_DOWN. It still
 * runs normal list handling for the same event, so the list keeps scrolling.
 */
package com.sollelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行是 SlideView 的列表：把触摸转交给按下的那一行，让它能横向滑开删除按钮。
 */
public class ListViewCompat extends ListView {
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position turns it into a child index: position 12 with first visible 10 is child 2.
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// A press on a row that is not a SlideView clears the target, so no earlier row keeps
			// receiving events.
			mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
