/*
 * Turns a factory's salesman list reply into SalesMan records with id, name and mobile phone. The
 * static parser builds a new list on every call and swallows JSON errors, so when the failure is a
 * JSONException the caller still gets a list, possibly empty.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员: a salesman of a factory. He is named on a new order and receives the settlement code.
 */
public class SalesMan implements Serializable {
	private String employeeId;
	private String employeeName;
	private String mobilePhone;

	/**
	 * Builds one SalesMan per element of "mes". A missing "mes" or bad JSON gives an empty list.
	 */
	public static ArrayList<SalesMan> getSalesManlist(String result) {
		ArrayList<SalesMan> list = new ArrayList<SalesMan>();
		try {
			JSONObject json = new JSONObject(result);
			// optJSONArray gives null for a missing or non-array "mes", and the loop is then
			// skipped, leaving the list empty.
			JSONArray array = json.optJSONArray("mes");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws for an element that is not an object; because the list
					// is filled in place, the catch returns the men read before it.
					JSONObject object = array.getJSONObject(i);
					SalesMan salesMan = new SalesMan();
					salesMan.setEmployeeId(object.optString("employeeId"));
					salesMan.setEmployeeName(object.optString("employeeName"));
					salesMan.setMobilePhone(object.optString("mobilePhone"));
					list.add(salesMan);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
