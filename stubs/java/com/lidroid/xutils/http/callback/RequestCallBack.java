/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (the library is not available
 * here). Only what the app overrides: onSuccess and onFailure, both called on the Android main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Lacks xUtils' onStart, onLoading and onCancelled hooks.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
