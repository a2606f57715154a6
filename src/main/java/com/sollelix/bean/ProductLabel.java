/*
 * Parses the product labels listed in the reply's "mes" array, keeping each label's id, text and
 * user id as plain strings.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductLabel implements Serializable {
	private String LabelId;
	private String LabelSub;
	private String UserId;

	/**
	 * The JSON keys start with a capital letter, as in "LabelId" and "LabelSub". A missing "mes"
	 * makes getJSONArray throw, which is caught and gives an empty list. A non-object entry stops
	 * the loop and keeps the labels before it.
	 */
	public static ArrayList<ProductLabel> getProductLabel(String result) {
		ArrayList<ProductLabel> productList = new ArrayList<ProductLabel>();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("mes");
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					ProductLabel label = new ProductLabel();
					JSONObject theObject = array.getJSONObject(i);
					label.setLabelId(theObject.optString("LabelId"));
					label.setLabelSub(theObject.optString("LabelSub"));
					label.setUserId(theObject.optString("UserId"));
					productList.add(label);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productList;
	}

	public String getLabelId() {
		return LabelId;
	}

	public void setLabelId(String labelId) {
		LabelId = labelId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getLabelSub() {
		return LabelSub;
	}

	public void setLabelSub(String labelSub) {
		LabelSub = labelSub;
	}
}
