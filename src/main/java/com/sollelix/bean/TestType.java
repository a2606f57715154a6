/*
 * Parses a JSON reply's "message" array into TestType pairs of display name and data code, keeping
 * array order; the rest are accessors.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestType implements Serializable {
    /**
     * 检验类别
     */
    private String typeName;
    /**
     * Read from the "dataCode" key.
     */
    private String dataCode;

    /**
     * A null or "" input returns an empty list without parsing. Invalid JSON or a missing
     * "message" array also gives an empty list, and a bad element keeps the earlier entries.
     */
    public static ArrayList<TestType> getTestType(String testType) {
        ArrayList<TestType> mTypeList = new ArrayList<TestType>();
        if (testType != null && !testType.equals("")) {
            try {
                JSONObject object = new JSONObject(testType);
                JSONArray array = object.getJSONArray("message");
                if (array != null && !array.equals("")
                        && !array.equals("null") && !array.equals("0")) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        TestType type = new TestType();
                        JSONObject obj = array.getJSONObject(i);
                        // The name comes from the "dataItem" key, not a "typeName" key.
                        type.setTypeName(obj.optString("dataItem"));
                        type.setDataCode(obj.optString("dataCode"));
                        mTypeList.add(type);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mTypeList;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }
}
