/*
 * Turns JSON replies about products into Orthodontic objects, either a list from a "message" array
 * or a single item from a "message" object. Both parsers convert the "isColor" flag to a boolean
 * and copy the other fields as strings; the single-item parser copies fewer fields. The rest are
 * accessors.
 */
package com.sollelix.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orthodontic {
	private String productId;
	private String productName;
	private String unit;
	private String sellPrice;
	private String remark;
	private String isFinishedProduct;
	private String companyId;
	/**
	 * Derived from "isColor": true only for the exact string "1".
	 */
	private boolean hasColor;
	private String price;
	private String publicProduct;

	public static ArrayList<Orthodontic> getOrthodonticList(
			String orthodonticList) {
		ArrayList<Orthodontic> mOrthodonticList = new ArrayList<Orthodontic>();
		try {
			JSONObject object = new JSONObject(orthodonticList);
			// optJSONArray returns null instead of throwing when "message" is missing or not an
			// array, so the null check turns that case into an empty list.
			JSONArray array = object.optJSONArray("message");
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Orthodontic orthodontic = new Orthodontic();
					orthodontic.setProductId(obj.optString("productId"));
					orthodontic.setProductName(obj.optString("productName"));
					orthodontic.setUnit(obj.optString("unit"));
					orthodontic.setSellPrice(obj.optString("sellPrice"));
					orthodontic.setRemark(obj.optString("remark"));
					orthodontic.setIsFinishedProduct(obj
							.optString("isFinishedProduct"));
					orthodontic.setCompanyId(obj.optString("companyId"));
					orthodontic.setPrice(obj.optString("price"));
					// Any other value, including a missing key read as "", gives false.
					if (obj.optString("isColor").equals("1")) {
						orthodontic.setHasColor(true);
					} else {
						orthodontic.setHasColor(false);
					}
					orthodontic.setPublicProduct(obj
							.optString("publicProduct"));
					mOrthodonticList.add(orthodontic);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mOrthodonticList;
	}

	/**
	 * Returns null when the text is not JSON or "message" is missing or not an object, because
	 * getJSONObject throws before the object is created. unit, remark and isFinishedProduct are
	 * not copied and stay null. Example: {"message":{"productId":"5","isColor":"0"}} gives
	 * productId "5", hasColor false, and "" for the other copied fields.
	 */
	public static Orthodontic getOrthodontic(String orthodontic) {
		Orthodontic mOrthodontic = null;
		try {
			JSONObject object = new JSONObject(orthodontic);
			JSONObject obj = object.getJSONObject("message");
			if (obj != null) {
				mOrthodontic = new Orthodontic();
				mOrthodontic.setProductId(obj.optString("productId"));
				mOrthodontic.setProductName(obj.optString("productName"));
				mOrthodontic.setPrice(obj.optString("price"));
				mOrthodontic.setSellPrice(obj.optString("sellPrice"));
				mOrthodontic.setCompanyId(obj.optString("companyId"));
				mOrthodontic.setPublicProduct(obj.optString("publicProduct"));
				if (obj.optString("isColor").equals("1")) {
					mOrthodontic.setHasColor(true);
				} else {
					mOrthodontic.setHasColor(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mOrthodontic;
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

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsFinishedProduct() {
		return isFinishedProduct;
	}

	public void setIsFinishedProduct(String isFinishedProduct) {
		this.isFinishedProduct = isFinishedProduct;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPublicProduct() {
		return publicProduct;
	}

	public void setPublicProduct(String publicProduct) {
		this.publicProduct = publicProduct;
	}

	public boolean isHasColor() {
		return hasColor;
	}

	public void setHasColor(boolean hasColor) {
		this.hasColor = hasColor;
	}
}
