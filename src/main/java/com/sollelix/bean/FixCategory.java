/*
 * Turns a factory's product list reply into FixCategory records, and also carries the tooth a user
 * picked for one of them. The JSON fields are filled only by the static parser, while direction
 * and position stay null and 0 until a caller sets them, so a freshly parsed item marks no tooth.
 * Two groups of fields thus have separate owners: the parser and whoever handles the order.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固定类产品 of a factory (often=1).
 */
public class FixCategory implements Serializable {
	private String productId;
	private String productName;
	private String price;
	/**
	 * sellPrice, publicProduct and isColor are kept as the raw strings of the reply; no number or
	 * flag conversion happens in this class.
	 */
	private String sellPrice;
	private String publicProduct;
	private String isColor;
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
	public static List<FixCategory> getFixccategoryListJson(String result) {
		List<FixCategory> list = new ArrayList<FixCategory>();
		try {
			JSONObject json = new JSONObject(result);
			// Only "mes" is tried; unlike the Province parser there is no fallback to "message",
			// so a reply using that key gives an empty list.
			JSONArray array = json.optJSONArray("mes");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws for an element that is not an object, and the catch
					// then returns the items read so far.
					JSONObject object = array.getJSONObject(i);
					FixCategory item = new FixCategory();
					item.setProductId(object.optString("productId"));
					item.setProductName(object.optString("productName"));
					item.setPrice(object.optString("price"));
					item.setSellPrice(object.optString("sellPrice"));
					item.setPublicProduct(object.optString("publicProduct"));
					// Every field is read with optString, so an absent key gives an empty string
					// and never aborts the item.
					item.setIsColor(object.optString("isColor"));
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

	public String getIsColor() {
		return isColor;
	}

	public void setIsColor(String isColor) {
		this.isColor = isColor;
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
