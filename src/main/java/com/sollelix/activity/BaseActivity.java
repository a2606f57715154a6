/*
 * Base for the app's screens: each one registers with the AppManager activity stack when created,
 * then calls the setListener hook, and leaves the stack when it is destroyed while finishing.
 */
package com.sollelix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sollelix.appManager.AppManager;

/**
 * 所有界面的基类：加入界面栈，并在创建时绑定监听
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			// 结束的界面移出界面栈
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * 设置监听，子类按需重写（有的子类在 super.onCreate 之前已 setContentView）
	 */
	protected void setListener() {
	}
}
