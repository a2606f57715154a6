/*
 * Holds only the Callbacks interface that a host screen implements for menu requests.
 */
package com.sollelix.fragment;

/**
 * 首页与宿主界面之间的回调
 */
public class CaptureFragment {

	/** 宿主界面实现：首页的菜单按钮调用 onItemSelect(true, false) 打开侧边菜单 */
	public interface Callbacks {
		void onItemSelect(boolean openMenu, boolean other);
	}
}
