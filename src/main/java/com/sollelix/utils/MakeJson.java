/*
 * Builds xUtils RequestParams for the app's server calls, and every builder sets a Cookie header
 * read from UserInfoUtils. api names the target through the Instance and ApiMethod form fields,
 * mine also adds the signed-in user's clientId and mobilePhone, and record sends only the cookie
 * and user fields for the record endpoints. Null field values are left out through put, so any
 * argument may be passed as null. getDataUrl separately assembles encoded GET addresses.
 */
package com.sollelix.utils;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.sollelix.bean.Condition;
import com.sollelix.bean.Course;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.Patient;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数构造：接口的表单字段（Instance/ApiMethod + 字段）与 Cookie 请求头。
 * Cookie 取登录时保存的 userCookie；需要当前用户的接口再带上登录用户的 clientId 与 mobilePhone。
 * 病历接口（*.do）无 Instance/ApiMethod，字段取自传入的实体。
 */
public class MakeJson {

	private MakeJson() {
	}

	/** Cookie 头 + Instance/ApiMethod */
	private static RequestParams api(Context context, String instance, String apiMethod) {
		// This is the base of every Instance/ApiMethod request. The Cookie value is whatever
		// UserInfoUtils.readCookies returns at the moment the params are built, so params built
		// before a login carry the earlier cookie.
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", UserInfoUtils.readCookies(context));
		params.addBodyParameter("Instance", instance);
		params.addBodyParameter("ApiMethod", apiMethod);
		return params;
	}

	/** api() 再加上登录用户的 clientId、mobilePhone */
	private static RequestParams mine(Context context, String instance, String apiMethod) {
		// The user fields go after Instance and ApiMethod and before any method-specific fields.
		RequestParams params = api(context, instance, apiMethod);
		addUser(context, params);
		return params;
	}

	/** 病历接口（*.do）：Cookie 头 + 登录用户 */
	private static RequestParams record(Context context) {
		// Differs from mine only in leaving out Instance and ApiMethod.
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", UserInfoUtils.readCookies(context));
		addUser(context, params);
		return params;
	}

	/**
	 * Expects readUserInfo to return a User object, since user is dereferenced without a check.
	 * Each field is sent only when Utils.isValue accepts it. mobilePhone is trimmed; clientId is
	 * sent as stored.
	 */
	private static void addUser(Context context, RequestParams params) {
		User user = UserInfoUtils.readUserInfo(context);
		if (Utils.isValue(user.get_clientId())) {
			params.addBodyParameter("clientId", user.get_clientId());
		}
		if (Utils.isValue(user.get_mobilePhone())) {
			params.addBodyParameter("mobilePhone", user.get_mobilePhone().trim());
		}
	}

	/** 值为 null 的字段不发送 */
	private static void put(RequestParams params, String name, String value) {
		// Only null is filtered out, so an empty string is still sent as an empty field. Fields
		// added through addBodyParameter directly (CodeId, isReturn, file) are always sent.
		if (value != null) {
			params.addBodyParameter(name, value);
		}
	}

	/**
	 * Booleans are sent as "1" or "0"; for example, isReturn=true becomes isReturn=1.
	 */
	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	// ---------------- 账号、验证码 ----------------

	/** General/SendVerificationCode: CodeId, mobilePhone, typeNO */
	public static RequestParams sendVerifyCode(Context context, String codeId, String mobilePhone, String typeNO) {
		// Built on api rather than mine, so mobilePhone appears once, taken from the argument, and
		// no clientId is sent.
		RequestParams params = api(context, "General", "SendVerificationCode");
		put(params, "CodeId", codeId);
		put(params, "mobilePhone", mobilePhone);
		put(params, "typeNO", typeNO);
		return params;
	}

	/** General/CheckVerificationCode: CodeId, mobilePhone, VerificationCode */
	public static RequestParams verificationCode(Context context, String codeId, String mobilePhone, String code) {
		RequestParams params = api(context, "General", "CheckVerificationCode");
		put(params, "CodeId", codeId);
		put(params, "mobilePhone", mobilePhone);
		put(params, "VerificationCode", code);
		return params;
	}

