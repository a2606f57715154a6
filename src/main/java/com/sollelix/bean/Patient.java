/*
 * Builds one Patient from a medical-record reply and holds the patient's details as strings
 * exactly as the server sent them. The static parser is the only place the fields are read from
 * JSON. Any parse failure yields null rather than an empty Patient, so callers must check the
 * result before use.
 */
package com.sollelix.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者信息 of a medical record.
 */
public class Patient implements Serializable {
	private String patientId;
	private String name;
	private String age;
	private String gender; // "1" 男, otherwise 女
	private String married; // "1" 未婚, "2" 已婚
	private String address;
	private String contact; // 联系电话
	private String otherContact;
	private String occupation;
	private String treatmentDate; // 就诊日期 yyyy-MM-dd
	private String endTreatmentDate;

	/**
	 * Reads {"state":"1","message":{...}}. Text that is not JSON or has no "message" object
	 * returns null.
	 */
	public static Patient getPatientInfo(String result) {
		// Starts as null so that a failure while parsing the text or finding "message" leaves
		// nothing to return but null.
		Patient patient = null;
		try {
			JSONObject json = new JSONObject(result);
			// getJSONObject, unlike optJSONObject, throws when "message" is absent or not an
			// object, which sends control to the catch.
			JSONObject object = json.getJSONObject("message");
			// Created only after "message" is found, so an exception leaves it null but never half
			// filled; the optString calls that follow cannot throw, so every field gets set once
			// this line runs.
			patient = new Patient();
			patient.setPatientId(object.optString("patientId"));
			patient.setName(object.optString("name"));
			patient.setAge(object.optString("age"));
			// gender and married keep their coded strings; decoding them to words is left to
			// whoever displays them.
			patient.setGender(object.optString("gender"));
			patient.setMarried(object.optString("married"));
			patient.setAddress(object.optString("address"));
			patient.setContact(object.optString("contact"));
			patient.setOtherContact(object.optString("otherContact"));
			patient.setOccupation(object.optString("occupation"));
			// Dates stay as text in the reply's format; no date parsing happens here, so a
			// malformed date is not detected.
			patient.setTreatmentDate(object.optString("treatmentDate"));
			patient.setEndTreatmentDate(object.optString("endTreatmentDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return patient;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMarried() {
		return married;
	}

	public void setMarried(String married) {
		this.married = married;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getOtherContact() {
		return otherContact;
	}

	public void setOtherContact(String otherContact) {
		this.otherContact = otherContact;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getTreatmentDate() {
		return treatmentDate;
	}

	public void setTreatmentDate(String treatmentDate) {
		this.treatmentDate = treatmentDate;
	}

	public String getEndTreatmentDate() {
		return endTreatmentDate;
	}

	public void setEndTreatmentDate(String endTreatmentDate) {
		this.endTreatmentDate = endTreatmentDate;
	}
}
