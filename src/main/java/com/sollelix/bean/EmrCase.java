/*
 * Maps the "message" array of a JSON reply to EmrCase records describing a patient's case entries.
 * getCaseList copies each scalar field with optString. clientId and emrType are not read from the
 * reply and are only set through their setters. The other methods are plain accessors.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmrCase implements Serializable {
	private String patientConditionId;
	private String patientId;
	private String name;
	private String userId;
	private String recordId;
	private String typeId;
	/**
	 * Never read from JSON by getCaseList; null until setClientId is called.
	 */
	private String clientId;
	private String createdTime;
	private String positionTopLeft;
	private String positionTopRight;
	private String positionBottomLeft;
	private String positionBottomRight;
	private String advice;

	/**
	 * Attached separately after parsing; getCaseList leaves it null.
	 */
	private EmrType emrType;

	/**
	 * A missing or non-array "message" yields an empty list, since the exception comes before any
	 * entry is added. Absent keys become empty strings, so the fields filled here are not null.
	 * Example: [{"name":"A"},{"name":"B"}] under "message" gives two cases named A and B, with the
	 * other parsed fields "".
	 */
	public static ArrayList<EmrCase> getCaseList(String caseList) {
		ArrayList<EmrCase> mCaseList = new ArrayList<EmrCase>();
		try {
			JSONObject jsonObject = new JSONObject(caseList);
			JSONArray array = jsonObject.getJSONArray("message");
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws for an element that is not an object, which ends the
					// whole loop rather than skipping that element; cases added before it are
					// kept.
					JSONObject caseObject = array.getJSONObject(i);
					EmrCase emrCase = new EmrCase();
					emrCase.setName(caseObject.optString("name"));
					emrCase.setUserId(caseObject.optString("userId"));
					emrCase.setRecordId(caseObject.optString("recordId"));
					emrCase.setPatientConditionId(caseObject
							.optString("patientConditionId"));
					emrCase.setTypeId(caseObject.optString("typeId"));
					emrCase.setPatientId(caseObject.optString("patientId"));
					emrCase.setCreatedTime(caseObject.optString("createdTime"));
					emrCase.setAdvice(caseObject.optString("advice"));
					emrCase.setPositionTopRight(caseObject
							.optString("positionTopRight"));
					emrCase.setPositionTopLeft(caseObject
							.optString("positionTopLeft"));
					emrCase.setPositionBottomLeft(caseObject
							.optString("positionBottomLeft"));
					emrCase.setPositionBottomRight(caseObject
							.optString("positionBottomRight"));
					// Entries keep the array's order.
					mCaseList.add(emrCase);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mCaseList;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getPatientConditionId() {
		return patientConditionId;
	}

	public void setPatientConditionId(String patientConditionId) {
		this.patientConditionId = patientConditionId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getPositionTopLeft() {
		return positionTopLeft;
	}

	public void setPositionTopLeft(String positionTopLeft) {
		this.positionTopLeft = positionTopLeft;
	}

	public String getPositionTopRight() {
		return positionTopRight;
	}

	public void setPositionTopRight(String positionTopRight) {
		this.positionTopRight = positionTopRight;
	}

	public String getPositionBottomLeft() {
		return positionBottomLeft;
	}

	public void setPositionBottomLeft(String positionBottomLeft) {
		this.positionBottomLeft = positionBottomLeft;
	}

	public String getPositionBottomRight() {
		return positionBottomRight;
	}

	public void setPositionBottomRight(String positionBottomRight) {
		this.positionBottomRight = positionBottomRight;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public EmrType getEmrType() {
		return emrType;
	}

	public void setEmrType(EmrType emrType) {
		this.emrType = emrType;
	}
}
