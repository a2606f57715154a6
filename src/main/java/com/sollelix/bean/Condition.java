/*
 * Turns one server JSON reply into a Condition holding a patient's dental record as plain strings.
 * getConditionDetail builds the object only when the reply's "state" is "1", copying each field
 * from the nested "message" object. The remaining methods are simple accessors with no validation.
 */
package com.sollelix.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Condition implements Serializable {
	/**
	 * Filled from the "patientConditionId" key, not a key of its own name.
	 */
	private String conditionId;
	private String condition;// 病情描述
	private String medicalHistory;// 病史
	private String examinationOfMouth;// 口腔检查
	private String dagnosticResults;// 诊断结果
	private String treatmentPlan;// 治疗方案
	/**
	 * The four tooth-position fields are stored as received; nothing here parses or checks their
	 * format.
	 */
	private String positionTopRight;// 牙位右上
	private String positionTopLeft;// 牙位左上
	private String positionBottomLeft;// 牙位左下
	private String positionBottomRight;// 牙位右下

	/**
	 * Returns null when state is not "1" or when the text is not valid JSON. If state is "1" but
	 * "message" is missing or not an object, the exception comes after the object was created, so
	 * an instance with every field null is returned instead of null. Fields absent from "message"
	 * become empty strings via optString. Example: {"state":"1","message":{"condition":"pain"}}
	 * gives condition "pain" and "" for the rest.
	 */
	public static Condition getConditionDetail(String conditionList) {
		Condition condition = null;
		try {
			JSONObject json = new JSONObject(conditionList);
			// optString returns "" when "state" is absent, so equals is never called on null here.
			String state = json.optString("state");
			if (state.equals("1")) {
				condition = new Condition();
				JSONObject messageJson = json.getJSONObject("message");
				condition.setConditionId(messageJson
						.optString("patientConditionId"));
				condition.setCondition(messageJson.optString("condition"));
				condition.setMedicalHistory(messageJson
						.optString("medicalHistory"));
				condition.setExaminationOfMouth(messageJson
						.optString("examinationOfMouth"));
				condition.setDagnosticResults(messageJson
						.optString("dagnosticResults"));
				condition.setTreatmentPlan(messageJson
						.optString("treatmentPlan"));
				condition
						.setPositionTopRight(messageJson
								.optString("positionTopRight"));
				condition.setPositionTopLeft(messageJson
						.optString("positionTopLeft"));
				condition.setPositionBottomLeft(messageJson
						.optString("positionBottomLeft"));
				condition.setPositionBottomRight(messageJson
						.optString("positionBottomRight"));
			}
		} catch (JSONException e) {
			// Errors are only logged; callers see them solely through the null or empty result.
			e.printStackTrace();
		}
		return condition;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getMedicalHistory() {
		return medicalHistory;
	}

	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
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

	public String getPositionTopRight() {
		return positionTopRight;
	}

	public void setPositionTopRight(String positionTopRight) {
		this.positionTopRight = positionTopRight;
	}

	public String getDagnosticResults() {
		return dagnosticResults;
	}

	public void setDagnosticResults(String dagnosticResults) {
		this.dagnosticResults = dagnosticResults;
	}

	public String getExaminationOfMouth() {
		return examinationOfMouth;
	}

	public void setExaminationOfMouth(String examinationOfMouth) {
		this.examinationOfMouth = examinationOfMouth;
	}

	public String getPositionTopLeft() {
		return positionTopLeft;
	}

	public void setPositionTopLeft(String positionTopLeft) {
		this.positionTopLeft = positionTopLeft;
	}

	public String getTreatmentPlan() {
		return treatmentPlan;
	}

	public void setTreatmentPlan(String treatmentPlan) {
		this.treatmentPlan = treatmentPlan;
	}

	public String getConditionId() {
		return conditionId;
	}

	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}
}