	/** User/ChangeMobilePhone: mobilePhone (新号码), VerificationCode, CodeId=ChangeMobilePhone */
	public static RequestParams changBindPhone(Context context, String mobilePhone, String code) {
		// CodeId is fixed here rather than passed in. The new number travels as mobilePhone, and
		// no user fields are added, so the current number is not in the body.
		RequestParams params = api(context, "User", "ChangeMobilePhone");
		put(params, "mobilePhone", mobilePhone);
		put(params, "VerificationCode", code);
		params.addBodyParameter("CodeId", "ChangeMobilePhone");
		return params;
	}

	/** Regs/Logout */
	public static RequestParams quitCurrentUser(Context context) {
		// Sends nothing beyond the cookie, the method names and the user fields added by mine.
		return mine(context, "Regs", "Logout");
	}

	/** User/ModifyName: linkmanName */
	public static RequestParams modifyNewName(Context context, String name) {
		RequestParams params = mine(context, "User", "ModifyName");
		put(params, "linkmanName", name);
		return params;
	}

	/** General/UploadFile: module=UserIcon, mobilePhone, file */
	public static RequestParams uploadUserIcon(Context context, File file, String mobilePhone) {
		// The file is always labelled image/png, whatever its actual content.
		return uploadFile(context, "UserIcon", file, mobilePhone, "image/png");
	}

	/** User/ModifyHeader: header (头像地址) */
	public static RequestParams modifyUserIcon(Context context, String header) {
		RequestParams params = mine(context, "User", "ModifyHeader");
		put(params, "header", header);
		return params;
	}

	/** User/FeedBack: content, contact */
	public static RequestParams userFeedBack(Context context, String content, String contact) {
		RequestParams params = mine(context, "User", "FeedBack");
		put(params, "content", content);
		put(params, "contact", contact);
		return params;
	}

	/** General/UploadFile: module, mobilePhone, file（multipart，类型 mimeType） */
	public static RequestParams uploadFile(Context context, String module, File file, String mobilePhone,
			String mimeType) {
		// Built on api, so the uploader is identified only by the cookie and the mobilePhone
		// argument. A null mobilePhone leaves the phone out entirely.
		RequestParams params = api(context, "General", "UploadFile");
		put(params, "module", module);
		put(params, "mobilePhone", mobilePhone);
		params.addBodyParameter("file", file, mimeType);
		return params;
	}

	// ---------------- 地区、诊所 ----------------

	/** User/GetProvince */
	public static RequestParams getClinicProvince(Context context) {
		// Region lookups use api only and send no user fields. The city and county calls are
		// chained: each sends, as parentId, the id of the level above.
		return api(context, "User", "GetProvince");
	}

	/** User/GetCity: parentId (省) */
	public static RequestParams getClinicCity(Context context, String provinceId) {
		RequestParams params = api(context, "User", "GetCity");
		put(params, "parentId", provinceId);
		return params;
	}

	/** User/GetCounty: parentId (市) */
	public static RequestParams getClinicCounty(Context context, String cityId) {
		RequestParams params = api(context, "User", "GetCounty");
		put(params, "parentId", cityId);
		return params;
	}

	/** User/GetClinicList: areaId (区县), category ("0" 诊所 "1" 医院), page */
	public static RequestParams getUserClinic(Context context, String countyId, String category, String page) {
		// page is a string, so callers format the page number themselves.
		RequestParams params = mine(context, "User", "GetClinicList");
		put(params, "areaId", countyId);
		put(params, "category", category);
		put(params, "page", page);
		return params;
	}

	/** User/SearchClinic: areaId, category, page, keyWords */
	public static RequestParams getSearchClinic(Context context, String countyId, String category, String page,
			String keyWords) {
		RequestParams params = mine(context, "User", "SearchClinic");
		put(params, "areaId", countyId);
		put(params, "category", category);
		put(params, "page", page);
		put(params, "keyWords", keyWords);
		return params;
	}

