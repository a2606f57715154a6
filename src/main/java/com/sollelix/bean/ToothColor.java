/*
 * Parses the tooth color entries in the reply's "mes" array into objects holding each entry's
 * dataItem and dataCode strings.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToothColor implements Serializable {
	private String dataItem;
	private String dataCode;

	/**
	 * A null or empty reply returns an empty list without parsing. A missing or non-array "mes"
	 * throws inside the try and also yields an empty list. Missing keys become empty strings
	 * through optString.
	 */
	public static List<ToothColor> getToothColor(String result) {
		List<ToothColor> colorList = new ArrayList<ToothColor>();
		if (result != null && !result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				JSONArray array = json.getJSONArray("mes");
				if (array != null && !array.equals("")
						&& !array.equals("null") && !array.equals("0") ) {
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						ToothColor toColor = new ToothColor();
						JSONObject object = array.getJSONObject(i);
						toColor.setDataItem(object.optString("dataItem"));
						toColor.setDataCode(object.optString("dataCode"));
						colorList.add(toColor);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return colorList;
	}

	public String getDataItem() {
		return dataItem;
	}

	public void setDataItem(String dataItem) {
		this.dataItem = dataItem;
	}

	public String getDataCode() {
		return dataCode;
	}

	public void setDataCode(String dataCode) {
		this.dataCode = dataCode;
	}
}
