/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (the library is not available here).
 * Only what the app and its request builders use: body parameters (strings and files) and request
 * headers. HttpUtils (the stand-in) reads them back to build the request:
 * string-only bodies go as application/x-www-form-urlencoded (UTF-8), a body with a file as
 * multipart/form-data.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no addQueryStringParameter, setBodyEntity or charset constructor, which xUtils 2's
 * RequestParams offers.
 */
public class RequestParams {

	/** A name/value pair (header, query or body parameter). */
	public static final class Pair {
		public final String name;
		public final String value;

		Pair(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/** A file body part. */
	public static final class FilePart {
		public final File file;
		public final String mimeType;
		public final String fileName;

		FilePart(File file, String mimeType) {
			this.file = file;
			this.mimeType = mimeType != null ? mimeType : "application/octet-stream";
			this.fileName = file.getName();
		}
	}

	private final List<Pair> headers = new ArrayList<Pair>();
	private final List<Pair> bodyParams = new ArrayList<Pair>();
	private final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();

	public RequestParams() {
	}

	public void addHeader(String name, String value) {
		headers.add(new Pair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Pair(name, value));
	}

	public void addBodyParameter(String key, File file) {
		addBodyParameter(key, file, null);
	}

	public void addBodyParameter(String key, File file, String mimeType) {
		fileParams.put(key, new FilePart(file, mimeType));
	}

	public List<Pair> getHeaders() {
		return Collections.unmodifiableList(headers);
	}

	public List<Pair> getBodyParams() {
		return Collections.unmodifiableList(bodyParams);
	}

	public Map<String, FilePart> getFileParams() {
		return Collections.unmodifiableMap(fileParams);
	}
}
