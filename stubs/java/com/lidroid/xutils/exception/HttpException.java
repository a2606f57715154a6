/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is not available here).
 * Only what the app uses: the exception handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

/**
 * Unlike xUtils 2's, this exception keeps no exception code.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
