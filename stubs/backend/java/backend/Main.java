/*
 * Stand-in backend (test support, not part of the app): one process that answers for every host the
 * app names. It listens on 127.0.0.1:<port> and is reached as the JVM's HTTP(S) proxy:
 *  - plain http: absolute-form requests "GET http://files.example/x HTTP/1.1" (origin-form works too), for
 *    the uploaded files only; an API call over plain http is refused (403), as it carries the session;
 *  - https: "CONNECT host:443" -> "200 Connection established", then TLS (server side, certificate from
 *    the JKS keystore whose SAN lists the app's hosts) and HTTP inside the tunnel;
 *  - control endpoints for tests, called directly: GET /__control/code?phone=P (the last code sent to P),
 *    /__control/reset (back to the seed data), /__control/data (the data as JSON), /__control/ping;
 *  - uploaded files are served again at http://files.example/<name>.
 *
 * Usage: java -cp <classes>:<gson.jar> backend.Main <port> <keystore.jks> [data.json]
 *   -Dbackend.storepass=... keystore password (default "changeit")
 *   -Dbackend.watchStdin=true  exit when standard input closes (the launching JVM went away)
 * data.json defaults to stubs/backend/data.json below the working directory.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Main {

	private final Store store;
	private final Handlers handlers;
	private final SSLSocketFactory tls;

	private Main(Store store, SSLSocketFactory tls) {
		this.store = store;
		this.handlers = new Handlers(store);
		this.tls = tls;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: backend.Main <port> <keystore.jks> [data.json]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		File keystore = new File(args[1]);
		File data = new File(args.length > 2 ? args[2] : "stubs/backend/data.json");
		char[] pass = System.getProperty("backend.storepass", "changeit").toCharArray();

		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);

		Main main = new Main(new Store(data), ctx.getSocketFactory());
		if (Boolean.getBoolean("backend.watchStdin")) {
			Thread watch = new Thread(() -> {
				try {
					while (System.in.read() != -1) {
						// nothing to read; waiting for the launcher to go away
					}
				} catch (IOException ignored) {
					// treated as closed
				}
				System.out.println("stdin closed, exiting");
				System.exit(0);
			}, "stdin-watch");
			watch.setDaemon(true);
			watch.start();
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("backend listening on 127.0.0.1:" + port + " data " + data.getAbsolutePath());
		System.out.flush();
		while (true) {
			final Socket s = server.accept();
			Thread t = new Thread(() -> main.serve(s), "conn-" + s.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	/** Serves one client connection: requests until it closes; a CONNECT turns it into a TLS tunnel. */
	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(120000);
			serveHttp(socket, null, -1, false);
		} catch (SocketException ignored) {
			// client went away
		} catch (IOException e) {
			System.out.println("connection error: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
				// closing anyway
			}
		}
	}

	private void serveHttp(Socket socket, String tunnelHost, int tunnelPort, boolean secure) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		while (true) {
			Http.Request req = Http.readHead(in, tunnelHost, tunnelPort);
			if (req == null) {
				return;
			}
			if ("CONNECT".equals(req.method) && !secure) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(Http.LATIN1));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls.createSocket(socket, req.host, req.port, true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				serveHttp(ssl, req.host, req.port, true);
				return;
			}
			Http.readBody(req, in, out);
			Http.Response res = handle(req, secure);
			boolean keep = req.keepAlive();
			res.write(out, keep);
			if (!keep) {
				return;
			}
		}
	}

	private Http.Response handle(Http.Request req, boolean secure) {
		try {
			if (req.path.startsWith("/__control/")) {
				return control(req);
			}
			if (Store.FILE_HOST.equals(req.host)) {
				return file(req);
			}
			if (!secure) {
				System.out.println("REFUSED plain http " + req.method + " " + req.host + req.path);
				return Http.Response.text(403, "Forbidden", "https only");
			}
			JsonObject reply;
			Call call = new Call(req, store);
			synchronized (store) {
				reply = handlers.dispatch(call);
			}
			String json = Call.GSON.toJson(reply);
			log(req, secure, json);
			Http.Response res = new Http.Response();
			res.body = json.getBytes(Http.UTF8);
			res.headers.addAll(call.headers);
			return res;
		} catch (Exception e) {
			System.out.println("ERROR " + req.method + " " + req.host + req.path + ": " + e);
			e.printStackTrace(System.out);
			return Http.Response.text(500, "Internal Server Error", String.valueOf(e));
		}
	}

	private Http.Response control(Http.Request req) throws IOException {
		String what = req.path.substring("/__control/".length());
		synchronized (store) {
			if (what.equals("code")) {
				String code = store.codeFor(req.params.get("phone"));
				return code == null ? Http.Response.text(404, "Not Found", "")
						: Http.Response.text(200, "OK", code);
			}
			if (what.equals("reset")) {
				store.reset();
				System.out.println("RESET");
				return Http.Response.text(200, "OK", "ok");
			}
			if (what.equals("data")) {
				Http.Response res = new Http.Response();
				res.body = Call.GSON.toJson(store.data).getBytes(Http.UTF8);
				return res;
			}
			if (what.equals("ping")) {
				return Http.Response.text(200, "OK", "ok");
			}
		}
		return Http.Response.text(404, "Not Found", "unknown control " + what);
	}

	private Http.Response file(Http.Request req) {
		Store.StoredFile f;
		synchronized (store) {
			f = store.files.get(req.path.substring(1));
		}
		if (f == null) {
			return Http.Response.text(404, "Not Found", "no such file");
		}
		Http.Response res = new Http.Response();
		res.contentType = f.contentType;
		res.body = f.bytes;
		return res;
	}

	private static void log(Http.Request req, boolean secure, String reply) {
		StringBuilder p = new StringBuilder();
		for (java.util.Map.Entry<String, String> e : req.params.entrySet()) {
			String v = e.getKey().toLowerCase(Locale.ROOT).contains("password") ? "***" : e.getValue();
			if (v.length() > 80) {
				v = v.substring(0, 80) + "...";
			}
			p.append(p.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(v);
		}
		for (Http.Upload u : req.uploads) {
			p.append(" +file ").append(u.field).append('=').append(u.fileName).append(" (").append(u.bytes.length)
					.append(" bytes)");
		}
		if (reply.length() > 300) {
			reply = reply.substring(0, 300) + "...";
		}
		System.out.println((secure ? "https " : "http ") + req.method + " " + req.host
				+ (req.port > 0 && req.port != 80 && req.port != 443 ? ":" + req.port : "") + req.path + " " + p
				+ "\n  -> " + reply);
		System.out.flush();
	}
}