	/** User/ApplyHospitalClinic: applyName, fullName, addr, areaId, mobilePhone, workPhone */
	public static RequestParams openClinic(Context context, String applyName, String clinicName, String address,
			String countyId, String mobilePhone, String fixLine) {
		// Built on api, so the applicant's phone comes only from the argument and can differ from
		// the signed-in user's. clinicName is sent as fullName and fixLine as workPhone.
		RequestParams params = api(context, "User", "ApplyHospitalClinic");
		put(params, "applyName", applyName);
		put(params, "fullName", clinicName);
		put(params, "addr", address);
		put(params, "areaId", countyId);
		put(params, "mobilePhone", mobilePhone);
		put(params, "workPhone", fixLine);
		return params;
	}

	/** User/ApplyHospitalClinic: 同上，另加 category ("0" 诊所 "1" 医院) */
	public static RequestParams openClinic(Context context, String applyName, String clinicName, String address,
			String countyId, String mobilePhone, String fixLine, String category) {
		// Reuses the six-field request and appends category last. A null category makes the result
		// identical to the version without category.
		RequestParams params = openClinic(context, applyName, clinicName, address, countyId, mobilePhone, fixLine);
		put(params, "category", category);
		return params;
	}

	// ---------------- 加工厂、下单 ----------------

	/** User/GetUserFactory: 已关联的加工厂 */
	public static RequestParams getUserFactory(Context context) {
		// Takes no arguments; the server sees only the user fields that mine adds.
		return mine(context, "User", "GetUserFactory");
	}

	/** Order/GetToothColor */
	public static RequestParams getTeethColor(Context context) {
		// Catalogue lookups like this one and getAttachment are built with api, so they carry only
		// the cookie and the method names.
		return api(context, "Order", "GetToothColor");
	}

	/** Order/GetAttachment */
	public static RequestParams getAttachment(Context context) {
		return api(context, "Order", "GetAttachment");
	}

	/** Order/GetRemoveUnit: unit */
	public static RequestParams getRemoveUnit(Context context, String unit) {
		RequestParams params = api(context, "Order", "GetRemoveUnit");
		put(params, "unit", unit);
		return params;
	}

	/** Order/GetSalesMan: companyId */
	public static RequestParams getsalesMan(Context context, String companyId) {
		RequestParams params = mine(context, "Order", "GetSalesMan");
		put(params, "companyId", companyId);
		return params;
	}

	/** Order/GetLabel */
	public static RequestParams getLabelItem(Context context) {
		return mine(context, "Order", "GetLabel");
	}

	/** Order/AddLabel: LabelSub */
	public static RequestParams addLabelItem(Context context, String labelName) {
		// The label text is sent under the field name LabelSub.
		RequestParams params = mine(context, "Order", "AddLabel");
		put(params, "LabelSub", labelName);
		return params;
	}

	// ---------------- 订单 ----------------

	/** Order/GetOrderList: companyId, startTime, endTime, stateApp, page, keyWords */
	public static RequestParams getOrderList(Context context, String companyId, String beginTime, String endTime,
			String stateApp, String page, String keyWords) {
		// beginTime is sent as startTime. Any filter left null is simply absent; for example, a
		// null keyWords sends no keyWords field.
		RequestParams params = mine(context, "Order", "GetOrderList");
		put(params, "companyId", companyId);
		put(params, "startTime", beginTime);
		put(params, "endTime", endTime);
		put(params, "stateApp", stateApp);
		put(params, "page", page);
		put(params, "keyWords", keyWords);
		return params;
	}

	/** Order/GetUserOrderList: companyId, startTime, endTime, stateApp, page, type, keyWords */
	public static RequestParams getUserOrderList(Context context, String companyId, String startTime, String endTime,
			String stateApp, String page, String type, String keyWords) {
		// Same filters as getOrderList plus type, sent under a different ApiMethod.
		RequestParams params = mine(context, "Order", "GetUserOrderList");
		put(params, "companyId", companyId);
		put(params, "startTime", startTime);
		put(params, "endTime", endTime);
		put(params, "stateApp", stateApp);
		put(params, "page", page);
		put(params, "type", type);
		put(params, "keyWords", keyWords);
		return params;
	}

