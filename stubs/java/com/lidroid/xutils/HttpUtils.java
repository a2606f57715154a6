/*
 * Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (the library is not available here).
 * Only what the app calls: send, configCurrentHttpCacheExpiry, configCookieStore and getHttpClient.
 *
 * The request runs on a background thread through java.net.HttpURLConnection (which follows the JVM's
 * http(s).proxyHost settings); the callback runs on the Android main thread. As in xUtils 2:
 * - GET replies are kept in a small in-memory cache shared by all instances, keyed by the full URL, for
 *   the expiry set with configCurrentHttpCacheExpiry (60 s when not set);
 * - cookies from Set-Cookie replies go into this instance's cookie store, which is the CookieStore of the
 *   DefaultHttpClient returned by getHttpClient() (and into the store given to configCookieStore, if any);
 *   matching cookies of the active store (the configured one, else the own one) are sent with the request,
 *   merged with a Cookie header given through RequestParams.addHeader.
 * No global CookieHandler is installed.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DefaultCookieSpec;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

	/** xUtils 2's default cache expiry for GET replies. */
	public static final long DEFAULT_CACHE_EXPIRY = 60 * 1000L;
	private static final int TIMEOUT_MILLIS = 15 * 1000;
	private static final int CACHE_MAX_ENTRIES = 100;
	private static final String UTF_8 = "UTF-8";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private static final Map<String, CacheEntry> CACHE = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
			return size() > CACHE_MAX_ENTRIES;
		}
	};

	private static final class CacheEntry {
		final String body;
		final long expiresAt;

		CacheEntry(String body, long expiresAt) {
			this.body = body;
			this.expiresAt = expiresAt;
		}
	}

	private long currentRequestExpiry = DEFAULT_CACHE_EXPIRY;
	private final CookieStore ownCookieStore = new BasicCookieStore();
	private volatile CookieStore configuredCookieStore;
	private DefaultHttpClient httpClient;

	public HttpUtils() {
	}

	/** How long (ms) the GET replies of the following sends stay in the cache. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentRequestExpiry = currRequestExpiry;
		return this;
	}

	/** Cookies of this store are sent, and received cookies are kept in it too; null: own store only. */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.configuredCookieStore = cookieStore;
		return this;
	}

	/** A DefaultHttpClient whose CookieStore holds the cookies of the replies this HttpUtils received. */
	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
			httpClient.setCookieStore(ownCookieStore);
		}
		return httpClient;
	}

	/**
	 * Returns nothing and calls only onSuccess or onFailure, with no way to cancel; xUtils 2's
	 * send returns an HttpHandler for cancelling and also calls onStart and onLoading on the
	 * callback.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final long expiry = currentRequestExpiry;
		final CookieStore configured = configuredCookieStore;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					final ResponseInfo<String> info = execute(method, url,
							params == null ? new RequestParams() : params, expiry, configured);
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					};
				} catch (final HttpException e) {
					result = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				if (callBack != null) {
					mainHandler.post(result);
				}
			}
		});
	}

	private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params, long expiry,
			CookieStore configured) throws HttpException {
		boolean hasBody = method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT;
		List<RequestParams.Pair> query = new ArrayList<RequestParams.Pair>();
		if (!hasBody) {
			// no request body: string body parameters travel in the query string
			query = params.getBodyParams();
			if (!params.getFileParams().isEmpty()) {
				throw new HttpException("file parameters need POST or PUT");
			}
		}
		String fullUrl = appendQuery(url, query);
		boolean cacheable = method == HttpRequest.HttpMethod.GET;
		if (cacheable) {
			String cached = cacheGet(fullUrl);
			if (cached != null) {
				return new ResponseInfo<String>(200, cached, true);
			}
		}

		// Requests go through HttpURLConnection rather than through the HttpClient that
		// getHttpClient hands out, so client settings made on that client have no effect on what
		// is sent.
		HttpURLConnection conn = null;
		try {
			URL u = new URL(fullUrl);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.toString());

			StringBuilder cookieHeader = new StringBuilder();
			for (RequestParams.Pair h : params.getHeaders()) {
				if (h.name == null || h.value == null) {
					continue;
				}
				if ("Cookie".equalsIgnoreCase(h.name)) {
					appendCookie(cookieHeader, h.value);
				} else {
					conn.addRequestProperty(h.name, h.value);
				}
			}
			CookieSpec spec = new DefaultCookieSpec();
			CookieStore active = configured != null ? configured : ownCookieStore;
			appendCookie(cookieHeader, storedCookies(spec, active, origin(u)));
			if (cookieHeader.length() > 0) {
				conn.setRequestProperty("Cookie", cookieHeader.toString());
			}

			if (hasBody) {
				conn.setDoOutput(true);
				if (params.getFileParams().isEmpty()) {
					writeForm(conn, params.getBodyParams());
				} else {
					writeMultipart(conn, params);
				}
			}

			int code = conn.getResponseCode();
			keepCookies(spec, conn, configured);
			if (code < 200 || code >= 300) {
				drain(conn.getErrorStream());
				String msg = conn.getResponseMessage();
				// Only the reason phrase is kept; xUtils 2 builds this HttpException from the
				// status code as well, which callers can read back as its exception code.
				throw new HttpException(msg != null ? msg : "HTTP " + code);
			}
			String body = readBody(conn);
			if (cacheable && expiry > 0) {
				cachePut(fullUrl, body, expiry);
			}
			return new ResponseInfo<String>(code, body, false);
		} catch (IOException e) {
			throw new HttpException(e);
		} catch (RuntimeException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// ---- cache ----

	private static String cacheGet(String key) {
		synchronized (CACHE) {
			CacheEntry entry = CACHE.get(key);
			if (entry == null) {
				return null;
			}
			if (entry.expiresAt < System.currentTimeMillis()) {
				CACHE.remove(key);
				return null;
			}
			return entry.body;
		}
	}

	private static void cachePut(String key, String body, long expiry) {
		synchronized (CACHE) {
			CACHE.put(key, new CacheEntry(body, System.currentTimeMillis() + expiry));
		}
	}

	// ---- cookies ----

	private static CookieOrigin origin(URL u) {
		int port = u.getPort() >= 0 ? u.getPort() : u.getDefaultPort();
		String path = u.getPath();
		if (path == null || path.length() == 0) {
			path = "/";
		}
		return new CookieOrigin(u.getHost(), port, path, "https".equalsIgnoreCase(u.getProtocol()));
	}

	private static String storedCookies(CookieSpec spec, CookieStore store, CookieOrigin origin) {
		Date now = new Date();
		List<Cookie> matched = new ArrayList<Cookie>();
		for (Cookie c : store.getCookies()) {
			if (!c.isExpired(now) && spec.match(c, origin)) {
				matched.add(c);
			}
		}
		if (matched.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Header h : spec.formatCookies(matched)) {
			appendCookie(sb, h.getValue());
		}
		return sb.toString();
	}

	private static void appendCookie(StringBuilder sb, String value) {
		if (value == null || value.trim().length() == 0) {
			return;
		}
		if (sb.length() > 0) {
			sb.append("; ");
		}
		sb.append(value.trim());
	}

	private void keepCookies(CookieSpec spec, HttpURLConnection conn, CookieStore configured) {
		CookieOrigin origin = origin(conn.getURL());
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			if (field.getKey() == null || !"Set-Cookie".equalsIgnoreCase(field.getKey())) {
				continue;
			}
			for (String value : field.getValue()) {
				try {
					for (Cookie cookie : spec.parse(new BasicHeader("Set-Cookie", value), origin)) {
						try {
							spec.validate(cookie, origin);
						} catch (MalformedCookieException rejected) {
							continue;
						}
						ownCookieStore.addCookie(cookie);
						if (configured != null && configured != ownCookieStore) {
							configured.addCookie(cookie);
						}
					}
				} catch (MalformedCookieException ignored) {
					// an unparsable Set-Cookie is dropped, as HttpClient does
				}
			}
		}
	}

	// ---- request bodies ----

	private static String appendQuery(String url, List<RequestParams.Pair> query) throws HttpException {
		if (query.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		int q = url.indexOf('?');
		if (q < 0) {
			sb.append('?');
		} else if (q != url.length() - 1 && !url.endsWith("&")) {
			sb.append('&');
		}
		sb.append(formEncode(query));
		return sb.toString();
	}

	private static String formEncode(List<RequestParams.Pair> pairs) throws HttpException {
		StringBuilder sb = new StringBuilder();
		try {
			for (RequestParams.Pair p : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.name, UTF_8)).append('=');
				if (p.value != null) {
					sb.append(URLEncoder.encode(p.value, UTF_8));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e);
		}
		return sb.toString();
	}

	private static void writeForm(HttpURLConnection conn, List<RequestParams.Pair> body)
			throws IOException, HttpException {
		byte[] bytes = formEncode(body).getBytes(UTF_8);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
		String boundary = "----xUtilsStandIn" + UUID.randomUUID().toString().replace("-", "");
		List<byte[]> heads = new ArrayList<byte[]>();
		List<File> files = new ArrayList<File>();
		long length = 0;
		for (RequestParams.Pair p : params.getBodyParams()) {
			byte[] part = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + p.name + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (p.value != null ? p.value : "") + "\r\n").getBytes(UTF_8);
			heads.add(part);
			files.add(null);
			length += part.length;
		}
		for (Map.Entry<String, RequestParams.FilePart> e : params.getFileParams().entrySet()) {
			RequestParams.FilePart f = e.getValue();
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + f.fileName + "\"\r\n"
					+ "Content-Type: " + f.mimeType + "\r\n\r\n").getBytes(UTF_8);
			heads.add(head);
			files.add(f.file);
			length += head.length + f.file.length() + 2;
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);
		length += end.length;

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int i = 0; i < heads.size(); i++) {
				out.write(heads.get(i));
				File file = files.get(i);
				if (file != null) {
					InputStream in = new FileInputStream(file);
					try {
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					out.write(new byte[] { '\r', '\n' });
				}
			}
			out.write(end);
		} finally {
			out.close();
		}
	}

	// ---- replies ----

	private static String readBody(HttpURLConnection conn) throws IOException {
		String charset = UTF_8;
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				String p = part.trim();
				if (p.toLowerCase(Locale.US).startsWith("charset=")) {
					String name = p.substring("charset=".length()).replace("\"", "").trim();
					try {
						if (name.length() > 0 && Charset.isSupported(name)) {
							charset = name;
						}
					} catch (IllegalArgumentException unknown) {
						// keep UTF-8
					}
				}
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	private static void drain(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			byte[] buf = new byte[4096];
			while (in.read(buf) > 0) {
				// discard
			}
		} catch (IOException ignored) {
			// nothing to keep
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}
}
