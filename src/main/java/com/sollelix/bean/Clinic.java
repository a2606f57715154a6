/*
 * Holds one clinic's id, name, address, and province, city and area names, and parses server
 * replies into it. getClientInfo reads the single ClientInfo object of the login reply, while
 * getClinicList reads every element of a search reply's mes array. Both fill the fields through
 * setClinicFields, so the JSON key names are kept in one place. Being Serializable lets a Clinic
 * be put into an Intent or a Bundle.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A clinic or hospital: the one the user belongs to (from the login reply) or one row of a clinic
 * search.
 */
public class Clinic implements Serializable {
	private String clientId; // 诊所ID
	private String fullName; // 诊所名称
	private String addr; // 地址
	private String province; // 省份
	private String cityName; // 城市
	private String areaName; // 区县

	/**
	 * Reads the "ClientInfo" block of the login reply
	 * {"state":"1","mes":{"UserInfo":{...},"ClientInfo":{...}}}. Null or empty input returns null.
	 * A JSON null value reads as the text "null", which callers test for.
	 */
	public static Clinic getClientInfo(String result) {
		Clinic clinic = null;
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The Clinic is created before the nested lookups, so a reply without mes or
				// ClientInfo returns a Clinic with all fields null. A reply that is not JSON at
				// all returns null.
				clinic = new Clinic();
				JSONObject object = jsonObject.getJSONObject("mes")
						.getJSONObject("ClientInfo");
				setClinicFields(clinic, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return clinic;
	}

	/**
	 * Builds one Clinic per element of the "mes" array of a clinic search reply. A missing "mes"
	 * gives an empty list; a bad element ends parsing and keeps the clinics read before it.
	 */
	public static ArrayList<Clinic> getClinicList(String result) {
		ArrayList<Clinic> clinicList = new ArrayList<Clinic>();
		try {
			// An empty or malformed result makes JSONObject throw; the exception is caught, and an
			// empty list is returned.
			JSONObject json = new JSONObject(result);
			JSONArray array = json.optJSONArray("mes");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					Clinic clinic = new Clinic();
					setClinicFields(clinic, array.getJSONObject(i));
					clinicList.add(clinic);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clinicList;
	}

	/**
	 * The key names differ in case: clientId, fullName and addr start lower-case, while Province,
	 * CityName and AreaName start upper-case. optString returns an empty string for a missing key.
	 */
	private static void setClinicFields(Clinic clinic, JSONObject object) {
		clinic.setClientId(object.optString("clientId"));
		clinic.setFullName(object.optString("fullName"));
		clinic.setAddr(object.optString("addr"));
		clinic.setProvince(object.optString("Province"));
		clinic.setCityName(object.optString("CityName"));
		clinic.setAreaName(object.optString("AreaName"));
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