	/** Order/GetOrderDetail: type ("NormalOrder"/"ReturnOrder"), orderId */
	public static RequestParams getOrderDetail(Context context, String type, String orderId) {
		RequestParams params = mine(context, "Order", "GetOrderDetail");
		put(params, "type", type);
		put(params, "orderId", orderId);
		return params;
	}

	/** Order/GetOrderDetail: 同上，isReturn 为真时 type=ReturnOrder */
	public static RequestParams getOrderDetail(Context context, String orderId, boolean isReturn) {
		// false selects "NormalOrder", then the string overload builds the request.
		return getOrderDetail(context, isReturn ? "ReturnOrder" : "NormalOrder", orderId);
	}

	/** Order/GetOrderProcess: orderId */
	public static RequestParams getOrderProcess(Context context, String orderId) {
		RequestParams params = mine(context, "Order", "GetOrderProcess");
		put(params, "orderId", orderId);
		return params;
	}

	/** Order/CancelOrder: orderId, reason */
	public static RequestParams cancelOrder(Context context, String reason, String orderId) {
		// Takes reason before orderId, the reverse of returnFc's argument order, although both
		// send orderId first in the body. Because both are strings, swapped arguments at a call
		// site still compile.
		RequestParams params = mine(context, "Order", "CancelOrder");
		put(params, "orderId", orderId);
		put(params, "reason", reason);
		return params;
	}

	/** Order/ReturnFactory: orderId, reason */
	public static RequestParams returnFc(Context context, String orderId, String reason) {
		RequestParams params = mine(context, "Order", "ReturnFactory");
		put(params, "orderId", orderId);
		put(params, "reason", reason);
		return params;
	}

	/** Order/ApplyReject: untreadType, orderId, untreadMoney, reason, isReturn */
	public static RequestParams applyReject(Context context, String type, String orderId, String price,
			String reason, boolean isReturn) {
		RequestParams params = mine(context, "Order", "ApplyReject");
		put(params, "untreadType", type);
		put(params, "orderId", orderId);
		put(params, "untreadMoney", price);
		put(params, "reason", reason);
		params.addBodyParameter("isReturn", flag(isReturn));
		return params;
	}

	/** Order/GetRejectOrderInfo: orderId, isReturn */
	public static RequestParams getRejectOrderInfo(Context context, String orderId, boolean isReturn) {
		RequestParams params = mine(context, "Order", "GetRejectOrderInfo");
		put(params, "orderId", orderId);
		params.addBodyParameter("isReturn", flag(isReturn));
		return params;
	}

	/** Order/ApplyRework: orderId, OrderNoteText, OrderNoteImg, OrderNoteSound */
	public static RequestParams commitReason(Context context, String orderDetails, String partImage,
			String orderSound, String orderId) {
		// orderDetails is sent as OrderNoteText, partImage as OrderNoteImg and orderSound as
		// OrderNoteSound. orderId is last in the arguments but first in the body.
		RequestParams params = mine(context, "Order", "ApplyRework");
		put(params, "orderId", orderId);
		put(params, "OrderNoteText", orderDetails);
		put(params, "OrderNoteImg", partImage);
		put(params, "OrderNoteSound", orderSound);
		return params;
	}

	/** Order/AgainOrder: orderId, remark, companyId, Product (JSON), OrderNote (JSON 数组), isReturn */
	public static RequestParams commitReason(Context context, String orderId, String remark, String companyId,
			JSONObject product, JSONArray notes, boolean isReturn) {
		// Overloads the ApplyRework builder; passing the JSONObject and JSONArray arguments
		// selects this one. Product and OrderNote are each sent as one form field holding the
		// object's JSON text, and a null object leaves its field out.
		RequestParams params = mine(context, "Order", "AgainOrder");
		put(params, "orderId", orderId);
		put(params, "remark", remark);
		put(params, "companyId", companyId);
		put(params, "Product", product == null ? null : product.toString());
		put(params, "OrderNote", notes == null ? null : notes.toString());
		params.addBodyParameter("isReturn", flag(isReturn));
		return params;
	}

