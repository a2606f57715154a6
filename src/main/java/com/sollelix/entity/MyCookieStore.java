/*
 * Holds one process-wide cookie store in a static field, null until something assigns it.
 */
package com.sollelix.entity;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
	public static CookieStore cookieStore=null;
}
