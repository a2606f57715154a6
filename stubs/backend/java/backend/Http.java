/*
 * Stand-in backend (test support, not part of the app): a small HTTP/1.1 reader and writer.
 * Reads the request line (origin-form, absolute-form or CONNECT), headers and a Content-Length or
 * chunked body; parses query strings, application/x-www-form-urlencoded and multipart/form-data.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Http {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private Http() {
	}

	/** An uploaded file of a multipart body. */
	static final class Upload {
		final String field;
		final String fileName;
		final String contentType;
		final byte[] bytes;

		Upload(String field, String fileName, String contentType, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	static final class Request {
		String method;
		String target;
		String version;
		/** Host without port (from an absolute target, the CONNECT tunnel or the Host header). */
		String host = "";
		int port = -1;
		String path = "/";
		String query = "";
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];
		/** Query and body fields, first value wins. */
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final List<Upload> uploads = new ArrayList<Upload>();

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		boolean keepAlive() {
			String c = header("connection");
			if (c == null) {
				c = header("proxy-connection");
			}
			if ("HTTP/1.0".equals(version)) {
				return c != null && c.equalsIgnoreCase("keep-alive");
			}
			return c == null || !c.equalsIgnoreCase("close");
		}
	}

	/** Reads one request head (no body); null at end of stream. */
	static Request readHead(InputStream in, String defaultHost, int defaultPort) throws IOException {
		String line = readLine(in);
		while (line != null && line.isEmpty()) {
			line = readLine(in); // tolerate stray CRLF between requests
		}
		if (line == null) {
			return null;
		}
		String[] parts = line.split(" ");
		if (parts.length < 3) {
			throw new IOException("bad request line: " + line);
		}
		Request r = new Request();
		r.method = parts[0].toUpperCase(Locale.ROOT);
		r.target = parts[1];
		r.version = parts[2];
		String h;
		while ((h = readLine(in)) != null && !h.isEmpty()) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				String name = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				String value = h.substring(colon + 1).trim();
				String old = r.headers.get(name);
				r.headers.put(name, old == null ? value : old + ("cookie".equals(name) ? "; " : ", ") + value);
			}
		}
		r.host = defaultHost == null ? "" : defaultHost;
		r.port = defaultPort;
		String t = r.target;
		if ("CONNECT".equals(r.method)) {
			int c = t.lastIndexOf(':');
			r.host = c > 0 ? t.substring(0, c) : t;
			// A CONNECT target with no port is taken as port 443 here, whereas HTTP/1.1 requires
			// the authority-form target of CONNECT to carry a port.
			r.port = c > 0 ? Integer.parseInt(t.substring(c + 1)) : 443;
			return r;
		}
		int scheme = t.indexOf("://");
		if (scheme > 0) {
			String rest = t.substring(scheme + 3);
			int slash = rest.indexOf('/');
			int qm = rest.indexOf('?');
			int end = slash < 0 ? qm : (qm < 0 ? slash : Math.min(slash, qm));
			String authority = end < 0 ? rest : rest.substring(0, end);
			t = end < 0 ? "/" : rest.substring(end);
			if (!t.startsWith("/")) {
				t = "/" + t;
			}
			r.port = -1;
			setHost(r, authority, r.target.regionMatches(true, 0, "https:", 0, 6) ? 443 : 80);
		} else if (r.header("host") != null) {
			setHost(r, r.header("host"), defaultPort);
		}
		int q = t.indexOf('?');
		r.path = q < 0 ? t : t.substring(0, q);
		r.query = q < 0 ? "" : t.substring(q + 1);
		if (r.path.isEmpty()) {
			r.path = "/";
		}
		return r;
	}

	private static void setHost(Request r, String authority, int fallbackPort) {
		int c = authority.lastIndexOf(':');
		if (c > 0 && authority.indexOf(']') < c) {
			r.host = authority.substring(0, c);
			try {
				r.port = Integer.parseInt(authority.substring(c + 1));
			} catch (NumberFormatException e) {
				r.port = fallbackPort;
			}
		} else {
			r.host = authority;
			if (r.port < 0) {
				r.port = fallbackPort;
			}
		}
		r.host = r.host.toLowerCase(Locale.ROOT);
	}

	/** Reads the body (answering "Expect: 100-continue" first) and parses the fields. */
	static void readBody(Request r, InputStream in, OutputStream out) throws IOException {
		String expect = r.header("expect");
		String te = r.header("transfer-encoding");
		String cl = r.header("content-length");
		boolean hasBody = (te != null && te.toLowerCase(Locale.ROOT).contains("chunked"))
				|| (cl != null && !cl.trim().equals("0"));
		if (hasBody && expect != null && expect.equalsIgnoreCase("100-continue")) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
			out.flush();
		}
		if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			while (true) {
				String size = readLine(in);
				if (size == null) {
					throw new IOException("eof in chunked body");
				}
				int semi = size.indexOf(';');
				int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
				if (n == 0) {
					String trailer;
					while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
						// trailers are ignored
					}
					break;
				}
				buf.write(readFully(in, n));
				readLine(in);
			}
			r.body = buf.toByteArray();
		} else if (cl != null) {
			r.body = readFully(in, Integer.parseInt(cl.trim()));
		}
		parseUrlEncoded(r.query, r.params);
		String ct = r.header("content-type");
		if (ct == null || ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
			parseUrlEncoded(new String(r.body, UTF8), r.params);
		} else if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			parseMultipart(r, ct);
		}
	}

	static void parseUrlEncoded(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!into.containsKey(k)) {
				into.put(k, v);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			// A key or value with a malformed percent escape keeps its raw, undecoded text here,
			// where URLDecoder alone would throw IllegalArgumentException.
			return s;
		}
	}

	private static void parseMultipart(Request r, String contentType) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = p.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] body = r.body;
		byte[] delim = ("--" + boundary).getBytes(LATIN1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipCrlf(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			byte[] crlf2 = "\r\n\r\n".getBytes(LATIN1);
			int headEnd = indexOf(body, crlf2, start);
			if (headEnd >= 0 && headEnd <= end) {
				String head = new String(body, start, headEnd - start, UTF8);
				byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, content, 0, content.length);
				addPart(r, head, content);
			}
			pos = next;
		}
	}

	private static void addPart(Request r, String head, byte[] content) {
		String name = null;
		String fileName = null;
		String type = "application/octet-stream";
		for (String line : head.split("\r\n")) {
			String lower = line.toLowerCase(Locale.ROOT);
			if (lower.startsWith("content-disposition:")) {
				name = attribute(line, "name");
				fileName = attribute(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		if (fileName != null) {
			r.uploads.add(new Upload(name, fileName, type, content));
		} else if (!r.params.containsKey(name)) {
			r.params.put(name, new String(content, UTF8));
		}
	}

	private static String attribute(String line, String attr) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith(attr + "=")) {
				String v = p.substring(attr.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipCrlf(byte[] b, int i) {
		if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
			return i + 2;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A CRLF- (or LF-) terminated line in ISO-8859-1; null at end of stream before any byte. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream(128);
		int b;
		boolean any = false;
		while ((b = in.read()) != -1) {
			any = true;
			if (b == '\n') {
				break;
			}
			// Every CR byte is dropped, not only the one before LF, and a bare LF also ends the
			// line; HTTP/1.1 accepts the bare LF but requires a lone CR to be treated as invalid
			// or replaced by a space.
			if (b != '\r') {
				buf.write(b);
			}
			if (buf.size() > 65536) {
				throw new IOException("line too long");
			}
		}
		if (!any) {
			return null;
		}
		return new String(buf.toByteArray(), LATIN1);
	}

	static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int k = in.read(b, off, n - off);
			if (k < 0) {
				throw new IOException("eof in body");
			}
			off += k;
		}
		return b;
	}

	/** A reply to write. */
	static final class Response {
		int status = 200;
		String reason = "OK";
		String contentType = "application/json; charset=UTF-8";
		byte[] body = new byte[0];
		final List<String[]> headers = new ArrayList<String[]>();

		static Response text(int status, String reason, String text) {
			Response r = new Response();
			r.status = status;
			r.reason = reason;
			r.contentType = "text/plain; charset=UTF-8";
			r.body = text.getBytes(UTF8);
			return r;
		}

		void write(OutputStream out, boolean keepAlive) throws IOException {
			StringBuilder sb = new StringBuilder();
			sb.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
			sb.append("Content-Type: ").append(contentType).append("\r\n");
			sb.append("Content-Length: ").append(body.length).append("\r\n");
			for (String[] h : headers) {
				sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
			}
			sb.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
			out.write(sb.toString().getBytes(UTF8));
			out.write(body);
			out.flush();
		}
	}
}
