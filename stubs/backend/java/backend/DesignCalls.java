/*
 * Stand-in backend (test support, not part of the app): the calls of related factories and design orders.
 * The factory lists, products, colours, annexes, units, salesmen and labels the order form reads are answered
 * in Handlers; here: bind a factory by its number, the dentist's clinic, and create an order.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

final class DesignCalls {

	private DesignCalls() {
	}

	static void register(Handlers h, Store store) {
		h.on("User/RelationFactory", c -> relationFactory(c, store));
		h.on("Order/GetUserHospitalClinic", c -> userClinic(c, store));
		h.on("Order/CreateNewOrder", c -> createOrder(c, store));
	}

	/** User/RelationFactory: companyNO -> the factory with that number is bound to the user. */
	private static JsonObject relationFactory(Call c, Store store) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject f = store.find("factories", "companyNO", c.p("companyNO").trim());
		if (f == null) {
			return c.fail("加工厂编号不存在");
		}
		String id = Store.str(f, "companyId");
		if (isBound(u, id)) {
			return c.fail("您已关联该加工厂");
		}
		Store.list(u, "factories").add(id);
		return c.ok("关联成功");
	}

	/** Order/GetUserHospitalClinic: [{clientId, fullName, addr, phone}] of the user's clinic or hospital. */
	private static JsonObject userClinic(Call c, Store store) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject clinic = store.find("clinics", "clientId", Store.str(u, "clientId"));
		if (clinic == null) {
			return c.fail("请先完善资料，选择所在诊所或医院");
		}
		JsonObject o = new JsonObject();
		for (String k : new String[] {"clientId", "fullName", "addr", "phone"}) {
			o.addProperty(k, Store.str(clinic, k));
		}
		JsonArray out = new JsonArray();
		out.add(o);
		return c.ok(out);
	}

	/**
	 * Order/CreateNewOrder: companyId, barCode, suffererName, sex, age, toothColor, isTest, operationer,
	 * remark, accessory, isUrgent, OrderNoteImg/Text/Sound, Product =
	 * {"Fixed":[{productId, location, number, color}], "Activity":[{productId, amount, LT, LB, RT, RB}],
	 * "Tooth":[{productId, amount, lt, lb, rt, rb}]}. The order is kept with the keys of the seed orders;
	 * prices come from the factory's products (an activity product counts once per jaw it covers).
	 */
	private static JsonObject createOrder(Call c, Store store) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		String companyId = c.p("companyId");
		JsonObject factory = isBound(u, companyId) ? store.find("factories", "companyId", companyId) : null;
		if (factory == null) {
			return c.fail("请先选择加工厂");
		}
		if (c.p("suffererName").trim().isEmpty()) {
			return c.fail("请输入患者姓名");
		}
		if (OrderCalls.salesman(factory, c.p("operationer")) == null) {
			return c.fail("请选择业务员");
		}
		JsonObject product;
		try {
			product = JsonParser.parseString(c.p("Product")).getAsJsonObject();
		} catch (RuntimeException e) {
			return c.fail("产品信息有误");
		}
		JsonArray products = new JsonArray();
		// fixed teeth: one row per product and colour group, the tooth numbers gathered per quadrant
		Map<String, JsonObject> fixed = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : Store.array(product, "Fixed")) {
			JsonObject t = e.getAsJsonObject();
			String key = Store.str(t, "productId") + "#" + Store.str(t, "color");
			JsonObject row = fixed.get(key);
			if (row == null) {
				row = row(Store.str(t, "productId"), "1", "", "", "", "");
				fixed.put(key, row);
			}
			String q = Store.str(t, "location").toLowerCase(java.util.Locale.ROOT);
			if (!row.has(q)) {
				return c.fail("牙位有误");
			}
			row.addProperty(q, Store.str(row, q) + Store.str(t, "number"));
			row.addProperty("amount", String.valueOf(Integer.parseInt(Store.str(row, "amount")) + 1));
		}
		for (JsonObject row : fixed.values()) {
			products.add(row);
		}
		for (JsonElement e : Store.array(product, "Activity")) {
			JsonObject a = e.getAsJsonObject();
			JsonObject row = row(Store.str(a, "productId"), "2", Store.str(a, "LT"), Store.str(a, "LB"),
					Store.str(a, "RT"), Store.str(a, "RB"));
			int jaws = (Store.str(a, "LT") + Store.str(a, "RT")).isEmpty() ? 0 : 1;
			jaws += (Store.str(a, "LB") + Store.str(a, "RB")).isEmpty() ? 0 : 1;
			row.addProperty("amount", String.valueOf(jaws));
			products.add(row);
		}
		for (JsonElement e : Store.array(product, "Tooth")) {
			JsonObject t = e.getAsJsonObject();
			JsonObject row = row(Store.str(t, "productId"), "3", Store.str(t, "lt"), Store.str(t, "lb"),
					Store.str(t, "rt"), Store.str(t, "rb"));
			row.addProperty("amount", Store.str(t, "amount"));
			products.add(row);
		}
		if (products.size() == 0) {
			return c.fail("请至少选择一种产品");
		}
		BigDecimal total = BigDecimal.ZERO;
		for (JsonElement e : products) {
			JsonObject row = e.getAsJsonObject();
			JsonObject p = productOf(factory, Store.str(row, "productId"), Store.str(row, "webPlace"));
			if (p == null) {
				return c.fail("该加工厂没有此产品");
			}
			BigDecimal price = new BigDecimal(Store.str(p, "price"));
			BigDecimal sub = price.multiply(new BigDecimal(Store.str(row, "amount")));
			if (Store.str(row, "amount").equals("0")) {
				return c.fail("请选择牙位");
			}
			row.addProperty("price", price.stripTrailingZeros().toPlainString());
			row.addProperty("subTotal", sub.stripTrailingZeros().toPlainString());
			total = total.add(sub);
		}

		JsonObject o = new JsonObject();
		o.addProperty("billId", store.nextId("orders", "billId", "B"));
		o.addProperty("uID", Store.str(u, "uID"));
		o.addProperty("companyId", companyId);
		o.addProperty("suffererName", c.p("suffererName").trim());
		String sex = c.p("sex").trim();
		o.addProperty("sex", sex.equals("男") ? "1" : sex.equals("女") ? "2" : "");
		o.addProperty("age", c.p("age").trim());
		o.addProperty("number", "1");
		String barCode = c.p("barCode").trim();
		o.addProperty("glideNo", barCode.isEmpty() ? Store.str(o, "billId") : barCode);
		o.addProperty("inputMan", Store.str(u, "linkmanName"));
		o.addProperty("flowState", "0");
		o.addProperty("stateApp", "0");
		o.addProperty("returnState", "0");
		o.addProperty("orderState", "0");
		o.addProperty("createdTime", Handlers.now());
		o.addProperty("img", c.p("OrderNoteImg"));
		o.addProperty("factMoney", total.stripTrailingZeros().toPlainString());
		o.addProperty("isDefineTotal", "0");
		o.addProperty("isComments", "0");
		o.addProperty("returnId", "");
		o.addProperty("originalOrderId", "");
		o.addProperty("toothColor", c.p("toothColor"));
		o.addProperty("accessory", c.p("accessory"));
		o.addProperty("isTest", c.p("isTest").equals("1") ? "1" : "0");
		o.addProperty("isUrgent", c.p("isUrgent").equals("1") ? "1" : "0");
		o.addProperty("remark", c.p("remark"));
		o.addProperty("operationer", c.p("operationer"));
		o.addProperty("OrderNoteText", c.p("OrderNoteText"));
		o.addProperty("OrderNoteImg", c.p("OrderNoteImg"));
		o.addProperty("OrderNoteSound", c.p("OrderNoteSound"));
		o.add("products", products);
		OrderCalls.step(o, "下单", Store.str(u, "linkmanName"), Store.str(o, "createdTime"));
		store.list("orders").add(o);
		return c.ok("下单成功");
	}

	/** True if the factory is bound to the user (whose list of bound ids, "factories", is created when absent). */
	private static boolean isBound(JsonObject u, String companyId) {
		for (JsonElement e : Store.list(u, "factories")) {
			if (e.getAsString().equals(companyId)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject productOf(JsonObject factory, String productId, String often) {
		for (JsonElement e : Store.array(factory, "products")) {
			JsonObject p = e.getAsJsonObject();
			if (Store.str(p, "productId").equals(productId) && Store.str(p, "often").equals(often)) {
				return p;
			}
		}
		return null;
	}

	/** A product row as the seed orders hold it (amount 0, price and subTotal set later). */
	private static JsonObject row(String productId, String webPlace, String lt, String lb, String rt, String rb) {
		JsonObject r = new JsonObject();
		r.addProperty("productId", productId);
		r.addProperty("amount", "0");
		r.addProperty("price", "");
		r.addProperty("subTotal", "");
		r.addProperty("webPlace", webPlace);
		r.addProperty("lt", lt);
		r.addProperty("lb", lb);
		r.addProperty("rt", rt);
		r.addProperty("rb", rb);
		return r;
	}
}
