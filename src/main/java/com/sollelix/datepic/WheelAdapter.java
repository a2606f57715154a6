/*
 * Supplies a wheel's items by index, along with their count and maximum length.
 */
package com.sollelix.datepic;

public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
