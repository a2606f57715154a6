/*
 * Gives TextWatcher empty methods so that subclasses override only the callbacks they need.
 */
package com.sollelix.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher，子类只重写需要的方法
 */
public abstract class MyTextWatcher implements TextWatcher {

	/**
	 * Each default does nothing, so a callback that is not overridden ignores the edit.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
