/*
 * Keeps one stack of live activities for the whole process, created together with the singleton,
 * so any screen can be finished through it. BaseActivity pushes each activity when it is created
 * and removes it when it finishes.
 */
package com.sollelix.appManager;

import java.util.Stack;

import android.app.Activity;

/**
 * Activity栈管理
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		// Null and duplicates are skipped, so each activity appears at most once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 当前Activity（栈中最后加入的）
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束当前Activity
	 */
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	/**
	 * 结束指定的Activity并移出栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// finish is skipped for an activity that is already finishing, as when
			// BaseActivity.onDestroy calls in.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