	/** Order/CommentOrder: orderId, satisfaction, speed, quality, content, isReturn */
	public static RequestParams commitAssess(Context context, String satisfaction, String orderId, String speed,
			String quality, String content, boolean isReturn) {
		// satisfaction comes before orderId in the arguments. The ratings are passed through as
		// strings, unchanged.
		RequestParams params = mine(context, "Order", "CommentOrder");
		put(params, "orderId", orderId);
		put(params, "satisfaction", satisfaction);
		put(params, "speed", speed);
		put(params, "quality", quality);
		put(params, "content", content);
		params.addBodyParameter("isReturn", flag(isReturn));
		return params;
	}

	/** Order/ConfirmGather: orderId, isReturn */
	public static RequestParams confirmGather(Context context, String orderId, boolean isReturn) {
		// isReturn is always sent, as "0" when false.
		RequestParams params = mine(context, "Order", "ConfirmGather");
		put(params, "orderId", orderId);
		params.addBodyParameter("isReturn", flag(isReturn));
		return params;
	}

	/** Order/GetPayId: billId (订单号的 JSON 数组) */
	public static RequestParams getPayId(Context context, JSONArray billIds) {
		// The array is sent as its JSON text in one field; for example, ids a and b become
		// billId=["a","b"]. A null array omits billId.
		RequestParams params = mine(context, "Order", "GetPayId");
		put(params, "billId", billIds == null ? null : billIds.toString());
		return params;
	}

	/** Order/ConfirmProduct: billId (JSON 数组) */
	public static RequestParams confirmProduct(Context context, JSONArray billIds) {
		RequestParams params = mine(context, "Order", "ConfirmProduct");
		put(params, "billId", billIds == null ? null : billIds.toString());
		return params;
	}

	/** Order/SendPayVerificationCode: companyId（验证码发给该厂业务员） */
	public static RequestParams sendVerifyCodeOrder(Context context, String companyId) {
		// Built on api, so no user fields are added; companyId is the only identifying field.
		RequestParams params = api(context, "Order", "SendPayVerificationCode");
		put(params, "companyId", companyId);
		return params;
	}

	/** Order/PayOrderList: companyId, operationer (业务员), VerificationCode, billId (JSON 数组) */
	public static RequestParams beginPayOrderList(Context context, String companyId, String salesmanId, String code,
			JSONArray billIds) {
		// salesmanId is sent as operationer. The bill ids go as one JSON-text field, as in
		// getPayId.
		RequestParams params = mine(context, "Order", "PayOrderList");
		put(params, "companyId", companyId);
		put(params, "operationer", salesmanId);
		put(params, "VerificationCode", code);
		put(params, "billId", billIds == null ? null : billIds.toString());
		return params;
	}

	// ---------------- 病历（*.do） ----------------

	/** addRecord.do / changeRecord: recordId, typeId, clientId, patientId, patientConditionId, name, advice, 牙位 */
	public static RequestParams commitEmrdata(Context context, EmrCase emrCase) {
		// Builds the header itself instead of calling record, because clientId is chosen per case.
		// The case's own clientId is used when Utils.isValue accepts it, otherwise the signed-in
		// user's. mobilePhone still comes from the user, trimmed.
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", UserInfoUtils.readCookies(context));
		User user = UserInfoUtils.readUserInfo(context);
		if (Utils.isValue(user.get_mobilePhone())) {
			params.addBodyParameter("mobilePhone", user.get_mobilePhone().trim());
		}
		String clientId = Utils.isValue(emrCase.getClientId()) ? emrCase.getClientId() : user.get_clientId();
		put(params, "clientId", clientId);
		put(params, "recordId", emrCase.getRecordId());
		String typeId = emrCase.getTypeId();
		// Falls back to the nested EmrType's id only when Utils.isValue rejects the case's typeId
		// and an EmrType is present. Otherwise the raw value is used, and if it is null the field
		// is omitted.
		if (!Utils.isValue(typeId) && emrCase.getEmrType() != null) {
			typeId = emrCase.getEmrType().getTypeId();
		}
		put(params, "typeId", typeId);
		put(params, "patientId", emrCase.getPatientId());
		put(params, "patientConditionId", emrCase.getPatientConditionId());
		put(params, "name", emrCase.getName());
		put(params, "advice", emrCase.getAdvice());
		// The four tooth-position quadrants are sent exactly as stored in the case.
		put(params, "positionTopLeft", emrCase.getPositionTopLeft());
		put(params, "positionTopRight", emrCase.getPositionTopRight());
		put(params, "positionBottomLeft", emrCase.getPositionBottomLeft());
		put(params, "positionBottomRight", emrCase.getPositionBottomRight());
		return params;
	}

