/*
 * Callback a wheel uses to report its value moving from an old value to a new one.
 */
package com.sollelix.datepic;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
