/*
 * Stand-in backend (test support, not part of the app): the calls of medical records.
 * Records, patients, conditions and courses belong to the dentist who made them (uID); the *.do
 * calls find the dentist from the sid cookie, else from the mobilePhone field. Replies use
 * "message" (the *.do key): a list for the getters, the id of the row for add/change.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class EmrCalls {

	private static final String[] POSITIONS = {"positionTopLeft", "positionTopRight", "positionBottomLeft",
			"positionBottomRight"};
	private static final String[] PATIENT = {"name", "age", "gender", "married", "address", "contact", "otherContact",
			"occupation", "treatmentDate", "endTreatmentDate"};
	private static final String[] CONDITION = {"condition", "medicalHistory", "examinationOfMouth",
			"dagnosticResults", "treatmentPlan", "positionTopLeft", "positionTopRight", "positionBottomLeft",
			"positionBottomRight"};

	private final Store store;

	private EmrCalls(Store store) {
		this.store = store;
	}

	static void register(Handlers h, Store store) {
		EmrCalls e = new EmrCalls(store);
		h.path("getRecordList.do", e::recordList);
		h.path("delRecord.do", e::deleteRecord);
		h.path("addRecord.do", e::addRecord);
		h.path("changeRecord.do", e::changeRecord);
		h.path("addPatientInfo.do", c -> e.savePatient(c, false));
		h.path("changePatientInfo.do", c -> e.savePatient(c, true));
		h.path("getPatientInfoInfo.do", e::patientInfo);
		h.path("addPatientCondition.do", c -> e.saveCondition(c, false));
		h.path("changePatientCondition.do", c -> e.saveCondition(c, true));
		h.path("getPatientConditionInfo.do", e::conditionInfo);
		h.path("getCourseOfDiseaseList.do", e::courseList);
		h.path("addCourseOfDisease.do", c -> e.saveCourse(c, false));
		h.path("changeCourseOfDisease.do", c -> e.saveCourse(c, true));
	}

	private static void removeWhere(JsonArray a, String field, String value) {
		for (java.util.Iterator<JsonElement> it = a.iterator(); it.hasNext();) {
			if (Store.str(it.next().getAsJsonObject(), field).equals(value)) {
				it.remove();
			}
		}
	}

	private static String uid(JsonObject u) {
		return Store.str(u, "uID");
	}

	/** The named row if it belongs to the user (rows without an owner count as the user's). */
	private JsonObject owned(JsonObject u, String list, String field, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		JsonObject o = store.find(list, field, id);
		if (o == null) {
			return null;
		}
		String owner = Store.str(o, "uID");
		return owner.isEmpty() || owner.equals(uid(u)) ? o : null;
	}

	/** A record as EmrCase.getCaseList reads it; the name is the patient's current name. */
	private JsonObject recordRow(JsonObject r) {
		JsonObject o = new JsonObject();
		JsonObject p = store.find("patients", "patientId", Store.str(r, "patientId"));
		o.addProperty("name", p != null ? Store.str(p, "name") : Store.str(r, "name"));
		o.addProperty("userId", Store.str(r, "uID"));
		for (String k : new String[] {"recordId", "patientConditionId", "typeId", "patientId", "createdTime",
				"advice", "positionTopLeft", "positionTopRight", "positionBottomLeft", "positionBottomRight"}) {
			o.addProperty(k, Store.str(r, k));
		}
		return o;
	}

	/** getRecordList.do?page&typeId&keyword: the user's records, newest first, 10 a page. */
	private JsonObject recordList(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		String typeId = c.p("typeId");
		String keyword = c.p("keyword").trim();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : store.list("records")) {
			JsonObject r = e.getAsJsonObject();
			if (!Store.str(r, "uID").equals(uid(u)) || (!typeId.isEmpty() && !typeId.equals(Store.str(r, "typeId")))) {
				continue;
			}
			JsonObject row = recordRow(r);
			if (!keyword.isEmpty() && !Store.str(row, "name").contains(keyword)
					&& !Store.str(row, "advice").contains(keyword)) {
				continue;
			}
			rows.add(row);
		}
		rows.sort((a, b) -> Store.str(b, "createdTime").compareTo(Store.str(a, "createdTime")));
		JsonArray out = new JsonArray();
		for (JsonObject row : c.page(rows)) {
			out.add(row);
		}
		return c.ok(out);
	}

	/** delRecord.do: recordId; its condition and courses go with it. */
	private JsonObject deleteRecord(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject r = owned(u, "records", "recordId", c.p("recordId"));
		if (r == null) {
			return c.fail("病历不存在");
		}
		store.list("records").remove(r);
		removeWhere(store.list("courses"), "recordId", Store.str(r, "recordId"));
		JsonObject cd = store.find("conditions", "patientConditionId", Store.str(r, "patientConditionId"));
		if (cd != null) {
			store.list("conditions").remove(cd);
		}
		return c.ok("删除成功");
	}

	private void copyRecordFields(Call c, JsonObject r) {
		for (String k : new String[] {"typeId", "clientId", "patientId", "patientConditionId", "advice"}) {
			if (c.req.params.containsKey(k)) {
				r.addProperty(k, c.p(k));
			}
		}
		for (String k : POSITIONS) {
			if (c.req.params.containsKey(k)) {
				r.addProperty(k, c.p(k));
			}
		}
	}

	/** addRecord.do: typeId, clientId, patientId, patientConditionId, advice, positions -> message = recordId. */
	private JsonObject addRecord(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject p = owned(u, "patients", "patientId", c.p("patientId"));
		if (p == null) {
			return c.fail("请先填写患者信息");
		}
		if (store.find("emrTypes", "typeId", c.p("typeId")) == null) {
			return c.fail("病历类型不正确");
		}
		JsonObject r = new JsonObject();
		r.addProperty("recordId", store.nextId("records", "recordId", "RC"));
		r.addProperty("uID", uid(u));
		r.addProperty("userId", uid(u));
		for (String k : new String[] {"clientId", "typeId", "patientId", "patientConditionId", "advice"}) {
			r.addProperty(k, "");
		}
		for (String k : POSITIONS) {
			r.addProperty(k, "");
		}
		copyRecordFields(c, r);
		if (Store.str(r, "clientId").isEmpty()) {
			r.addProperty("clientId", Store.str(u, "clientId"));
		}
		r.addProperty("name", Store.str(p, "name"));
		r.addProperty("createdTime", Handlers.now());
		store.list("records").add(r);
		return c.ok(Store.str(r, "recordId"));
	}

	/** changeRecord.do: recordId and the fields sent -> message = recordId. */
	private JsonObject changeRecord(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject r = owned(u, "records", "recordId", c.p("recordId"));
		if (r == null) {
			return c.fail("请先填写患者信息");
		}
		if (c.has("typeId") && store.find("emrTypes", "typeId", c.p("typeId")) == null) {
			return c.fail("病历类型不正确");
		}
		if (c.has("patientId") && owned(u, "patients", "patientId", c.p("patientId")) == null) {
			return c.fail("患者不存在");
		}
		copyRecordFields(c, r);
		return c.ok(Store.str(r, "recordId"));
	}

	/** add/changePatientInfo.do: patientId (change), name, age, gender, ... -> message = patientId. */
	private JsonObject savePatient(Call c, boolean change) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		if (c.p("name").trim().isEmpty()) {
			return c.fail("请填写患者姓名");
		}
		JsonObject p;
		if (change) {
			p = owned(u, "patients", "patientId", c.p("patientId"));
			if (p == null) {
				return c.fail("患者不存在");
			}
		} else {
			p = new JsonObject();
			p.addProperty("patientId", store.nextId("patients", "patientId", "PT"));
			p.addProperty("uID", uid(u));
			for (String k : PATIENT) {
				p.addProperty(k, "");
			}
			store.list("patients").add(p);
		}
		for (String k : PATIENT) {
			if (c.req.params.containsKey(k)) {
				p.addProperty(k, c.p(k));
			}
		}
		return c.ok(Store.str(p, "patientId"));
	}

	/** getPatientInfoInfo.do?patientId -> message = the patient. */
	private JsonObject patientInfo(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject p = owned(u, "patients", "patientId", c.p("patientId"));
		if (p == null) {
			return c.fail("患者不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("patientId", Store.str(p, "patientId"));
		for (String k : PATIENT) {
			o.addProperty(k, Store.str(p, k));
		}
		return c.ok(o);
	}

	/** add/changePatientCondition.do: patientConditionId (change), texts, positions -> message = its id. */
	private JsonObject saveCondition(Call c, boolean change) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		if (c.p("condition").trim().isEmpty()) {
			return c.fail("请填写病情");
		}
		JsonObject cd;
		if (change) {
			cd = owned(u, "conditions", "patientConditionId", c.p("patientConditionId"));
			if (cd == null) {
				return c.fail("疾病档案不存在");
			}
		} else {
			cd = new JsonObject();
			cd.addProperty("patientConditionId", store.nextId("conditions", "patientConditionId", "CD"));
			cd.addProperty("uID", uid(u));
			for (String k : CONDITION) {
				cd.addProperty(k, "");
			}
			store.list("conditions").add(cd);
		}
		for (String k : CONDITION) {
			if (c.req.params.containsKey(k)) {
				cd.addProperty(k, c.p(k));
			}
		}
		return c.ok(Store.str(cd, "patientConditionId"));
	}

	/** getPatientConditionInfo.do?patientConditionId -> message = the condition. */
	private JsonObject conditionInfo(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonObject cd = owned(u, "conditions", "patientConditionId", c.p("patientConditionId"));
		if (cd == null) {
			return c.fail("疾病档案不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("patientConditionId", Store.str(cd, "patientConditionId"));
		for (String k : CONDITION) {
			o.addProperty(k, Store.str(cd, k));
		}
		return c.ok(o);
	}

	/** getCourseOfDiseaseList.do?recordId -> message = the record's courses, oldest first, with attachment[]. */
	private JsonObject courseList(Call c) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		if (owned(u, "records", "recordId", c.p("recordId")) == null) {
			return c.fail("病历不存在");
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : store.filter("courses", "recordId", c.p("recordId"))) {
			out.add(e.deepCopy());
		}
		return c.ok(out);
	}

	/**
	 * add/changeCourseOfDisease.do: courseId (change), recordId, remark, courseType, createdTime (the date),
	 * addAttachment ([{contents,type}]), attachIdIdArr ([{attachmentId}], removed) -> message = courseId.
	 */
	private JsonObject saveCourse(Call c, boolean change) {
		JsonObject u = c.user();
		if (u == null) {
			return c.fail("请先登录");
		}
		JsonArray add = c.has("addAttachment") ? c.jsonArray("addAttachment") : new JsonArray();
		JsonArray del = c.has("attachIdIdArr") ? c.jsonArray("attachIdIdArr") : new JsonArray();
		if (add == null || del == null) {
			return c.fail("附件格式不正确");
		}
		JsonObject cs;
		if (change) {
			cs = store.find("courses", "courseId", c.p("courseId"));
			if (cs == null || owned(u, "records", "recordId", Store.str(cs, "recordId")) == null) {
				return c.fail("病程不存在");
			}
		} else {
			if (owned(u, "records", "recordId", c.p("recordId")) == null) {
				return c.fail("请先填写患者信息");
			}
			cs = new JsonObject();
			cs.addProperty("courseId", store.nextId("courses", "courseId", "CS"));
			cs.addProperty("recordId", c.p("recordId"));
			cs.add("attachment", new JsonArray());
		}
		int images = cs.getAsJsonArray("attachment").size() + add.size() - del.size();
		if (images > 5) {
			return c.fail("最多上传五张图片");
		}
		if (c.p("remark").trim().isEmpty() && images <= 0) {
			return c.fail("填写内容才能保存");
		}
		cs.addProperty("remark", c.p("remark"));
		cs.addProperty("courseType", c.p("courseType").equals("1") ? "1" : "0");
		String date = c.p("createdTime").trim();
		String now = Handlers.now();
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			date = now.substring(0, 10);
		}
		cs.addProperty("createdTime", date);
		cs.addProperty("courseCreatedTime", date + now.substring(10));
		JsonArray att = cs.getAsJsonArray("attachment");
		for (JsonElement d : del) {
			String id = Store.str(d.getAsJsonObject(), "attachmentId");
			removeWhere(att, "attachmentId", id);
		}
		for (JsonElement a : add) {
			JsonObject img = new JsonObject();
			img.addProperty("attachmentId", "AT" + store.hex(4));
			img.addProperty("contents", Store.str(a.getAsJsonObject(), "contents"));
			img.addProperty("type", Store.str(a.getAsJsonObject(), "type"));
			att.add(img);
		}
		if (!change) {
			store.list("courses").add(cs);
		}
		return c.ok(Store.str(cs, "courseId"));
	}
}
