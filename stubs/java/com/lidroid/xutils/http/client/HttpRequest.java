/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (the library is not available here).
 * The app only names its nested enum HttpMethod.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Holds only four of xUtils' methods.
		 */
		GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

		private final String value;

		HttpMethod(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
