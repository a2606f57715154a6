/*
 * Keeps one process-wide cookie store keyed by name. setCookies parses Set-Cookie response headers
 * into it, and getCookie joins it back into a Cookie header value. Both methods lock on the class.
 */
package com.sollelix.http;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存服务器通过 Set-Cookie 返回的会话Cookie（name=value）
 */
public class MyCookie {

	/**
	 * The map keeps insertion order, so getCookie emits names in first-seen order. Replacing a
	 * value keeps the name in its original position.
	 */
	private static final Map<String, String> sCookies = new LinkedHashMap<String, String>();

	private MyCookie() {
	}

	/**
	 * 从 HttpURLConnection.getHeaderFields() 中取出 Set-Cookie，保留 name=value 部分；
	 * 同名的Cookie以新值为准
	 */
	public static synchronized void setCookies(Map<String, List<String>> headerFields) {
		if (headerFields == null) {
			return;
		}
		for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
			String key = entry.getKey();
			// Header names are compared case-insensitively. The null key, which HttpURLConnection
			// uses for the status line, is skipped.
			if (key == null || !key.equalsIgnoreCase("Set-Cookie") || entry.getValue() == null) {
				continue;
			}
			for (String header : entry.getValue()) {
				if (header == null) {
					continue;
				}
				int end = header.indexOf(';');
				// Attributes after the first ';' are dropped: "sid=ab; Path=/" gives the pair
				// "sid=ab", stored as sid -> ab.
				String pair = (end >= 0 ? header.substring(0, end) : header).trim();
				int eq = pair.indexOf('=');
				// Skips text with no '=' or with an empty name. An empty value such as "sid=" is
				// still stored.
				if (eq <= 0) {
					continue;
				}
				sCookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * 以 "name=value; name2=value2" 的形式返回Cookie，没有时返回空串
	 */
	public static synchronized String getCookie() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sCookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
