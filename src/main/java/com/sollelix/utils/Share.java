/*
 * Builds one plain-text message from a string resource and an optional link, then hands it to the
 * system share chooser. setShareContent must run before addCustomPlatforms, or the message sent is
 * empty. When no app can take the share, a toast is shown instead of an exception escaping.
 */
package com.sollelix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * 分享：用系统的分享选择器（ACTION_SEND）发送文字和链接
 */
public class Share {

	private Activity mActivity;
	/** 分享的订单号，没有时为null */
	private String mOrderId;
	private String mContent = "";
	private String mUrl = "";
	private int mIconRes;

	public Share(Activity activity) {
		this(activity, null);
	}

	public Share(Activity activity, String orderId) {
		this.mActivity = activity;
		this.mOrderId = orderId;
	}

	/**
	 * @param textRes 分享文字
	 * @param url 分享链接
	 * @param iconRes 分享图标（系统分享只发送文字，图标仅保存）
	 */
	public void setShareContent(int textRes, String url, int iconRes) {
		mContent = mActivity.getString(textRes);
		// A null link is stored as "" so addCustomPlatforms can test its length without a null
		// check.
		mUrl = url == null ? "" : url;
		mIconRes = iconRes;
	}

	/**
	 * 打开分享选择器
	 */
	public void addCustomPlatforms() {
		StringBuilder text = new StringBuilder(mContent);
		// Content and link are joined with one space only when both exist: content "abc" and url
		// "u" give "abc u", and a single part is sent alone.
		if (mUrl.length() > 0) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(mUrl);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			mActivity.startActivity(Intent.createChooser(send, "分享到"));
		} catch (ActivityNotFoundException e) {
			ToastUtils.shortShow("没有可用的分享应用");
		}
	}
}