	/** add/changePatientCondition.do: patientConditionId, condition, medicalHistory, examinationOfMouth, ... 牙位 */
	public static RequestParams commitCondition(Context context, Condition condition) {
		RequestParams params = record(context);
		// Field names follow the getters, except that getConditionId is sent as
		// patientConditionId.
		put(params, "patientConditionId", condition.getConditionId());
		put(params, "condition", condition.getCondition());
		put(params, "medicalHistory", condition.getMedicalHistory());
		put(params, "examinationOfMouth", condition.getExaminationOfMouth());
		put(params, "dagnosticResults", condition.getDagnosticResults());
		put(params, "treatmentPlan", condition.getTreatmentPlan());
		put(params, "positionTopLeft", condition.getPositionTopLeft());
		put(params, "positionTopRight", condition.getPositionTopRight());
		put(params, "positionBottomLeft", condition.getPositionBottomLeft());
		put(params, "positionBottomRight", condition.getPositionBottomRight());
		return params;
	}

	/** addPatientInfo.do / 修改: patientId, name, age, gender, married, address, contact, ... */
	public static RequestParams commitSufferInfo(Context context, Patient patient) {
		RequestParams params = record(context);
		// Every field passes through put. An edit that leaves, say, occupation null therefore
		// sends no occupation field at all.
		put(params, "patientId", patient.getPatientId());
		put(params, "name", patient.getName());
		put(params, "age", patient.getAge());
		put(params, "gender", patient.getGender());
		put(params, "married", patient.getMarried());
		put(params, "address", patient.getAddress());
		put(params, "contact", patient.getContact());
		put(params, "otherContact", patient.getOtherContact());
		put(params, "occupation", patient.getOccupation());
		put(params, "treatmentDate", patient.getTreatmentDate());
		put(params, "endTreatmentDate", patient.getEndTreatmentDate());
		return params;
	}

	/** add/changeCourseOfDisease.do: courseId, recordId, remark, courseType, createdTime, addAttachment, attachIdIdArr */
	public static RequestParams commitCourse(Context context, Course course) {
		RequestParams params = record(context);
		// The course's getters map one-to-one onto fields, with attachIdIdArr sent exactly as
		// given.
		put(params, "courseId", course.getCourseId());
		put(params, "recordId", course.getRecordId());
		put(params, "remark", course.getRemark());
		put(params, "courseType", course.getCourseType());
		put(params, "createdTime", course.getCreatedTime());
		put(params, "addAttachment", course.getAddAttachment());
		put(params, "attachIdIdArr", course.getAttachIdIdArr());
		return params;
	}

	/** delRecord.do: recordId */
	public static RequestParams deleteRecord(Context context, String recordId) {
		RequestParams params = record(context);
		// Sends only recordId, apart from the cookie and user fields.
		put(params, "recordId", recordId);
		return params;
	}

	/** GET 地址：baseUrl?k=v&...（UTF-8 编码，null 作空串） */
	public static String getDataUrl(String baseUrl, HashMap<String, String> query) {
		// A null or empty map returns baseUrl unchanged, even when baseUrl is null. Keys and
		// values are form-encoded, so a space becomes '+'. For example, "/list" with {q="a b"}
		// gives "/list?q=a+b", and "/list?x=1" with the same map gives "/list?x=1&q=a+b".
		if (query == null || query.isEmpty()) {
			return baseUrl;
		}
		StringBuilder sb = new StringBuilder(baseUrl);
		char sep = baseUrl.indexOf('?') < 0 ? '?' : '&';
		try {
			// HashMap iteration order is unspecified, so the order of parameters in the URL can
			// differ between maps holding the same entries.
			for (Map.Entry<String, String> entry : query.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value yields "key=" with nothing after the equals sign.
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
