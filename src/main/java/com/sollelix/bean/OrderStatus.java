/*
 * Parses an order's progress log. Each entry of the reply's "mes" array becomes one step with its
 * process name, operator and time. The placeholder "未知" is used where a value reads as the text
 * "null".
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 订单状态列表明细 */

public class OrderStatus implements Serializable {
	private String processName;
	private String operatorTime;
	private String operatorName;

	/**
	 * A missing "mes" array gives an empty list. Each value is first read with optString; when
	 * that yields "null" the placeholder is stored, otherwise the value is read again with
	 * getString. For a missing key optString returns an empty string, so getString then throws.
	 * The exception is caught, and the list holds only the steps before that entry.
	 */
	public static ArrayList<OrderStatus> getOrderStatusList(String result) {
		ArrayList<OrderStatus> orderList = new ArrayList<OrderStatus>();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("mes");
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				final int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject theObject = array.getJSONObject(i);
					OrderStatus order = new OrderStatus();
					order.setOperatorName(theObject.optString("OperatorName")
							.equals("null") ? "未知" : theObject
							.getString("OperatorName"));
					order.setOperatorTime(theObject.optString("OperatorTime")
							.equals("null") ? "未知" : theObject
							.getString("OperatorTime"));
					order.setProcessName(theObject.optString("ProcessName")
							.equals("null") ? "未知" : theObject
							.getString("ProcessName"));
					orderList.add(order);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderList;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getOperatorTime() {
		return operatorTime;
	}

	public void setOperatorTime(String operatorTime) {
		this.operatorTime = operatorTime;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
}
