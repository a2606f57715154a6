/*
 * Stand-in backend (test support, not part of the app): the calls of profile, doctor data, clinic application, phone, settings, service centre.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ProfileCalls {

	private ProfileCalls() {
	}

	static void register(Handlers h, Store store) {
		// profile: nickname and avatar (the avatar file itself goes through General/UploadFile)
		h.on("User/ModifyName", c -> {
			JsonObject u = c.sessionUser();
			String name = c.p("linkmanName").trim();
			if (u == null) {
				return c.fail("请先登录");
			}
			if (name.isEmpty()) {
				return c.fail("请输入名称！");
			}
			u.addProperty("linkmanName", name);
			return c.ok("修改成功");
		});
		h.on("User/ModifyHeader", c -> {
			JsonObject u = c.sessionUser();
			if (u == null) {
				return c.fail("请先登录");
			}
			if (!c.p("header").startsWith("http")) {
				return c.fail("头像地址不正确");
			}
			u.addProperty("header", c.p("header"));
			return c.ok("头像修改成功");
		});
		// doctor data: the clinic lists of a county, keyword search, and the submitted profile
		h.on("User/GetClinicList", c -> c.ok(page(h, store, c, "")));
		h.on("User/SearchClinic", c -> c.ok(page(h, store, c, c.p("keyWords").trim())));
		h.on("User/PerfectData", c -> {
			JsonObject u = c.sessionUser();
			String name = c.p("linkmanName").trim();
			if (u == null) {
				return c.fail("请先登录");
			}
			if (name.isEmpty()) {
				return c.fail("请填写你的医师姓名！");
			}
			if (store.find("clinics", "clientId", c.p("clientId")) == null) {
				return c.fail("请您选择医院或者诊所！");
			}
			u.addProperty("linkmanName", name);
			u.addProperty("clientId", c.p("clientId"));
			return c.ok("修改成功");
		});
		// application to open a clinic or hospital (its phone was verified by SMS on the app's side)
		h.on("User/ApplyHospitalClinic", c -> {
			String[] required = {"applyName", "fullName", "addr", "mobilePhone"};
			for (String k : required) {
				if (c.p(k).trim().isEmpty()) {
					return c.fail("请填写完整的申请信息");
				}
			}
			if (!Handlers.isPhone(c.p("mobilePhone").trim())) {
				return c.fail("手机号码不正确");
			}
			JsonObject county = store.find("areas", "areaId", c.p("areaId"));
			if (county == null || store.filter("areas", "parentId", c.p("areaId")).size() > 0) {
				return c.fail("请先选择地区");
			}
			JsonObject u = c.sessionUser();
			JsonObject a = new JsonObject();
			a.addProperty("applyId", store.nextId("applications", "applyId", "A"));
			a.addProperty("uID", Store.str(u, "uID"));
			for (String k : new String[] {"applyName", "fullName", "addr", "areaId", "mobilePhone", "workPhone"}) {
				a.addProperty(k, c.p(k).trim());
			}
			a.addProperty("category", c.has("category") ? c.p("category") : "0");
			a.addProperty("state", "0");
			a.addProperty("createdTime", Handlers.now());
			store.list("applications").add(a);
			return c.ok("申请已提交");
		});
		// bind another phone: mobilePhone is the new number, its code was sent with CodeId ChangeMobilePhone
		h.on("User/ChangeMobilePhone", c -> {
			JsonObject u = c.sessionUser();
			String phone = c.p("mobilePhone").trim();
			if (u == null) {
				return c.fail("请先登录");
			}
			if (!Handlers.isPhone(phone)) {
				return c.fail("手机号码不正确");
			}
			if (store.userByPhone(phone) != null) {
				return c.fail("该手机号已注册");
			}
			if (!store.useCode(phone, "ChangeMobilePhone", c.p("VerificationCode"))) {
				return c.fail("验证码错误");
			}
			u.addProperty("mobilePhone", phone);
			return c.ok("绑定成功，请用新手机号登录");
		});
		// feedback
		h.on("User/FeedBack", c -> {
			if (c.p("content").trim().isEmpty()) {
				return c.fail("请输入反馈内容！");
			}
			JsonObject u = c.sessionUser();
			JsonObject f = new JsonObject();
			f.addProperty("uID", Store.str(u, "uID"));
			f.addProperty("content", c.p("content").trim());
			f.addProperty("contact", c.p("contact").trim());
			f.addProperty("createdTime", Handlers.now());
			store.list("feedback").add(f);
			return c.ok("反馈成功");
		});
	}

	/**
	 * One page (Call.page) of the clinics (category "0") or hospitals ("1") of the county
	 * areaId (all counties when it is empty) whose name or address holds the keyword, as Clinic reads them.
	 */
	private static JsonArray page(Handlers h, Store store, Call c, String keyword) {
		String category = c.has("category") ? c.p("category") : "0";
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : store.list("clinics")) {
			JsonObject clinic = e.getAsJsonObject();
			if (!Store.str(clinic, "category").equals(category)
					|| (c.has("areaId") && !Store.str(clinic, "areaId").equals(c.p("areaId")))
					|| !(Store.str(clinic, "fullName").contains(keyword) || Store.str(clinic, "addr").contains(keyword))) {
				continue;
			}
			found.add(clinic);
		}
		JsonArray out = new JsonArray();
		for (JsonObject clinic : c.page(found)) {
			out.add(h.clientInfo(Store.str(clinic, "clientId")));
		}
		return out;
	}
}
