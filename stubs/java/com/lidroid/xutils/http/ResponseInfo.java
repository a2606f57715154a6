/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (the library is not available here).
 * Only what the app reads: the public field `result`.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;
	public final boolean resultFormCache;

	/**
	 * Takes a status code, not xUtils' HttpResponse.
	 */
	public ResponseInfo(int statusCode, T result, boolean resultFormCache) {
		this.statusCode = statusCode;
		this.result = result;
		this.resultFormCache = resultFormCache;
	}
}
