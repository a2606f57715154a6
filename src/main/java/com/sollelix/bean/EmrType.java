/*
 * Parses the "message" array of a JSON reply into type id and name pairs, in array order; the rest
 * are accessors.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmrType implements Serializable {
	private String typeName;
	private String typeId;

	/**
	 * Returns an empty list when the text is not JSON or lacks a "message" array. A bad element
	 * keeps the types added before it. Missing keys become "".
	 */
	public static ArrayList<EmrType> getEmrTypeList(String typeList) {
		ArrayList<EmrType> mTypeList = new ArrayList<EmrType>();
		try {
			JSONObject jsonObject = new JSONObject(typeList);
			JSONArray array = jsonObject.getJSONArray("message");
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				for (int i = 0; i < array.length(); i++) {
					EmrType emrType = new EmrType();
					JSONObject objecttype = array.getJSONObject(i);
					emrType.setTypeId(objecttype.optString("typeId"));
					emrType.setTypeName(objecttype.optString("typeName"));
					mTypeList.add(emrType);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mTypeList;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
