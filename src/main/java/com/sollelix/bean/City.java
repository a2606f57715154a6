package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市 (the children of one province)
 */
public class City implements Serializable {
	private String areaId;
	private String areaName;

	/**
	 * Reads the area array of a reply: "mes" on the "/?" hosts, "message" on request.php. A
	 * missing array gives an empty list; a bad element ends parsing and keeps the earlier ones.
	 */
	public static ArrayList<City> getCityList(String result) {
		ArrayList<City> list = new ArrayList<City>();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.optJSONArray("mes");
			if (array == null) {
				array = json.optJSONArray("message");
			}
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					City item = new City();
					item.setAreaId(object.optString("areaId"));
					item.setAreaName(object.optString("areaName"));
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
