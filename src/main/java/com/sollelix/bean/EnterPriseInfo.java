/*
 * Parses a JSON text that is itself an array, not an object with "message", into EnterPriseInfo
 * items. Each item's fields are copied as strings, and the remaining methods are accessors. Unlike
 * the other beans here, it is not Serializable.
 */
package com.sollelix.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterPriseInfo {
	private String activityId;
	private String foreignId;
	private String img;
	private String activityContent;
	private String relationshipId;
	/**
	 * Kept as received; no value of it is interpreted in this class.
	 */
	private String type;
	private String content;

	/**
	 * Returns an empty list when the text is not a JSON array. A non-object element ends parsing
	 * and keeps the earlier items. Missing keys become "". Example: [{"type":"1","img":"a.png"}]
	 * gives one item with type "1", img "a.png" and the other fields "".
	 */
	public static ArrayList<EnterPriseInfo> getEnterpriseLisst(
			String enterpriseList) {
		ArrayList<EnterPriseInfo> mEnterpriseList = new ArrayList<EnterPriseInfo>();
		try {
			JSONArray array = new JSONArray(enterpriseList);
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				for (int i = 0; i < array.length(); i++) {
					EnterPriseInfo enterPriseInfo = new EnterPriseInfo();
					JSONObject jsentprj = array.getJSONObject(i);
					enterPriseInfo.setActivityId(jsentprj
							.optString("activityId"));
					enterPriseInfo.setForeignId(jsentprj.optString("foreignId"));
					enterPriseInfo.setImg(jsentprj.optString("img"));
					enterPriseInfo.setActivityContent(jsentprj
							.optString("activityContent"));
					enterPriseInfo.setRelationshipId(jsentprj
							.optString("relationshipId"));
					enterPriseInfo.setType(jsentprj.optString("type"));
					enterPriseInfo.setContent(jsentprj.optString("content"));
					mEnterpriseList.add(enterPriseInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mEnterpriseList;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getForeignId() {
		return foreignId;
	}

	public void setForeignId(String foreignId) {
		this.foreignId = foreignId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public String getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
