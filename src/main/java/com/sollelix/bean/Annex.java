/*
 * Turns a JSON reply into a list of Annex items, each holding the "dataItem" text of one entry in
 * the reply's "mes" array.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Annex implements Serializable {
	private String dataItem;

	/**
	 * Returns an empty list for a null or empty reply. It also returns an empty list when "mes" is
	 * missing or is not an array, since getJSONArray then throws and the exception is caught. A
	 * missing "dataItem" key gives an empty string through optString.
	 */
	public static List<Annex> getAnnex(String result) {
		List<Annex> annexList = new ArrayList<Annex>();
		if (result != null && !result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				JSONArray array = json.getJSONArray("mes");
				if (array != null && !array.equals("")
						&& !array.equals("null") && !array.equals("0") ) {

					final int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject object = array.getJSONObject(i);
						Annex annex = new Annex();
						annex.setDataItem(object.optString("dataItem"));
						annexList.add(annex);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return annexList;
	}

	public String getDataItem() {
		return dataItem;
	}

	public void setDataItem(String dataItem) {
		this.dataItem = dataItem;
	}
}
