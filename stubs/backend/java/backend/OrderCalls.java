/*
 * Stand-in backend (test support, not part of the app): the calls of order lists, detail, progress, cancel, rework, return, checkout.
 * Orders are the entries of "orders" (billId, uID, companyId, stateApp "0".."5", returnState, createdTime,
 * products [{productId, amount, price, subTotal, ...}], process [{ProcessName, OperatorName, OperatorTime}]).
 * A cancel marks the order canceled "1" (no list shows it again); a return to the factory makes it
 * stateApp "4" (the "ReturnGoods" tab); a rework request makes it returnState "1", stateApp "1"; a
 * settlement makes it stateApp "3". Each change is also a step of its production timeline.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class OrderCalls {

	private OrderCalls() {
	}

	static void register(Handlers h, Store store) {
		h.on("Order/GetOrderList", c -> list(c, store));
		h.on("Order/GetUserOrderList", c -> userList(c, store));
		h.on("Order/GetOrderDetail", c -> detail(c, store));
		h.on("Order/GetOrderProcess", c -> process(c, store));
		h.on("Order/CancelOrder", c -> cancel(c, store));
		h.on("Order/ReturnFactory", c -> returnFactory(c, store));
		h.on("Order/ApplyRework", c -> rework(c, store));
		h.on("Order/SendPayVerificationCode", c -> sendPayCode(c, store));
		h.on("Order/PayOrderList", c -> pay(c, store));
	}

	/** The stateApp values a tab ("All", "Go", "Checkout", "Complete", "ReturnGoods") shows; null: all. */
	static List<String> states(String tab) {
		switch (tab) {
		case "Go":
			return Arrays.asList("0", "1");
		case "Checkout":
			return Arrays.asList("2");
		case "Complete":
			return Arrays.asList("3");
		case "ReturnGoods":
			return Arrays.asList("4", "5");
		default:
			return null;
		}
	}

	/** The user's (not cancelled) order whose billId, else returnId, is id; null if none. */
	static JsonObject order(Store store, JsonObject user, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		JsonObject o = store.findOwned(user, "orders", "billId", id);
		if (o == null) {
			o = store.findOwned(user, "orders", "returnId", id);
		}
		return o == null || "1".equals(Store.str(o, "canceled")) ? null : o;
	}

	/** Adds a step to the order's production timeline ("process", created when absent). */
	static void step(JsonObject o, String name, String operator, String time) {
		JsonObject s = new JsonObject();
		s.addProperty("ProcessName", name);
		s.addProperty("OperatorName", operator);
		s.addProperty("OperatorTime", time);
		Store.list(o, "process").add(s);
	}

	/** Order/GetOrderList: companyId, startTime, endTime (yyyy-MM-dd), stateApp (tab), page, keyWords. */
	private static JsonObject list(Call c, Store store) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		List<String> states = states(c.p("stateApp"));
		String start = c.p("startTime").trim();
		String end = c.p("endTime").trim();
		String key = c.p("keyWords").trim().toLowerCase(Locale.ROOT);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : store.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			String day = Store.str(o, "createdTime");
			day = day.length() >= 10 ? day.substring(0, 10) : day;
			if (!Store.str(o, "uID").equals(Store.str(u, "uID")) || "1".equals(Store.str(o, "canceled"))
					|| (states != null && !states.contains(Store.str(o, "stateApp")))
					|| (c.has("companyId") && !c.p("companyId").equals(Store.str(o, "companyId")))
					|| (!start.isEmpty() && day.compareTo(start) < 0) || (!end.isEmpty() && day.compareTo(end) > 0)
					|| (!key.isEmpty() && !text(store, o).toLowerCase(Locale.ROOT).contains(key))) {
				continue;
			}
			found.add(o);
		}
		found.sort((a, b) -> Store.str(b, "createdTime").compareTo(Store.str(a, "createdTime")));
		if (found.isEmpty()) {
			return c.fail(key.isEmpty() ? "暂无订单" : "没有找到相关订单");
		}
		JsonArray out = new JsonArray();
		for (JsonObject o : c.page(found)) {
			JsonObject row = new JsonObject();
			JsonObject info = new JsonObject();
			for (String k : new String[] {"companyId", "suffererName", "number", "billId", "glideNo", "inputMan",
					"flowState", "stateApp", "returnState", "createdTime", "img", "returnId", "originalOrderId",
					"factMoney", "isDefineTotal", "orderState", "isComments", "age", "sex"}) {
				info.addProperty(k, Store.str(o, k));
			}
			row.add("OrderInfo", info);
			row.add("0", productInfo(store, o));
			out.add(row);
		}
		return c.ok(out);
	}

	/**
	 * Order/GetUserOrderList, the other version's order lists (on request.php): as GetOrderList, its tabs
	 * ("payment", "comment", ...) listing all orders, the rows under "mes" where Order reads them.
	 */
	private static JsonObject userList(Call c, Store store) {
		JsonObject r = list(c, store);
		return "1".equals(Store.str(r, "state")) ? Call.reply("1", "mes", r.get(c.key)) : r;
	}

	/** What a keyword may match: patient, numbers, factory and product names. */
	private static String text(Store store, JsonObject o) {
		StringBuilder sb = new StringBuilder();
		sb.append(Store.str(o, "suffererName")).append(' ').append(Store.str(o, "glideNo")).append(' ')
				.append(Store.str(o, "billId")).append(' ')
				.append(Store.str(store.find("factories", "companyId", Store.str(o, "companyId")), "fullName"));
		for (JsonElement p : products(store, o)) {
			sb.append(' ').append(Store.str(p.getAsJsonObject(), "ProductName"));
		}
		return sb.toString();
	}

	/** {OrderCompany, OrderProductList} of the order. */
	private static JsonObject productInfo(Store store, JsonObject o) {
		JsonObject out = new JsonObject();
		out.add("OrderCompany", company(store, o));
		out.add("OrderProductList", products(store, o));
		return out;
	}

	private static JsonObject company(Store store, JsonObject o) {
		JsonObject f = store.find("factories", "companyId", Store.str(o, "companyId"));
		JsonObject out = new JsonObject();
		out.addProperty("fullName", Store.str(f, "fullName"));
		out.addProperty("phone1", Store.str(f, "phone1"));
		out.addProperty("companyId", Store.str(o, "companyId"));
		out.addProperty("servicePhone", Store.str(f, "servicePhone"));
		return out;
	}

	/** The order's products as OrderProductList rows (ProductName from the factory's products). */
	private static JsonArray products(Store store, JsonObject o) {
		JsonArray out = new JsonArray();
		JsonObject f = store.find("factories", "companyId", Store.str(o, "companyId"));
		JsonArray factoryProducts = Store.array(f, "products");
		int i = 0;
		for (JsonElement e : Store.array(o, "products")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("tableId", Store.str(o, "billId") + "-" + (++i));
			row.addProperty("priceId", Store.str(p, "productId"));
			row.addProperty("formId", Store.str(o, "billId"));
			row.addProperty("formType", "Order");
			for (String k : new String[] {"productId", "price", "amount", "subTotal", "webPlace", "lb", "lt", "rb",
					"rt"}) {
				row.addProperty(k, Store.str(p, k));
			}
			row.addProperty("isReturn", Store.str(o, "returnState"));
			row.addProperty("returnSubTotal", "0");
			row.addProperty("createdUser", Store.str(o, "inputMan"));
			row.addProperty("createdTime", Store.str(o, "createdTime"));
			row.addProperty("updatedUser", "");
			row.addProperty("updatedTime", "");
			row.addProperty("companyId", Store.str(o, "companyId"));
			row.addProperty("ProductName",
					Store.str(Store.find(factoryProducts, "productId", Store.str(p, "productId")), "productName"));
			out.add(row);
		}
		return out;
	}

	/**
	 * Order/GetOrderDetail: type (NormalOrder/ReturnOrder), orderId; the detail under "mes" on every host,
	 * where Order.getOrderListDetail reads it (the other version's adapters ask request.php).
	 */
	private static JsonObject detail(Call c, Store store) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject o = order(store, u, c.p("orderId"));
		if (o == null) {
			return c.fail("订单不存在");
		}
		JsonObject info = new JsonObject();
		for (String k : new String[] {"suffererName", "billId", "glideNo", "inputMan", "flowState", "returnState",
				"createdTime", "stateApp", "companyId", "returnId", "originalOrderId", "factMoney", "isDefineTotal",
				"orderState", "isComments", "age", "sex"}) {
			info.addProperty(k, Store.str(o, k));
		}
		info.addProperty("Img", Store.str(o, "img"));
		JsonObject clinic = store.find("clinics", "clientId", Store.str(u, "clientId"));
		JsonObject receiving = new JsonObject();
		receiving.addProperty("mobilePhone", Store.str(u, "mobilePhone"));
		receiving.addProperty("linkmanName", Store.str(u, "linkmanName"));
		receiving.addProperty("Address", Store.str(clinic, "addr"));
		JsonObject mes = new JsonObject();
		mes.add("OrderInfo", info);
		mes.add("ReceivingInfo", receiving);
		mes.add("OrderProductInfo", productInfo(store, o));
		return Call.reply("1", "mes", mes);
	}

	/** Order/GetOrderProcess: orderId -> [{ProcessName, OperatorName, OperatorTime}], oldest first. */
	private static JsonObject process(Call c, Store store) {
		JsonObject o = order(store, c.user(), c.p("orderId"));
		if (o == null) {
			return c.fail("订单不存在");
		}
		return c.ok(Store.array(o, "process"));
	}

	/** Order/CancelOrder: orderId, reason; only an order not yet confirmed (stateApp "0"). */
	private static JsonObject cancel(Call c, Store store) {
		JsonObject o = order(store, c.user(), c.p("orderId"));
		if (o == null) {
			return c.fail("订单不存在");
		}
		if (!"0".equals(Store.str(o, "stateApp"))) {
			return c.fail("加工厂已确认生产，不能取消");
		}
		if (c.p("reason").trim().isEmpty()) {
			return c.fail("请至少选择一条原因！");
		}
		o.addProperty("canceled", "1");
		o.addProperty("cancelReason", c.p("reason"));
		o.addProperty("cancelTime", Handlers.now());
		step(o, "取消订单", Store.str(c.user(), "linkmanName"), Handlers.now());
		return c.ok("订单已取消");
	}

	/** Order/ReturnFactory: orderId, reason; a checkout or finished order goes back ("ReturnGoods", "4"). */
	private static JsonObject returnFactory(Call c, Store store) {
		JsonObject o = order(store, c.user(), c.p("orderId"));
		if (o == null) {
			return c.fail("订单不存在");
		}
		String state = Store.str(o, "stateApp");
		if (!state.equals("2") && !state.equals("3")) {
			return c.fail("该订单当前不能返厂");
		}
		if (c.p("reason").trim().isEmpty()) {
			return c.fail("请至少选择一条原因！");
		}
		o.addProperty("stateApp", "4");
		o.addProperty("returnReason", c.p("reason"));
		o.addProperty("returnTime", Handlers.now());
		step(o, "申请返厂", Store.str(c.user(), "linkmanName"), Handlers.now());
		return c.ok("返厂申请已提交");
	}

	/** Order/ApplyRework: orderId, OrderNoteText, OrderNoteImg, OrderNoteSound; a checkout or finished order. */
	private static JsonObject rework(Call c, Store store) {
		JsonObject o = order(store, c.user(), c.p("orderId"));
		if (o == null) {
			return c.fail("订单不存在");
		}
		String state = Store.str(o, "stateApp");
		if (!state.equals("2") && !state.equals("3")) {
			return c.fail("该订单当前不能返工");
		}
		if (c.p("OrderNoteText").trim().isEmpty()) {
			return c.fail("请输入返工原因！");
		}
		if (c.p("OrderNoteImg").trim().isEmpty()) {
			return c.fail("请上传图片！");
		}
		JsonObject r = new JsonObject();
		r.addProperty("OrderNoteText", c.p("OrderNoteText"));
		r.addProperty("OrderNoteImg", c.p("OrderNoteImg"));
		r.addProperty("OrderNoteSound", c.p("OrderNoteSound"));
		r.addProperty("createdTime", Handlers.now());
		Store.list(o, "reworks").add(r);
		o.addProperty("stateApp", "1");
		o.addProperty("returnState", "1");
		step(o, "申请返工", Store.str(c.user(), "linkmanName"), Handlers.now());
		return c.ok("返工申请已提交");
	}

	/** The factory's salesman with this employeeId (null: its first one); null if none or no factory. */
	static JsonObject salesman(JsonObject factory, String employeeId) {
		JsonArray men = Store.array(factory, "salesmen");
		if (employeeId == null) {
			return men.size() == 0 ? null : men.get(0).getAsJsonObject();
		}
		return Store.find(men, "employeeId", employeeId);
	}

	/** Order/SendPayVerificationCode: companyId; a random code to the factory's (first) salesman's phone. */
	private static JsonObject sendPayCode(Call c, Store store) {
		if (c.user() == null) {
			return c.fail("请先登录");
		}
		JsonObject s = salesman(store.find("factories", "companyId", c.p("companyId")), null);
		if (s == null) {
			return c.fail("该加工厂暂无业务员");
		}
		store.newCode(Store.str(s, "mobilePhone"), "PayOrder");
		return c.ok("验证码已发送至业务员手机");
	}

	/** Order/PayOrderList: companyId, operationer (employeeId), VerificationCode, billId (JSON array). */
	private static JsonObject pay(Call c, Store store) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject s = salesman(store.find("factories", "companyId", c.p("companyId")), c.p("operationer"));
		if (s == null) {
			return c.fail("请选择结账业务员");
		}
		JsonArray ids = c.jsonArray("billId");
		if (ids == null) {
			return c.fail("请选择要结账的订单");
		}
		List<JsonObject> orders = new ArrayList<JsonObject>();
		for (JsonElement id : ids) {
			JsonObject o = order(store, u, id.getAsString());
			if (o == null || !"2".equals(Store.str(o, "stateApp"))
					|| !c.p("companyId").equals(Store.str(o, "companyId"))) {
				return c.fail("订单" + id.getAsString() + "不能结账");
			}
			orders.add(o);
		}
		if (orders.isEmpty()) {
			return c.fail("请选择要结账的订单");
		}
		if (!store.useCode(Store.str(s, "mobilePhone"), "PayOrder", c.p("VerificationCode"))) {
			return c.fail("验证码错误");
		}
		for (JsonObject o : orders) {
			o.addProperty("stateApp", "3");
			o.addProperty("flowState", "5");
			o.addProperty("payOperationer", Store.str(s, "employeeId"));
			o.addProperty("payTime", Handlers.now());
			step(o, "结账", Store.str(s, "employeeName"), Handlers.now());
		}
		return c.ok("结账成功");
	}
}
