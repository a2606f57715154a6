/*
 * Stand-in backend (test support, not part of the app): the calls it answers.
 * A call is found by its "Instance/ApiMethod" form fields (any host), or, for requests without them
 * (the *.do calls), by the last path segment, e.g. "getType.do". Unknown calls answer state "0" and
 * are logged as "UNHANDLED ..." so that missing ones show in backend.log.
 * To add a call: write a method JsonObject name(Call c) and register it with on(...) or path(...), in
 * the constructor or in the *Calls class of its jobs (ProfileCalls, DesignCalls, OrderCalls, EmrCalls,
 * ShopCalls, OtherVersionCalls).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Handlers {

	interface Handler {
		JsonObject handle(Call c) throws Exception;
	}

	private final Store store;
	private final Map<String, Handler> byMethod = new HashMap<String, Handler>();
	private final Map<String, Handler> byPath = new HashMap<String, Handler>();

	Handlers(Store store) {
		this.store = store;
		// accounts (register, log in, forgotten password), codes
		on("General/SendVerificationCode", this::sendCode);
		on("General/CheckVerificationCode", this::checkCode);
		on("Regs/Registered", this::register);
		on("Regs/Login", this::login);
		on("Regs/ForgetPassword", this::forgetPassword);
		on("Regs/Logout", this::logout);
		// uploads (order notes, course photos, avatars): the file is kept and its URL returned
		on("General/UploadFile", this::upload);
		// reference lists read straight from the data
		on("User/GetProvince", c -> c.ok(areas("0")));
		on("User/GetCity", c -> c.ok(areas(c.p("parentId"))));
		on("User/GetCounty", c -> c.ok(areas(c.p("parentId"))));
		on("Order/GetToothColor", c -> c.ok(store.list("colours")));
		on("Order/GetAttachment", c -> c.ok(store.list("annexes")));
		on("Order/GetRemoveUnit", c -> c.ok(store.filter("units", "dataCode", c.p("unit"))));
		on("Order/GetLabel", c -> Call.reply("1", "mes", visibleLabels(c.user()))); // always under "mes"
		on("User/GetUserFactory", this::userFactories);
		on("Order/GetFactoryProduct", this::factoryProducts);
		on("Order/GetSalesMan", this::salesMen);
		path("getType.do", c -> c.ok(store.list("emrTypes")));
		ProfileCalls.register(this, store);
		DesignCalls.register(this, store);
		OrderCalls.register(this, store);
		EmrCalls.register(this, store);
		ShopCalls.register(this, store);
		OtherVersionCalls.register(this, store);
	}

	void on(String instanceSlashMethod, Handler h) {
		byMethod.put(instanceSlashMethod.toLowerCase(Locale.ROOT), h);
	}

	void path(String lastSegment, Handler h) {
		byPath.put(lastSegment.toLowerCase(Locale.ROOT), h);
	}

	JsonObject dispatch(Call c) throws Exception {
		String inst = c.p("Instance");
		String method = c.p("ApiMethod");
		String name;
		Handler h;
		if (!inst.isEmpty() || !method.isEmpty()) {
			name = inst + "/" + method;
			h = byMethod.get(name.toLowerCase(Locale.ROOT));
		} else {
			String path = c.req.path;
			name = path.substring(path.lastIndexOf('/') + 1);
			h = byPath.get(name.toLowerCase(Locale.ROOT));
			if (name.isEmpty()) {
				name = path;
			}
		}
		if (h == null) {
			System.out.println("UNHANDLED " + c.req.method + " " + c.req.host + ":" + c.req.port + c.req.path + " " + name
					+ " " + c.req.params.keySet());
			return c.fail("未实现的接口：" + name);
		}
		JsonObject reply = h.handle(c);
		JsonObject user = c.sessionUser();
		if (user != null) { // a session's replies carry its token, which the app keeps (changeCookie)
			c.setCookie("token", store.token(user));
		}
		return reply;
	}

	// ---- accounts ----

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** General/SendVerificationCode: CodeId, mobilePhone [, typeNO]. */
	private JsonObject sendCode(Call c) {
		String phone = c.p("mobilePhone").trim();
		String codeId = c.p("CodeId");
		if (!isPhone(phone)) {
			return c.fail("手机号码不正确");
		}
		boolean registered = store.userByPhone(phone) != null;
		if (("Registered".equalsIgnoreCase(codeId) || "ChangeMobilePhone".equalsIgnoreCase(codeId)) && registered) {
			return c.fail("该手机号已注册");
		}
		if (("ForgetPwd".equalsIgnoreCase(codeId) || "VerificationMobilePhone".equalsIgnoreCase(codeId))
				&& !registered) {
			return c.fail("该手机号未注册");
		}
		store.newCode(phone, codeId);
		return c.ok("验证码已发送，请注意查收");
	}

	/** General/CheckVerificationCode: CodeId, mobilePhone, VerificationCode. */
	private JsonObject checkCode(Call c) {
		if (!store.useCode(c.p("mobilePhone").trim(), c.p("CodeId"), c.p("VerificationCode"))) {
			return c.fail("验证码错误");
		}
		return c.ok("验证成功");
	}

	/** Regs/Registered: mobilePhone, passWord, VerificationCode, CodeId=Registered. */
	private JsonObject register(Call c) {
		String phone = c.p("mobilePhone").trim();
		String pwd = c.p("passWord");
		if (!isPhone(phone)) {
			return c.fail("手机号码不正确");
		}
		if (store.userByPhone(phone) != null) {
			return c.fail("该手机号已注册");
		}
		if (pwd.length() < 6) {
			return c.fail("密码长度不能少于六位");
		}
		if (!store.useCode(phone, "Registered", c.p("VerificationCode"))) {
			return c.fail("验证码错误");
		}
		JsonObject u = new JsonObject();
		u.addProperty("uID", store.nextId("users", "uID", ""));
		u.addProperty("mobilePhone", phone);
		u.addProperty("password", pwd);
		u.addProperty("linkmanName", "");
		u.addProperty("sex", "");
		u.addProperty("remark", "");
		u.addProperty("state", "1");
		u.addProperty("tableId", u.get("uID").getAsString());
		u.addProperty("workFax", "");
		u.addProperty("workPhone", "");
		u.addProperty("clientId", "");
		u.addProperty("linkmanId", "L" + u.get("uID").getAsString());
		u.addProperty("header", "");
		u.addProperty("createdTime", now());
		u.add("factories", new JsonArray());
		store.list("users").add(u);
		return c.ok("注册成功");
	}

	/** Regs/Login: mobilePhone, passWord. Sets cookie sid; mes = {UserInfo, ClientInfo}. */
	private JsonObject login(Call c) {
		JsonObject u = store.userByPhone(c.p("mobilePhone").trim());
		if (u == null) {
			return c.fail("该手机号未注册");
		}
		if (!Store.str(u, "password").equals(c.p("passWord"))) {
			return c.fail("密码错误");
		}
		c.setCookie("sid", store.login(u));
		JsonObject mes = new JsonObject();
		mes.add("UserInfo", userInfo(u));
		mes.add("ClientInfo", clientInfo(Store.str(u, "clientId")));
		return c.ok(mes);
	}

	/** Regs/ForgetPassword: mobilePhone, passWord, VerificationCode, CodeId=ForgetPwd. */
	private JsonObject forgetPassword(Call c) {
		String phone = c.p("mobilePhone").trim();
		JsonObject u = store.userByPhone(phone);
		if (u == null) {
			return c.fail("该手机号未注册");
		}
		if (c.p("passWord").length() < 6) {
			return c.fail("密码长度不能少于六位");
		}
		if (!store.useCode(phone, "ForgetPwd", c.p("VerificationCode"))) {
			return c.fail("验证码错误");
		}
		u.addProperty("password", c.p("passWord"));
		return c.ok("密码重置成功");
	}

	/** Regs/Logout: ends the session named in the Cookie header. */
	private JsonObject logout(Call c) {
		store.logout(c.req.header("cookie"));
		return c.ok("退出成功");
	}

	/** General/UploadFile: module, mobilePhone, one file part -> its URL (http://files.example/...). */
	private JsonObject upload(Call c) {
		Http.Upload f = c.upload();
		if (f == null || f.bytes.length == 0) {
			return c.fail("文件上传失败");
		}
		return c.ok(store.putFile(f.fileName, f.contentType, f.bytes));
	}

	/** The UserInfo block of the login reply. */
	JsonObject userInfo(JsonObject u) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"linkmanName", "sex", "remark", "state", "uID", "tableId", "workFax",
				"workPhone", "clientId", "mobilePhone", "linkmanId", "header"}) {
			o.addProperty(k, Store.str(u, k));
		}
		o.addProperty("password", md5(Store.str(u, "password")));
		return o;
	}

	/** {clientId, fullName, addr, Province, CityName, AreaName}; all null when there is no such clinic. */
	JsonObject clientInfo(String clientId) {
		JsonObject clinic = store.find("clinics", "clientId", clientId);
		JsonObject o = new JsonObject();
		String[] keys = {"clientId", "fullName", "addr", "Province", "CityName", "AreaName"};
		if (clinic == null) {
			for (String k : keys) {
				o.add(k, JsonNull.INSTANCE);
			}
			return o;
		}
		JsonObject county = store.find("areas", "areaId", Store.str(clinic, "areaId"));
		JsonObject city = county == null ? null : store.find("areas", "areaId", Store.str(county, "parentId"));
		JsonObject province = city == null ? null : store.find("areas", "areaId", Store.str(city, "parentId"));
		o.addProperty("clientId", Store.str(clinic, "clientId"));
		o.addProperty("fullName", Store.str(clinic, "fullName"));
		o.addProperty("addr", Store.str(clinic, "addr"));
		o.addProperty("Province", Store.str(province, "areaName"));
		o.addProperty("CityName", Store.str(city, "areaName"));
		o.addProperty("AreaName", Store.str(county, "areaName"));
		return o;
	}

	// ---- reference lists ----

	/** [{areaId, areaName}] of the areas below parentId ("0": provinces). */
	JsonArray areas(String parentId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store.filter("areas", "parentId", parentId)) {
			JsonObject a = new JsonObject();
			a.addProperty("areaId", Store.str(e.getAsJsonObject(), "areaId"));
			a.addProperty("areaName", Store.str(e.getAsJsonObject(), "areaName"));
			out.add(a);
		}
		return out;
	}

	/** The labels the user sees (Order/GetLabel): the common ones (UserId "0") and, if any user, the user's own. */
	JsonArray visibleLabels(JsonObject u) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store.list("labels")) {
			String owner = Store.str(e.getAsJsonObject(), "UserId");
			if (owner.equals("0") || (u != null && owner.equals(Store.str(u, "uID")))) {
				out.add(e);
			}
		}
		return out;
	}

	/** A factory as Factory.getFactory reads it (without products and salesmen). */
	static JsonObject factoryRow(JsonObject f) {
		JsonObject o = f.deepCopy();
		o.remove("products");
		o.remove("salesmen");
		return o;
	}

	/** User/GetUserFactory: the factories bound to the user. */
	private JsonObject userFactories(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonArray out = new JsonArray();
		for (JsonElement id : Store.array(u, "factories")) {
			JsonObject f = store.find("factories", "companyId", id.getAsString());
			if (f != null) {
				out.add(factoryRow(f));
			}
		}
		return c.ok(out);
	}

	/** Order/GetFactoryProduct: often ("1" fixed, "2" activity, "3" removal), companyId. */
	private JsonObject factoryProducts(Call c) {
		JsonObject f = store.find("factories", "companyId", c.p("companyId"));
		if (f == null) {
			return c.fail("请先选择加工厂");
		}
		JsonArray out = Store.filter(Store.array(f, "products"), "often", c.p("often"));
		return out.size() == 0 ? c.fail("该加工厂暂无此类产品") : c.ok(out);
	}

	/** Order/GetSalesMan: companyId -> [{employeeId, employeeName, mobilePhone}]. */
	private JsonObject salesMen(Call c) {
		JsonObject f = store.find("factories", "companyId", c.p("companyId"));
		if (f == null || f.get("salesmen") == null) {
			return c.fail("该加工厂暂无业务员");
		}
		return c.ok(f.get("salesmen"));
	}

	// ---- helpers ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static String md5(String s) {
		try {
			return Store.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(Http.UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
