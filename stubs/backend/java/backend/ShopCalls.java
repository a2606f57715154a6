/*
 * Stand-in backend (test support, not part of the app): the calls of lab enterprises, mall, payment.
 * - getMechanicList.do (GET cityId, page): the lab enterprises (the factories) of a city ("" = all),
 *   10 a page, as Factory.getFactory reads them (with logo, likeCount and the "activity" list).
 * - Order/GetPayId (billId: JSON array): a pay id for the user's orders awaiting settlement (stateApp
 *   "2"); kept in the list "payments".
 * - Order/ConfirmProduct (billId: JSON array): confirm receipt after payment: orders that have a pay id
 *   become settled (stateApp/orderState "3").
 * The payment itself is the app's billing stand-in (PayMent/WXPay), never this process.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ShopCalls {

	private ShopCalls() {
	}

	static void register(Handlers h, Store store) {
		h.path("getMechanicList.do", c -> enterprises(c, store));
		h.on("Order/GetPayId", c -> payId(c, store));
		h.on("Order/ConfirmProduct", c -> confirmProduct(c, store));
	}

	/** getMechanicList.do: cityId ("" all), page (from 1). */
	private static JsonObject enterprises(Call c, Store store) {
		String cityId = c.p("cityId").trim();
		JsonArray all = cityId.isEmpty() ? store.list("factories") : store.filter("factories", "cityId", cityId);
		JsonArray out = new JsonArray();
		for (JsonElement f : c.page(all.asList())) {
			out.add(Handlers.factoryRow(f.getAsJsonObject()));
		}
		return c.ok(out);
	}

	/** The user's orders named by the billId field (a JSON array); null (after setting err) if any is wrong. */
	private static List<JsonObject> orders(Call c, Store store, String[] err) {
		JsonObject u = c.user();
		if (u == null) {
			err[0] = "请先登录";
			return null;
		}
		JsonArray ids = c.jsonArray("billId");
		if (ids == null || ids.size() == 0) {
			err[0] = "请选择订单";
			return null;
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement id : ids) {
			JsonObject o = store.findOwned(u, "orders", "billId", id.isJsonNull() ? null : id.getAsString());
			if (o == null) {
				err[0] = "订单不存在";
				return null;
			}
			list.add(o);
		}
		return list;
	}

	/** Order/GetPayId: billId -> message = the pay id. */
	private static JsonObject payId(Call c, Store store) {
		String[] err = new String[1];
		List<JsonObject> orders = orders(c, store, err);
		if (orders == null) {
			return c.fail(err[0]);
		}
		double amount = 0;
		JsonArray billIds = new JsonArray();
		for (JsonObject o : orders) {
			if (!Store.str(o, "stateApp").equals("2")) {
				return c.fail("订单" + Store.str(o, "glideNo") + "不是待结算订单");
			}
			billIds.add(Store.str(o, "billId"));
			try {
				amount += Double.parseDouble(Store.str(o, "factMoney"));
			} catch (NumberFormatException ignored) {
				// no amount
			}
		}
		JsonObject pay = new JsonObject();
		pay.addProperty("payId", store.nextId("payments", "payId", "PAY"));
		pay.addProperty("uID", Store.str(orders.get(0), "uID"));
		pay.add("billIds", billIds);
		pay.addProperty("amount", String.valueOf(amount));
		pay.addProperty("createdTime", Handlers.now());
		store.list("payments").add(pay);
		return c.ok(Store.str(pay, "payId"));
	}

	/** Order/ConfirmProduct: billId -> the orders are settled. */
	private static JsonObject confirmProduct(Call c, Store store) {
		String[] err = new String[1];
		List<JsonObject> orders = orders(c, store, err);
		if (orders == null) {
			return c.fail(err[0]);
		}
		for (JsonObject o : orders) {
			if (!hasPayId(store, Store.str(o, "billId"))) {
				return c.fail("订单" + Store.str(o, "glideNo") + "尚未支付");
			}
		}
		for (JsonObject o : orders) {
			o.addProperty("stateApp", "3");
			o.addProperty("orderState", "3");
		}
		return c.ok("确认收货成功");
	}

	private static boolean hasPayId(Store store, String billId) {
		for (JsonElement e : store.list("payments")) {
			for (JsonElement id : e.getAsJsonObject().getAsJsonArray("billIds")) {
				if (id.getAsString().equals(billId)) {
					return true;
				}
			}
		}
		return false;
	}
}
