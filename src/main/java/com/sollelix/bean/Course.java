/*
 * Converts a JSON reply whose "message" array lists courses into Course objects, each carrying its
 * images and a parallel list of their contents strings. getCourseList hands per-entry image
 * parsing to CourseImage and copies the scalar fields with optString. The rest are accessors.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course implements Serializable {
	private String courseId;
	private String createdTime;
	private String courseCreatedTime;
	private String courseType;
	private String remark;
	private String recordId;
	/**
	 * addAttachment and attachIdIdArr are not set by getCourseList; they stay null unless a caller
	 * sets them.
	 */
	private String addAttachment;
	private String attachIdIdArr;

	private ArrayList<CourseImage> imageList;
	/**
	 * Built in the same order as imageList, so index i in both refers to the same image.
	 */
	private ArrayList<String> urlList;

	/**
	 * Returns an empty list when the text is not JSON or "message" is missing or not an array. If
	 * an entry fails to parse partway through, the courses already added are kept and the rest are
	 * dropped. Missing scalar keys become "".
	 */
	public static ArrayList<Course> getCourseList(String courseList) {
		ArrayList<Course> mCourseList = new ArrayList<Course>();
		try {
			JSONObject jsonObject = new JSONObject(courseList);
			JSONArray array = jsonObject.getJSONArray("message");
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject courseobj = array.getJSONObject(i);
					// Receives the whole course object; what it reads from it is decided in
					// CourseImage.
					ArrayList<CourseImage> imageList = CourseImage
							.getCourseImageList(courseobj);
					ArrayList<String> urlList = new ArrayList<String>();
					for (int j = 0; j < imageList.size(); j++) {
						CourseImage courseImage = imageList.get(j);
						// One entry per image, so urlList.size() always equals imageList.size().
						urlList.add(courseImage.getContents());
					}
					Course newCourse = new Course();
					newCourse.setImageList(imageList);
					newCourse.setUrlList(urlList);
					newCourse.setCreatedTime(courseobj
							.optString("createdTime"));
					newCourse.setCourseCreatedTime(courseobj
							.optString("courseCreatedTime"));
					newCourse.setRemark(courseobj.optString("remark"));
					newCourse.setRecordId(courseobj.optString("recordId"));
					newCourse.setCourseType(courseobj.optString("courseType"));
					newCourse.setCourseId(courseobj.optString("courseId"));
					mCourseList.add(newCourse);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mCourseList;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getAddAttachment() {
		return addAttachment;
	}

	public void setAddAttachment(String addAttachment) {
		this.addAttachment = addAttachment;
	}

	public ArrayList<CourseImage> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<CourseImage> imageList) {
		this.imageList = imageList;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getAttachIdIdArr() {
		return attachIdIdArr;
	}

	public void setAttachIdIdArr(String attachIdIdArr) {
		this.attachIdIdArr = attachIdIdArr;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getCourseCreatedTime() {
		return courseCreatedTime;
	}

	public void setCourseCreatedTime(String courseCreatedTime) {
		this.courseCreatedTime = courseCreatedTime;
	}
}
