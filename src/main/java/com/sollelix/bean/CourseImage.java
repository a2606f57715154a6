/*
 * Turns the pictures attached to one course-of-disease JSON object into a list of serializable
 * CourseImage holders. The caller passes an already parsed course object, so this class does no
 * text parsing of its own.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of a course of disease. contents is the picture's URL; attachmentId is set once the
 * server holds it, and is empty for a picture only just uploaded.
 */
public class CourseImage implements Serializable {
	private String attachmentId;
	private String contents;

	/**
	 * Reads the "attachment" array of one course object. A missing array gives an empty list; a
	 * bad element ends parsing and keeps the pictures read before it.
	 */
	public static ArrayList<CourseImage> getCourseImageList(JSONObject course) {
		ArrayList<CourseImage> list = new ArrayList<CourseImage>();
		// optJSONArray gives null both when the key is absent and when its value is not an array,
		// so the null check covers both cases.
		JSONArray array = course.optJSONArray("attachment");
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject, unlike the opt methods, throws when an element is not an
					// object; that exception is what stops the loop.
					JSONObject object = array.getJSONObject(i);
					CourseImage image = new CourseImage();
					// optString does not throw here; a missing key leaves an empty string in the
					// field rather than null.
					image.setAttachmentId(object.optString("attachmentId"));
					image.setContents(object.optString("contents"));
					list.add(image);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
