/*
 * Holds the logged-in user's account and clinic details as plain string properties, with no logic
 * or validation. It is a simple JavaBean: each field has one getter and one setter, and
 * Serializable lets the whole object be written as one unit.
 */
package com.sollelix.bean;

import java.io.Serializable;

/**
 * The logged-in user as utils.UserInfoUtils stores it in prefs "user": the account fields of the
 * login reply plus the name and area of the user's clinic. Filled by UserInfoUtils.readUserInfo.
 */
public class User implements Serializable {
	/**
	 * Every field is a String that stays null until its setter runs; there are no defaults, so any
	 * value that is never set reads back as null.
	 */
	private String linkmanName; // 用户姓名
	private String sex;
	private String remark;
	private String state;
	private String uID; // 用户ID
	private String password;
	private String tableId;
	private String workFax;
	/**
	 * workPhone and mobilePhone are separate fields; nothing here chooses between them or falls
	 * back from one to the other.
	 */
	private String workPhone;
	private String mobilePhone;
	private String clientId;
	private String linkmanId;
	private String header; // 头像地址
	private String fullName; // 诊所名称
	private String addr;
	/**
	 * The clinic's location is kept as three separate strings; nothing here joins them or checks
	 * them against each other.
	 */
	private String province; // 诊所所在省份
	private String cityName; // 诊所所在城市
	private String areaName; // 诊所所在区县

	public String getLinkmanName() {
		return linkmanName;
	}

	public void setLinkmanName(String linkmanName) {
		this.linkmanName = linkmanName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The accessor names getuID and setuID follow the field uID with only its first letter kept;
	 * renaming either side breaks every caller that uses these names.
	 */
	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getWorkFax() {
		return workFax;
	}

	public void setWorkFax(String workFax) {
		this.workFax = workFax;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getLinkmanId() {
		return linkmanId;
	}

	public void setLinkmanId(String linkmanId) {
		this.linkmanId = linkmanId;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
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
