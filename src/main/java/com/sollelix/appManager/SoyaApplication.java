/*
 * Runs once per process before any activity. It gives the application context to ToastUtils and
 * PreferenceUtils and sets up ImageLoader with the default configuration, unless it is already set
 * up.
 */
package com.sollelix.appManager;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollelix.utils.PreferenceUtils;
import com.sollelix.utils.ToastUtils;

/**
 * 应用入口：初始化图片加载器和需要应用Context的工具类
 */
public class SoyaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ToastUtils.init(this);
		PreferenceUtils.init(this);
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}
	}
}
