/*
 * List row that holds its content plus a hidden holder area on the right, and slides horizontally
 * through its own scroll offset: scrollX 0 is closed and mHolderWidth is fully open.
 * ListViewCompat feeds touch events into onRequireTouchEvent, which follows the finger during
 * mostly horizontal moves. On release it animates to open or closed with mScroller, driven frame
 * by frame through computeScroll. The listener hears START_SCROLL on each press and the final OFF
 * or ON state on release.
 */
package com.sollelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.teldarel.soya.R;

/**
 * 可向左滑开的列表项：内容在左，删除按钮（R.id.holder）藏在右边，
 * 向左滑超过按钮宽度的四分之三时停在打开状态。触摸由 ListViewCompat 转交给 onRequireTouchEvent。
 */
public class SlideView extends LinearLayout {
	/** 关闭 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 已滑开，露出删除按钮 */
	public static final int SLIDE_STATUS_ON = 2;

	/** 横向移动超过纵向移动的这个倍数才算横滑 */
	private static final int TAN = 2;
	private static final int HOLDER_WIDTH_DP = 100;

	private LinearLayout mViewContent;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mHolderWidth;
	private int mLastX = 0;
	private int mLastY = 0;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mScroller = new Scroller(getContext());
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(getContext(), R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		// 100dp converted to pixels, which is 200px at density 2.
		mHolderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				HOLDER_WIDTH_DP, getResources().getDisplayMetrics()));
	}

	/** 放入列表项的内容 */
	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** 收回到关闭状态 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Read before the switch, so ACTION_UP decides from the offset reached by the last move.
		int scrollX = getScrollX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// A new press stops any running snap, so the finger takes over from the current
				// position.
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// Mostly vertical moves are ignored: dx 10 with dy 6 gives 10 < 12, so the row stays
			// put.
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			// The offset grows as the finger moves left, and is clamped so the row never opens
			// past the holder or moves right of closed.
			int newScrollX = scrollX - deltaX;
			if (deltaX != 0) {
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > mHolderWidth) {
					newScrollX = mHolderWidth;
				}
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int targetX = 0;
			// With a 200px holder the threshold is 150px: releasing at 160 opens fully, and
			// releasing at 140 closes.
			if (scrollX - mHolderWidth * 0.75 > 0) {
				targetX = mHolderWidth;
			}
			smoothScrollTo(targetX, 0);
			if (mOnSlideListener != null) {
				// The listener is told the target state when the snap starts, not when it ends.
				mOnSlideListener.onSlide(this, targetX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		}
		// Updated on every event, including the press, so the first move is measured from the
		// press point.
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3ms per pixel, so snapping 150px takes 450ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame applies the Scroller's position and requests another draw until the
			// animation ends.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
