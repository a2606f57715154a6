/*
 * Serializable holder of user profile strings. It is filled from a server JSON reply by
 * getUserJson or from preferences by UserInfoUtils, and UserInfoUtils writes it back there field
 * by field.
 */
package com.sollelix.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

	private String _linkmanName;//用户姓名
	private String _sex;
	private String _remark;
	private String _state;
	private String _uID;
	/**
	 * Kept in memory only, because UserInfoUtils.writeUserInfo removes this key instead of storing
	 * it.
	 */
	private String _password;
	private String _tableId;
	private String _workFax;
	private String _workPhone;
	private String _clientId;
	private String _mobilePhone;
	private String _linkmanId;
	private String _header;
	


	/**
	 * Returns null only when result is null, empty or not valid JSON. Once parsing succeeds a User
	 * already exists, so a missing "mes" or "UserInfo" object, or a missing linkmanName, throws
	 * inside the try and returns a User whose fields all stay null.
	 */
	public static User getUserJson(String result) {
		User user = null;
		JSONObject jsonObject = null;
		if (result != null && !result.equals("")) {
			try {
				jsonObject = new JSONObject(result);
				user = new User();
				JSONObject object = jsonObject.getJSONObject("mes")
						.getJSONObject("UserInfo");
				if (object != null) {
					// Through optString a JSON null reads as the string "null", so it is replaced
					// by a placeholder name; any other present value is used as it is.
					user.set_linkmanName(object.optString("linkmanName")
							.equals("null") ? "姓名" : object
							.getString("linkmanName"));
					// These fields use optString, so an absent key becomes "" instead of throwing;
					// for example, no "workFax" gives an empty fax.
					user.set_sex(object.optString("sex"));
					user.set_remark(object.optString("remark"));
					user.set_state(object.optString("state"));
					user.set_uID(object.optString("uID"));
					user.set_password(object.optString("password"));
					user.set_TableId(object.optString("tableId"));
					user.set_workFax(object.optString("workFax"));
					user.set_workPhone(object.optString("workPhone"));
					user.set_clientId(object.optString("clientId"));
					user.set_mobilePhone(object.optString("mobilePhone"));
					user.set_sex(object.optString("sex"));
					user.set_LinkmanId(object.optString("linkmanId"));
					user.set_header(object.optString("header"));
					

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public String get_linkmanName() {
		return _linkmanName;
	}

	public void set_linkmanName(String _linkmanName) {
		this._linkmanName = _linkmanName;
	}

	public String get_sex() {
		return _sex;
	}

	public void set_sex(String _sex) {
		this._sex = _sex;
	}

	public String get_remark() {
		return _remark;
	}

	public void set_remark(String _remark) {
		this._remark = _remark;
	}

	public String get_state() {
		return _state;
	}

	public void set_state(String _state) {
		this._state = _state;
	}

	public String get_uID() {
		return _uID;
	}

	public void set_uID(String _uID) {
		this._uID = _uID;
	}

	public String get_password() {
		return _password;
	}

	public void set_password(String _password) {
		this._password = _password;
	}

	public String get_TableId() {
		return _tableId;
	}

	public void set_TableId(String tableId) {
		this._tableId = tableId;
	}

	public String get_workFax() {
		return _workFax;
	}

	public void set_workFax(String _workFax) {
		this._workFax = _workFax;
	}

	public String get_workPhone() {
		return _workPhone;
	}

	public void set_workPhone(String _workPhone) {
		this._workPhone = _workPhone;
	}

	public String get_clientId() {
		return _clientId;
	}

	public void set_clientId(String _clientId) {
		this._clientId = _clientId;
	}

	public String get_mobilePhone() {
		return _mobilePhone;
	}

	public void set_mobilePhone(String _mobilePhone) {
		this._mobilePhone = _mobilePhone;
	}

	public String get_LinkmanId() {
		return _linkmanId;
	}

	public void set_LinkmanId(String linkmanId) {
		this._linkmanId = linkmanId;
	}

	public String get_header() {
		return _header;
	}

	public void set_header(String _header) {
		this._header = _header;
	}


}
