/*
 * Stand-in backend (test support, not part of the app): one request as a handler sees it, and the
 * replies it can give. Replies are {"state":"1"|"0", <key>: ...} where <key> is "mes" on the "/?"
 * hosts and "message" on request.php and *.do (a handler may choose the key itself).
 * Field helpers shared by the calls: p/has, jsonArray (a JSON-array field), page (a page of rows).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;

final class Call {

	/** Rows per page of the paged lists (the app asks for the next page when one holds this many). */
	static final int PAGE_SIZE = 10;

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	final Http.Request req;
	final Store store;
	/** "mes" or "message", from the path. */
	final String key;
	/** Extra reply headers, e.g. Set-Cookie. */
	final java.util.List<String[]> headers = new java.util.ArrayList<String[]>();

	Call(Http.Request req, Store store) {
		this.req = req;
		this.store = store;
		String p = req.path.toLowerCase(java.util.Locale.ROOT);
		this.key = p.endsWith(".php") || p.endsWith(".do") ? "message" : "mes";
	}

	/** A form or query field; "" when absent. */
	String p(String name) {
		String v = req.params.get(name);
		return v == null ? "" : v;
	}

	boolean has(String name) {
		return req.params.containsKey(name) && !p(name).isEmpty();
	}

	/** A field holding a JSON array; null when it is absent or not an array. */
	JsonArray jsonArray(String name) {
		try {
			return JsonParser.parseString(p(name)).getAsJsonArray();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The rows of the page the "page" field names (from 1; the first when absent or not a number). */
	<T> List<T> page(List<T> rows) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(p("page").trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int from = (page - 1) * PAGE_SIZE;
		return rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), page * PAGE_SIZE));
	}

	Http.Upload upload() {
		return req.uploads.isEmpty() ? null : req.uploads.get(0);
	}

	/** The session user (sid in the Cookie header); null if none. */
	JsonObject sessionUser() {
		return store.userByCookie(req.header("cookie"));
	}

	/** The session user, else the user named by the mobilePhone (or clientId+uID) fields; null if none. */
	JsonObject user() {
		JsonObject u = sessionUser();
		if (u == null && has("mobilePhone")) {
			u = store.userByPhone(p("mobilePhone"));
		}
		if (u == null && has("uID")) {
			u = store.userById(p("uID"));
		}
		return u;
	}

	// ---- replies ----

	JsonObject ok(JsonElement payload) {
		return reply("1", key, payload);
	}

	JsonObject ok(String text) {
		return reply("1", key, new JsonPrimitive(text));
	}

	JsonObject fail(String text) {
		return reply("0", key, new JsonPrimitive(text));
	}

	static JsonObject reply(String state, String key, JsonElement payload) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		o.add(key, payload);
		return o;
	}

	void setCookie(String name, String value) {
		headers.add(new String[] {"Set-Cookie", name + "=" + value + "; Path=/"});
	}
}
