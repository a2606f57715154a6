/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is not available here).
 * Only what the app uses: the exception handed to RequestCallBack.onFailure, with its exception code
 * (the HTTP status of a non-2xx reply, 0 for a transport failure).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException() {
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(int exceptionCode, Throwable throwable) {
		super(throwable);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status code of the failed reply, or 0 when no reply came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
