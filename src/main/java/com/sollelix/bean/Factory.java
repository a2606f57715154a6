/*
 * Builds Factory records, one per enterprise, from a JSON reply whose array sits under "mes" or,
 * failing that, "message". Each record copies eleven text fields from its JSON object. When the
 * object carries an "activity" array, that array is handed as text to EnterPriseInfo to fill the
 * activity list. The sort letters are left for the caller to set after parsing.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Factory implements Serializable {
	private String companyId;
	private String fullName;
	private String addr;
	private String regDate;
	private String regMoney;
	private String corporation;
	private String phone1;
	private String companyNO;
	private String servicePhone;
	private String logo;
	private String likeCount;
	/** The enterprise's current activities; not kept when a Factory is serialized. */
	private transient ArrayList<EnterPriseInfo> listActivity = new ArrayList<EnterPriseInfo>();
	/** First letter of the name's pinyin, for sorting; set by the caller. */
	private String sortLetters;

	/**
	 * Both keys are read with optJSONArray, so a reply with neither key yields an empty list
	 * rather than an exception. A JSONException, such as an entry that is not an object, ends the
	 * loop but keeps the factories already added, so the result can be a leading part of the
	 * array.
	 */
	public static ArrayList<Factory> getFactory(String result) {
		ArrayList<Factory> listFactory = new ArrayList<Factory>();
		try {
			JSONObject object = new JSONObject(result);
			JSONArray array = object.optJSONArray("mes");
			if (array == null) {
				// The *.do hosts name the array "message".
				array = object.optJSONArray("message");
			}
			if (array != null && !array.equals("") && !array.equals("null") && !array.equals("0")) {
				for (int i = 0; i < array.length(); i++) {
					Factory factory = new Factory();
					JSONObject theObject = array.getJSONObject(i);
					// optString yields an empty string for any missing key, so each text field set
					// here is non-null after parsing.
					factory.setCompanyId(theObject.optString("companyId"));
					factory.setFullName(theObject.optString("fullName"));
					factory.setAddr(theObject.optString("addr"));
					factory.setRegDate(theObject.optString("regDate"));
					factory.setRegMoney(theObject.optString("regMoney"));
					factory.setCorporation(theObject.optString("corporation"));
					factory.setPhone1(theObject.optString("phone1"));
					factory.setCompanyNO(theObject.optString("companyNO"));
					factory.setServicePhone(theObject.optString("servicePhone"));
					factory.setLogo(theObject.optString("logo"));
					factory.setLikeCount(theObject.optString("likeCount"));
					// optJSONArray returns null when "activity" is absent or not an array; the
					// factory then keeps the empty list it was created with.
					JSONArray activity = theObject.optJSONArray("activity");
					if (activity != null) {
						// The array is turned back into JSON text because the EnterPriseInfo
						// parser takes a string.
						factory.setListActivity(EnterPriseInfo.getEnterpriseLisst(activity.toString()));
					}
					listFactory.add(factory);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listFactory;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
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

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getRegMoney() {
		return regMoney;
	}

	public void setRegMoney(String regMoney) {
		this.regMoney = regMoney;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getCompanyNO() {
		return companyNO;
	}

	public void setCompanyNO(String companyNO) {
		this.companyNO = companyNO;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * On a Factory restored by Java deserialization this list is null rather than empty, because
	 * field initializers do not run for transient fields then, so callers must check before use.
	 */
	public ArrayList<EnterPriseInfo> getListActivity() {
		return listActivity;
	}

	public void setListActivity(ArrayList<EnterPriseInfo> listActivity) {
		this.listActivity = listActivity;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
