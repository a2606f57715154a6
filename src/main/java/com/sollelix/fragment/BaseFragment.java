/*
 * Inflates a layout chosen by the subclass in onCreateView, then calls the subclass's init(). Any
 * findViewById calls made from init() search that newly inflated view.
 */
package com.sollelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：子类给出布局 id，并在 init() 中初始化控件
 */
public abstract class BaseFragment extends Fragment {

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(getViewId(), container, false);
		// Runs after mView is assigned, so findViewById works inside init(). It runs again each
		// time the fragment's view is recreated.
		init();
		return mView;
	}

	/** 布局 id */
	protected abstract int getViewId();

	/** 初始化控件与数据 */
	protected abstract void init();

	/**
	 * Searches only mView, so calling it before onCreateView throws a NullPointerException.
	 */
	protected View findViewById(int id) {
		return mView.findViewById(id);
	}
}
