/*
 * Stand-in backend (test support, not part of the app): the data, in memory.
 * Seeded from data.json (a JSON object of named arrays: areas, clinics, factories, colours, annexes,
 * units, labels, emrTypes, users, orders, patients, records, conditions, courses, ...); reset()
 * goes back to the seed. Sessions, verification codes and uploaded files live beside the data.
 * The lookups every *Calls class shares are here: find/filter (a named array or any array), findOwned
 * (a row of the user's), list/array (an object's array field, created or not), str (a field as text).
 * All access goes through the store's lock (Handlers run under it).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Store {

	/** A verification code sent to a phone for one purpose (CodeId). */
	static final class Code {
		final String value;
		final String codeId;

		Code(String value, String codeId) {
			this.value = value;
			this.codeId = codeId;
		}
	}

	/** An uploaded file, served again at its URL. */
	static final class StoredFile {
		final String contentType;
		final byte[] bytes;

		StoredFile(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	static final String FILE_HOST = "files.example";

	private final File seedFile;
	private final SecureRandom random = new SecureRandom();
	JsonObject data;
	/** sid -> uID */
	final Map<String, String> sessions = new LinkedHashMap<String, String>();
	/** uID -> the token its replies carry as cookie "token" */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** phone -> last code sent to it */
	final Map<String, Code> codes = new HashMap<String, Code>();
	/** file name (path below http://files.example/) -> content */
	final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private long counter = 1000;

	Store(File seedFile) throws IOException {
		this.seedFile = seedFile;
		reset();
	}

	synchronized void reset() throws IOException {
		String text = new String(Files.readAllBytes(seedFile.toPath()), Http.UTF8);
		data = JsonParser.parseString(text).getAsJsonObject();
		sessions.clear();
		tokens.clear();
		codes.clear();
		files.clear();
	}

	// ---- generic access ----

	/** The named top-level array (created empty when absent). */
	JsonArray list(String name) {
		return list(data, name);
	}

	/** The object's array field (created empty when absent). */
	static JsonArray list(JsonObject o, String field) {
		JsonElement e = o.get(field);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			o.add(field, e);
		}
		return e.getAsJsonArray();
	}

	/** The object's array field; an empty array (not added) when the object or the field is absent. */
	static JsonArray array(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** First object of the named array whose field equals value; null if none. */
	JsonObject find(String list, String field, String value) {
		return find(list(list), field, value);
	}

	/** First object of the array whose field equals value; null if none. */
	static JsonObject find(JsonArray a, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : a) {
			if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** First object of the named array whose field equals value, if it is the user's (same uID); else null. */
	JsonObject findOwned(JsonObject user, String list, String field, String value) {
		JsonObject o = find(list, field, value);
		return user != null && o != null && str(o, "uID").equals(str(user, "uID")) ? o : null;
	}

	/** All objects of the named array whose field equals value. */
	JsonArray filter(String list, String field, String value) {
		return filter(list(list), field, value);
	}

	/** All objects of the array whose field equals value. */
	static JsonArray filter(JsonArray a, String field, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : a) {
			if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), field))) {
				out.add(e);
			}
		}
		return out;
	}

	/** A field as text: "" when absent or null. */
	static String str(JsonObject o, String field) {
		if (o == null) {
			return "";
		}
		JsonElement e = o.get(field);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A fresh id: prefix + a number larger than any numeric suffix in the named array's field. */
	String nextId(String list, String field, String prefix) {
		long max = counter;
		for (JsonElement e : list(list)) {
			String v = str(e.getAsJsonObject(), field);
			if (v.startsWith(prefix)) {
				try {
					max = Math.max(max, Long.parseLong(v.substring(prefix.length())));
				} catch (NumberFormatException ignored) {
					// not one of ours
				}
			}
		}
		counter = max + 1;
		return prefix + counter;
	}

	// ---- users and sessions ----

	JsonObject userByPhone(String phone) {
		return find("users", "mobilePhone", phone);
	}

	JsonObject userById(String uID) {
		return find("users", "uID", uID);
	}

	/** Starts a session for the user; returns its sid. */
	String login(JsonObject user) {
		String sid = hex(16);
		sessions.put(sid, str(user, "uID"));
		return sid;
	}

	/** The user's token (made on first use), sent back as cookie "token". */
	String token(JsonObject user) {
		return tokens.computeIfAbsent(str(user, "uID"), k -> hex(8));
	}

	/** The user whose sid occurs anywhere in the Cookie header text; null if none. */
	JsonObject userByCookie(String cookieHeader) {
		if (cookieHeader == null || cookieHeader.isEmpty()) {
			return null;
		}
		String found = null;
		for (Map.Entry<String, String> s : sessions.entrySet()) {
			if (cookieHeader.contains(s.getKey())) {
				found = s.getValue(); // the latest matching session wins
			}
		}
		return found == null ? null : userById(found);
	}

	void logout(String cookieHeader) {
		if (cookieHeader == null) {
			return;
		}
		sessions.keySet().removeIf(sid -> cookieHeader.contains(sid));
	}

	// ---- verification codes ----

	/** Makes a random 6-digit code for the phone and prints it. */
	String newCode(String phone, String codeId) {
		String value = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(value, codeId));
		System.out.println("CODE " + phone + " " + value);
		System.out.flush();
		return value;
	}

	/** True if the code is the last one sent to the phone for this purpose; a match uses it up. */
	boolean useCode(String phone, String codeId, String value) {
		Code c = codes.get(phone);
		if (c == null || value == null || !c.value.equals(value.trim())
				|| (codeId != null && !codeId.isEmpty() && !codeId.equalsIgnoreCase(c.codeId))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	String codeFor(String phone) {
		Code c = codes.get(phone);
		return c == null ? null : c.value;
	}

	// ---- files ----

	/** Keeps an upload; returns its URL. */
	String putFile(String originalName, String contentType, byte[] bytes) {
		String safe = originalName == null ? "file" : originalName.replaceAll("[^A-Za-z0-9._-]", "_");
		String name = hex(6) + "_" + safe;
		files.put(name, new StoredFile(contentType, bytes));
		return "http://" + FILE_HOST + "/" + name;
	}

	/** Random bytes as lower-case hex. */
	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
