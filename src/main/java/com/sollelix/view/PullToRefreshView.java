/*
 * Wraps one scrolling child between a generated header bar at index 0 and a footer bar kept last.
 * It moves both bars only by changing the header's top margin: -mHeaderViewHeight hides the
 * header, 0 shows it fully, and values below -mHeaderViewHeight shift all content up until the
 * footer is fully shown at -(header+footer height). Touches are intercepted only when
 * isRefreshViewScroll finds the child at its top or bottom. onTouchEvent then moves the margin,
 * and on release either snaps back or calls headerRefreshing or footerLoading. mHeaderState and
 * mFooterState block another refresh or load until the matching finish method resets them.
 */
package com.sollelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldarel.soya.R;

/**
 * 下拉刷新、上拉加载更多的容器。它包住一个列表（AdapterView）或 ScrollView：
 * 列表在顶部时下拉，松开后显示"正在刷新"并回调 OnHeaderRefreshListener；
 * 列表到底部时上拉，松开后显示"正在加载"并回调 OnFooterLoadListener。
 * 数据返回后调用 onHeaderRefreshFinish() / onFooterLoadFinish() 收起头部或底部。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * States of the header and footer bars, held in mHeaderState and mFooterState.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Direction of the current drag, held in mPullState; it stays PULL_NONE until
	 * isRefreshViewScroll picks a direction.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_NONE = -1;
	/** 手指移动距离与头部移动距离之比 */
	private static final float PULL_RATIO = 0.4f;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	/**
	 * Screen Y of the last handled event, shared by interception and touch handling so deltas
	 * match across both.
	 */
	private int mLastMotionY;
	private int mTouchSlop;
	private int mPullState = PULL_NONE;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Both bars are 60dp; at density 2 that is 120px each, the value the examples below use.
		mHeaderViewHeight = dip2px(60);
		mFooterViewHeight = dip2px(60);

		mHeaderProgressBar = new ProgressBar(getContext());
		mHeaderTextView = new TextView(getContext());
		mHeaderView = buildBar(mHeaderProgressBar, mHeaderTextView, R.string.pull_header_pull);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// 头部藏在控件上方，下拉时减小负的上边距把它露出来
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);

		mFooterProgressBar = new ProgressBar(getContext());
		mFooterTextView = new TextView(getContext());
		// The footer is not added here; addView appends it after the first content child so it
		// stays last.
		mFooterView = buildBar(mFooterProgressBar, mFooterTextView, R.string.pull_footer_pull);
	}

	private View buildBar(ProgressBar progressBar, TextView textView, int textRes) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		int size = dip2px(24);
		progressBar.setVisibility(View.GONE);
		bar.addView(progressBar, new LayoutParams(size, size));
		textView.setText(textRes);
		textView.setTextColor(getResources().getColor(R.color.pull_text));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = dip2px(8);
		bar.addView(textView, textParams);
		return bar;
	}

	/**
	 * 子控件（布局里的列表，或代码里加入的）放在头部之后，底部始终是最后一个子控件。
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// mFooterView is still null while init adds the header, so this block skips that call; it
		// also skips the two bars themselves.
		if (mFooterView != null && child != mHeaderView && child != mFooterView) {
			// Only the first content child is searched for a list or ScrollView.
			if (mAdapterView == null && mScrollView == null) {
				initContentView(child);
			}
			if (mFooterView.getParent() != null) {
				removeView(mFooterView);
			}
			// Calling super directly means re-adding the footer does not run this override again.
			super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		}
	}

	/** 找到被包住的列表或 ScrollView（可以是直接子控件，也可以在更里层） */
	private void initContentView(View view) {
		if (view instanceof AdapterView<?>) {
			mAdapterView = (AdapterView<?>) view;
		} else if (view instanceof ScrollView) {
			mScrollView = (ScrollView) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth-first search that stops at the first AdapterView or ScrollView it finds.
			for (int i = 0; i < group.getChildCount() && mAdapterView == null && mScrollView == null; i++) {
				View child = group.getChildAt(i);
				if (child != mHeaderView && child != mFooterView) {
					initContentView(child);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Returning true takes the rest of the gesture from the child, and isRefreshViewScroll
			// has already set mPullState. Resetting mLastMotionY makes the first move in
			// onTouchEvent count from here, without the slop distance.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			// Claims the gesture so that later events arrive here when no child took the down
			// event.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_NONE) {
				// 触摸直接落在本控件上（例如列表为空）时，在这里判断方向
				if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
					mLastMotionY = y;
				}
				// This move only chooses a direction; the margin starts changing on the next move.
				return true;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			// Deltas are per event, so each move adds only its own distance to the margin.
			mLastMotionY = y;
			return true;
		// ACTION_CANCEL is handled like a release, so an interrupted drag still settles into a
		// valid position.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// With a 120px header, a drag that brought the margin to 0 or above starts
				// refreshing; anything less hides the header again.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// With two 120px bars, the margin must have reached -240 or lower to start
				// loading.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerLoading();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 判断这次滑动是否交给本控件处理（下拉刷新或上拉加载） */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while a refresh or load is running, so the two never overlap.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				if (!mPullRefreshEnable) {
					return false;
				}
				View child = mAdapterView.getChildAt(0);
				// An empty list with no first child always allows pulling down. Otherwise the
				// first row must be position 0, with its top not above the list's top padding.
				if (child == null
						|| (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				if (!mLoadMoreEnable) {
					return false;
				}
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				// Pulling up needs a last child that is the adapter's final item with its bottom
				// inside the list, so an empty list never loads more.
				if (lastChild != null
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& lastChild.getBottom() <= mAdapterView.getHeight()) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// The ScrollView is at its top when scrollY is 0, and at its bottom when its content
			// height fits within its height plus scrollY.
			if (deltaY > 0 && mPullRefreshEnable && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && mLoadMoreEnable && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The text changes only when the margin crosses 0, so setText is not repeated on every
		// move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_header_release);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight) {
			mHeaderTextView.setText(R.string.pull_header_pull);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The footer text switches to release once the margin reaches -(header+footer), which is
		// -240 with 120px bars.
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_footer_release);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight) {
			mFooterTextView.setText(R.string.pull_footer_pull);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Finger movement is scaled by PULL_RATIO: from a hidden header at -120, a 300px drag adds
		// 120 and brings the margin to 0.
		float newTopMargin = params.topMargin + deltaY * PULL_RATIO;
		// 下拉时头部最多露出一倍高度，上拉时底部最多完全露出
		if (mPullState == PULL_DOWN_STATE) {
			// When pulling down, the margin is clamped to [-H, H], for example [-120, 120].
			newTopMargin = Math.max(-mHeaderViewHeight, Math.min(newTopMargin, mHeaderViewHeight));
		} else {
			// When pulling up, the margin stays between -1.5×(H+F) and -H, for example [-360,
			// -120].
			newTopMargin = Math.min(-mHeaderViewHeight,
					Math.max(newTopMargin, -(mHeaderViewHeight + mFooterViewHeight) * 1.5f));
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		// Returns the truncated int that was actually stored, which the callers compare against
		// their thresholds.
		return params.topMargin;
	}

	/** 进入"正在刷新"状态并回调 onHeaderRefresh；松开下拉时由触摸处理调用 */
	public void headerRefreshing() {
		// Can also be called from code to show refreshing without a drag; it does nothing when
		// pull refresh is off or either bar is busy.
		if (!mPullRefreshEnable || mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return;
		}
		mHeaderState = REFRESHING;
		// A margin of 0 keeps the whole header on screen while the listener works.
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_header_refreshing);
		if (mOnHeaderRefreshListener != null) {
			// The state is already REFRESHING, so the listener side must eventually call
			// onHeaderRefreshFinish or every later pull stays blocked.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 进入"正在加载"状态并回调 onFooterLoad；松开上拉时由触摸处理调用 */
	public void footerLoading() {
		if (!mLoadMoreEnable || mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return;
		}
		mFooterState = REFRESHING;
		// Keeps the content shifted up so the footer stays fully visible while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_footer_loading);
		if (mOnFooterLoadListener != null) {
			// The listener side must eventually call onFooterLoadFinish, or every later pull stays
			// blocked.
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	/** 刷新完成，收起头部 */
	public void onHeaderRefreshFinish() {
		// Does not check the state, so calling it when nothing is refreshing just hides the header
		// and resets its text.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_header_pull);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** 加载完成，收起底部 */
	public void onFooterLoadFinish() {
		// Setting the margin back to -H also slides the content back down over the footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_footer_pull);
		mFooterState = PULL_TO_REFRESH;
	}

	public boolean isHeaderRefreshing() {
		return mHeaderState == REFRESHING;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** 是否可以下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	/** 是否可以上拉加载更多（没有更多数据时关掉） */
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener footerLoadListener) {
		mOnFooterLoadListener = footerLoadListener;
	}

	private int dip2px(float dp) {
		// Rounds dp to the nearest pixel: 60dp at density 1.5 gives 90px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(PullToRefreshView view);
	}
}
