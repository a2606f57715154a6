/*
 * Stand-in backend (test support, not part of the app): the calls of reject, again, comment, return detail.
 * A reject is kept in "rejects" ({orderId = billId, untreadType, untreadMoney, reason, createdTime,
 * untreadTime}), a rating in "comments", a rework order is a new entry of "orders".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class OtherVersionCalls {

	private OtherVersionCalls() {
	}

	static void register(Handlers h, Store store) {
		h.on("Order/ApplyReject", c -> applyReject(c, store));
		h.on("Order/GetRejectOrderInfo", c -> rejectInfo(c, store));
		h.on("Order/CommentOrder", c -> comment(c, store));
		h.on("Order/AgainOrder", c -> again(c, store));
		h.on("Order/AddLabel", c -> addLabel(c, h, store));
	}

	/** The user's order whose idField (billId, returnId or originalOrderId) is the orderId field; null if none. */
	private static JsonObject order(Call c, Store store, String idField) {
		return store.findOwned(c.user(), "orders", idField, c.p("orderId"));
	}

	/** Order/ApplyReject: untreadType (1..3), orderId, untreadMoney, reason, isReturn. */
	private static JsonObject applyReject(Call c, Store store) {
		if (c.user() == null) {
			return c.fail("请先登录");
		}
		JsonObject o = order(c, store, "1".equals(c.p("isReturn")) ? "returnId" : "billId");
		if (o == null) {
			return c.fail("订单不存在");
		}
		if (!c.p("untreadType").matches("[123]")) {
			return c.fail("请选择拒收类型");
		}
		if (c.p("reason").trim().isEmpty()) {
			return c.fail("请选择拒收原因");
		}
		double money;
		try {
			money = Double.parseDouble(c.p("untreadMoney"));
		} catch (NumberFormatException e) {
			return c.fail("金额格式不正确");
		}
		double fact = 0;
		try {
			fact = Double.parseDouble(Store.str(o, "factMoney"));
		} catch (NumberFormatException ignored) {
			// no total: any amount
		}
		if (money < 0 || (fact > 0 && money > fact)) {
			return c.fail("拒收金额不能超过订单金额");
		}
		String billId = Store.str(o, "billId");
		if (store.find("rejects", "orderId", billId) != null) {
			return c.fail("该订单已申请拒收");
		}
		JsonObject r = new JsonObject();
		r.addProperty("orderId", billId);
		r.addProperty("untreadType", c.p("untreadType"));
		r.addProperty("untreadMoney", c.p("untreadMoney"));
		r.addProperty("reason", c.p("reason"));
		r.addProperty("createdTime", Handlers.now());
		r.addProperty("untreadTime", "");
		store.list("rejects").add(r);
		o.addProperty("orderState", "4");
		if (Store.str(o, "returnId").isEmpty()) {
			o.addProperty("returnId", store.nextId("orders", "returnId", "R"));
		}
		return c.ok("拒收申请已提交");
	}

	/** Order/GetRejectOrderInfo: orderId (billId), isReturn -> the reject's fields. */
	private static JsonObject rejectInfo(Call c, Store store) {
		if (order(c, store, "billId") == null) {
			return c.fail("订单不存在");
		}
		JsonObject r = store.find("rejects", "orderId", c.p("orderId"));
		return r == null ? c.fail("暂无拒收信息") : c.ok(r);
	}

	/** Order/CommentOrder: orderId, satisfaction (0 good, 1 normal, 2 bad), speed, quality, content, isReturn. */
	private static JsonObject comment(Call c, Store store) {
		JsonObject o = order(c, store, "billId");
		if (o == null) {
			return c.fail("订单不存在");
		}
		if (!c.p("satisfaction").matches("[012]")) {
			return c.fail("请选择满意度");
		}
		if ("1".equals(Store.str(o, "isComments"))) {
			return c.fail("该订单已评价");
		}
		JsonObject a = new JsonObject();
		for (String k : new String[] {"orderId", "satisfaction", "speed", "quality", "content", "isReturn"}) {
			a.addProperty(k, c.p(k));
		}
		a.addProperty("createdTime", Handlers.now());
		store.list("comments").add(a);
		o.addProperty("isComments", "1");
		return c.ok("评价成功");
	}

	/**
	 * Order/AgainOrder: orderId (the order, or with isReturn "1" the original one), remark, companyId,
	 * Product {"productPrice":[{productId, amount, lt, lb, rt, rb, price, subTotal, webPlace}]},
	 * OrderNote [{contents, type 1 text / 2 image / 3 voice}], isReturn -> a new order of the same patient.
	 */
	private static JsonObject again(Call c, Store store) {
		JsonObject o = order(c, store, "billId");
		if (o == null && "1".equals(c.p("isReturn"))) {
			o = order(c, store, "originalOrderId");
		}
		if (o == null) {
			return c.fail("订单不存在");
		}
		JsonArray products;
		JsonArray notes;
		try {
			products = JsonParser.parseString(c.p("Product")).getAsJsonObject().getAsJsonArray("productPrice");
			notes = JsonParser.parseString(c.p("OrderNote")).getAsJsonArray();
		} catch (RuntimeException e) {
			return c.fail("参数错误");
		}
		JsonArray kept = new JsonArray();
		if (products != null) {
			for (JsonElement e : products) {
				if (e.isJsonObject() && !Store.str(e.getAsJsonObject(), "productId").isEmpty()) {
					kept.add(e);
				}
			}
		}
		if (kept.size() == 0) {
			return c.fail("请选择产品");
		}
		StringBuilder text = new StringBuilder();
		StringBuilder img = new StringBuilder();
		String sound = "";
		for (JsonElement e : notes) {
			JsonObject n = e.getAsJsonObject();
			String type = Store.str(n, "type");
			String contents = Store.str(n, "contents");
			if (type.equals("1")) {
				text.append(contents);
			} else if (type.equals("2")) {
				img.append(img.length() == 0 ? "" : ",").append(contents);
			} else if (type.equals("3")) {
				sound = contents;
			}
		}
		if (text.toString().trim().isEmpty() && c.p("remark").trim().isEmpty()) {
			return c.fail("请填写返工要求");
		}
		JsonObject n = o.deepCopy();
		n.addProperty("billId", store.nextId("orders", "billId", "B"));
		n.addProperty("originalOrderId", c.p("orderId"));
		n.addProperty("companyId", c.has("companyId") ? c.p("companyId") : Store.str(o, "companyId"));
		n.addProperty("returnState", "1");
		n.addProperty("stateApp", "0");
		n.addProperty("flowState", "0");
		n.addProperty("orderState", "0");
		n.addProperty("isComments", "0");
		n.addProperty("returnId", "");
		n.addProperty("createdTime", Handlers.now());
		n.addProperty("remark", c.p("remark"));
		n.addProperty("OrderNoteText", text.toString());
		n.addProperty("OrderNoteImg", img.toString());
		n.addProperty("OrderNoteSound", sound);
		n.add("products", kept);
		n.add("process", new JsonArray());
		OrderCalls.step(n, "返工下单", Store.str(o, "inputMan"), Handlers.now());
		store.list("orders").add(n);
		return c.ok("返工成功");
	}

	/** Order/AddLabel: LabelSub -> a label of the user's own. */
	private static JsonObject addLabel(Call c, Handlers h, Store store) {
		JsonObject u = c.user();
		String name = c.p("LabelSub").trim();
		if (u == null) {
			return c.fail("请先登录");
		}
		if (name.isEmpty()) {
			return c.fail("标签不能为空");
		}
		if (Store.find(h.visibleLabels(u), "LabelSub", name) != null) {
			return c.fail("该标签已存在");
		}
		JsonObject l = new JsonObject();
		l.addProperty("LabelId", store.nextId("labels", "LabelId", ""));
		l.addProperty("LabelSub", name);
		l.addProperty("UserId", Store.str(u, "uID"));
		store.list("labels").add(l);
		return c.ok("添加成功");
	}
}
