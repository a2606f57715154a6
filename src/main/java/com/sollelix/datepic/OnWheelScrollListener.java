/*
 * Callbacks around a wheel's scroll, one when it starts and one when it finishes.
 */
package com.sollelix.datepic;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
