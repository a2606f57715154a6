/*
 * Turns a factory's product list reply into EventCategory records that hold id, name and price as
 * the strings the server sent. The static parser builds a fresh list on every call and is the only
 * place these fields are read from JSON.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动类产品 of a factory (often=2): charged per jaw, not per tooth.
 */
public class EventCategory implements Serializable {
	private String productId;
	private String productName;
	private String price;

	/**
	 * Builds one product per element of "mes" in the reply to Order/GetFactoryProduct. A missing
	 * "mes" or bad JSON gives an empty list; a bad element ends parsing and keeps the earlier ones.
	 */
	public static List<EventCategory> getEventCategory(String result) {
		List<EventCategory> list = new ArrayList<EventCategory>();
		try {
			// The text is parsed as a whole first, so a reply that is not a JSON object fails
			// before any element is read.
			JSONObject json = new JSONObject(result);
			JSONArray array = json.optJSONArray("mes");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws when an element is not an object, unlike the opt calls
					// below; that throw is what ends the loop early.
					JSONObject object = array.getJSONObject(i);
					EventCategory item = new EventCategory();
					item.setProductId(object.optString("productId"));
					item.setProductName(object.optString("productName"));
					// price stays a string; no number is parsed here, so a malformed price shows
					// up only where a caller converts it.
					item.setPrice(object.optString("price"));
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
