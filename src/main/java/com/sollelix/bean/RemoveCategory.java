/*
 * Turns a factory's product list reply into RemoveCategory records and carries the tooth chosen
 * for one of them. It has the same shape as FixCategory but also reads the counting unit and the
 * three capped-price fields, all kept as raw strings. The parser fills only the JSON fields;
 * direction and position start as null and 0 and are set later by the caller. A fresh list is
 * built on every call, so parsed items are never shared between calls.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排牙类 (removable) product of a factory (often=3). unit is the code of its counting unit;
 * firstPrice, topAmount and topPrice, when set, are the price of the first tooth, the most teeth
 * charged and the highest total.
 */
public class RemoveCategory implements Serializable {
	private String productId;
	private String productName;
	private String price;
	private String sellPrice;
	private String publicProduct;
	/**
	 * Stored as a code, not a label; this class has no mapping from the code to readable text.
	 */
	private String unit;
	/**
	 * These three are read with optString, so when the reply lacks them they hold empty strings,
	 * not null; a caller converting them to numbers has to treat empty as unset first.
	 */
	private String firstPrice;
	private String topAmount;
	private String topPrice;
	/**
	 * direction ("LT", "RT", "LB", "RB") and position (1-8, counted from the middle) mark one
	 * chosen tooth; they are set by the order screen, not read from JSON.
	 */
	private String direction;
	/**
	 * An int field, so it is 0 until set; 0 lies outside the 1-8 range and marks no tooth.
	 */
	private int position;

	/**
	 * Builds one product per element of "mes" in the reply to Order/GetFactoryProduct. A missing
	 * "mes" or bad JSON gives an empty list; a bad element ends parsing and keeps the earlier ones.
	 */
	public static List<RemoveCategory> getRemoveCategoryList(String result) {
		List<RemoveCategory> list = new ArrayList<RemoveCategory>();
		try {
			JSONObject json = new JSONObject(result);
			// Only "mes" is tried; unlike the Province parser there is no fallback to "message",
			// so a reply using that key gives an empty list.
			JSONArray array = json.optJSONArray("mes");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws for an element that is not an object; since the list is
					// filled in place, the catch returns the items read before it.
					JSONObject object = array.getJSONObject(i);
					RemoveCategory item = new RemoveCategory();
					item.setProductId(object.optString("productId"));
					item.setProductName(object.optString("productName"));
					item.setPrice(object.optString("price"));
					item.setSellPrice(object.optString("sellPrice"));
					item.setPublicProduct(object.optString("publicProduct"));
					item.setUnit(object.optString("unit"));
					item.setFirstPrice(object.optString("firstPrice"));
					item.setTopAmount(object.optString("topAmount"));
					item.setTopPrice(object.optString("topPrice"));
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

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getPublicProduct() {
		return publicProduct;
	}

	public void setPublicProduct(String publicProduct) {
		this.publicProduct = publicProduct;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFirstPrice() {
		return firstPrice;
	}

	public void setFirstPrice(String firstPrice) {
		this.firstPrice = firstPrice;
	}

	public String getTopAmount() {
		return topAmount;
	}

	public void setTopAmount(String topAmount) {
		this.topAmount = topAmount;
	}

	public String getTopPrice() {
		return topPrice;
	}

	public void setTopPrice(String topPrice) {
		this.topPrice = topPrice;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
