/*
 * Lets the user create a patient record or edit an existing one. When the activity is started with
 * a "patientId" extra, it fetches that record with a GET and fills the form through refreshView;
 * otherwise the form starts empty. Tapping save copies every form field into mPatient and POSTs it
 * to the change endpoint when an id is known, or to the add endpoint when it is not. On a "1"
 * state the patient, now carrying its id, goes back to the caller as the "patient" extra with
 * RESULT_OK. Gender, marital status and the two treatment dates are picked through dialogs that
 * write into fields read at save time.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.bean.Patient;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.dialog.DialogHint;
import com.sollelix.dialog.MyRadioDialog;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.utils.Utils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.widget.TitleBar;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSufferActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar mTitleBar;
	
	private LinearLayout mLayoutTreatTime, mLayoutFinishTime,mLayoutChooseSex,mLayoutMarital;
	
	private TextView mTvFinshTime, mTvtreatTime,mSufferGender,mSufferMarried;

	/**
	 * Hold the checked dialog index as a string, or the server value after refreshView; both stay
	 * null until one of these happens and are copied into mPatient only on save.
	 */
	private String mSex,marital;  // 性别、婚姻状况，性别 1为男
	
	private String[] category;

	private EditText mEtSufferName, mEtSufferAge, mEtSufferAddress, mEtSufferJob, mEtSufferPhone,
			mEtSufferOtherPhone;
	
	private Patient mPatient;

	private Button mBtnSave;
	
	private Dialog mDialog;
	
	/**
	 * Set only on save or after a successful fetch; while it is non-empty, leaving the screen asks
	 * for confirmation first.
	 */
	private String mSufferName;
	
	private TimePopupWindow mTimeWindow;
	
	/**
	 * Tells the shared date popup's callback which date to fill; the row click sets it just before
	 * opening the popup.
	 */
	private boolean isBeginTime;
	
	private DialogHint mDialogHint;
	
	/**
	 * Null or empty means add mode; after a successful add it is filled from the server response.
	 */
	private String patientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_suffer);
		// initView must run before initData, because initData dereferences mTitleBar and mDialog,
		// which initView creates.
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		category = getResources().getStringArray(R.array.marital);
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mLayoutTreatTime = (LinearLayout) findViewById(R.id.layout_treatTime);
		mLayoutFinishTime = (LinearLayout) findViewById(R.id.layout_finishTime);
		mLayoutChooseSex = (LinearLayout)findViewById(R.id.ll_chooseSex);
		mLayoutMarital = (LinearLayout)findViewById(R.id.layout_marital);
		mTvFinshTime = (TextView) findViewById(R.id.treat_finish_time);
		mTvtreatTime = (TextView) findViewById(R.id.treat_time);
		mEtSufferName = (EditText) findViewById(R.id.et_sufferName);
		mEtSufferAge = (EditText) findViewById(R.id.et_age);
		mSufferGender = (TextView)findViewById(R.id.tv_sex);
		mSufferMarried = (TextView)findViewById(R.id.tv_marital);
		mEtSufferAddress = (EditText) findViewById(R.id.et_address);
		mEtSufferJob = (EditText) findViewById(R.id.et_work);
		mEtSufferPhone = (EditText) findViewById(R.id.contact_way);
		mEtSufferOtherPhone = (EditText) findViewById(R.id.et_other_way);
		mBtnSave = (Button) findViewById(R.id.btnSave);
		// The confirm button of this hint leaves the screen without saving anything.
		mDialogHint = new DialogHint(this, getResources().getString(R.string.tip_save_content), new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void initData() {
		patientId = getIntent().getStringExtra("patientId");
		// The fetch is asynchronous, so its success callback later replaces the empty Patient
		// created just below.
		if (patientId != null && !patientId.equals("")) {
			getSufferInfo(patientId);
		}
		mPatient = new Patient();
		mTitleBar.setLeftButton(R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(mSufferName !=null && !mSufferName.equals("")){
					mDialogHint.show();
				}else{
					finish();
				}
			}
		});
		mTitleBar.setTitle(R.string.suffer_info);
		mTimeWindow = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		// 时间选择后回调
		mTimeWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				if (isBeginTime) {
					// Dates go into mPatient as soon as they are picked, unlike the text fields,
					// which are only copied on save.
					mPatient.setTreatmentDate(ViewUtils.getTime(date));
					mTvtreatTime.setText(ViewUtils.getTime(date));
				} else {
					mPatient.setEndTreatmentDate(ViewUtils.getTime(date));
					mTvFinshTime.setText(ViewUtils.getTime(date));
				}
			}
		});
	}

	@Override
	protected void setListener() {
		super.setListener();
		mLayoutFinishTime.setOnClickListener(this);
		mLayoutTreatTime.setOnClickListener(this);
		mLayoutChooseSex.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mLayoutMarital.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		if(mSufferName !=null && !mSufferName.equals("")){
			mDialogHint.show();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// The name is trimmed, so a name of only spaces counts as empty: it shows the toast
			// and sends no request.
			mSufferName = mEtSufferName.getText().toString().trim();
			mPatient.setAge(mEtSufferAge.getText().toString().trim());
			mPatient.setGender(mSex);
			mPatient.setMarried(marital);
			mPatient.setAddress(mEtSufferAddress.getText().toString().trim());
			mPatient.setContact(mEtSufferPhone.getText().toString().trim());
			mPatient.setOtherContact(mEtSufferOtherPhone.getText().toString().trim());
			mPatient.setOccupation(mEtSufferJob.getText().toString().trim());
			if (mSufferName != null && !mSufferName.equals("")) {
				mPatient.setName(mSufferName);
				//  提交患者信息，新增时服务器返回patientId
				if (patientId != null && !patientId.equals("")) {
					commitData(mPatient,"https://backend.example:8803/soya/user/disease/changePatientInfo.do");
				}else {
					commitData(mPatient,"https://backend.example:8803/soya/user/disease/addPatientInfo.do");
				}
			} else {
				ToastUtils.shortShow(R.string.tip_write_name);
			}
			break;
		case R.id.ll_chooseSex:
			// The gender dialog gets no option array, while the marital dialog gets the
			// R.array.marital strings loaded in initView.
			showSpecialRadioDialog("sex",1,R.string.sex_2,null);
			break;
		case R.id.layout_marital:
			showSpecialRadioDialog("marital",1,R.string.marital_status_2,category);
			break;
		case R.id.layout_treatTime:
			isBeginTime = true;
			// Both date rows open the same popup, starting at today's date.
			mTimeWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			break;
		case R.id.layout_finishTime:
			isBeginTime = false;
			mTimeWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			break;
		default:
			break;
		}
	}

	public void commitData(final Patient patient,String url) {
		// The one progress dialog is shared by every request; each callback dismisses it whether
		// the request succeeds or fails.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		// Final because the success callback passes this same HttpUtils to changeCookie.
		final HttpUtils http = new HttpUtils();
		RequestParams params = MakeJson.commitSufferInfo(this,patient);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						String result = responseInfo.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								String state = object.optString("state");
								// Only state "1" counts as success; any other state, or unparsable
								// JSON, leaves the screen open with no message.
								if (state.equals("1")) {
									String cookie = UserInfoUtils.readCookies(EditSufferActivity.this);
									UserInfoUtils.changeCookie(EditSufferActivity.this, cookie, http);
									ToastUtils.shortShow(R.string.save_success);
									// In add mode the new id is read from "message"; in edit mode
									// the id from the intent is kept. Either way it is set on the
									// patient that is returned.
									if(patientId == null || patientId.equals("")){
										patientId = object.optString("message");
									}
									patient.setPatientId(patientId);
									Intent intent = new Intent();
									intent.putExtra("patient", patient);
									setResult(RESULT_OK, intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mDialog.dismiss();
					}
				});

	}

	public void getSufferInfo(String patientId) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("patientId", patientId);
		RequestParams params = new RequestParams();
		// The stored cookie is attached by hand as a request header for this fetch.
		params.addHeader("Cookie",
				UserInfoUtils.readCookies(EditSufferActivity.this));
		HttpUtils http = new HttpUtils();
		// Responses fetched through this HttpUtils are cached for 5000 ms.
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpRequest.HttpMethod.GET, MakeJson.getDataUrl("https://backend.example:8803/soya/user/disease/getPatientInfoInfo.do", map),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mDialog.dismiss();
						String result = info.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								String state = object.optString("state");
								if (state.equals("1")) {
									// The parsed patient replaces mPatient, so values the form
									// does not show stay in the object and are sent by the next
									// save.
									mPatient = Patient.getPatientInfo(result);
									refreshView(mPatient);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mDialog.dismiss();
					}
				});
	}
	
	private void showSpecialRadioDialog(String strKey, 
			int nSex, final int nTitleId, String[] category) {
		
		final MyRadioDialog specialDialog = new MyRadioDialog(this, R.style.MyDialog,
				R.layout.radio_dialog, nTitleId, category, strKey, nSex);
				
			specialDialog.setOnClickListenerForConfirm(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {	
					
				// The title id tells the two dialogs apart; for example, a checked index of 1 is
				// stored as "1", and the label comes from getKey.
				switch(nTitleId){
				
				case R.string.sex_2:
					mSex = specialDialog.getCheckedIndex() + "";
					mSufferGender.setText(specialDialog.getKey());
					break;
					
				case R.string.marital_status_2:
					marital = specialDialog.getCheckedIndex() + "";
					mSufferMarried.setText(specialDialog.getKey());
					break;
				}
				specialDialog.dismiss();
			}
		});
		specialDialog.show();
	}
	
	public void refreshView(Patient patient){
		mSufferName = patient.getName();
		mEtSufferName.setText(mSufferName);
		mEtSufferAge.setText(patient.getAge());
		// Keeping the loaded values means a save made without reopening the dialogs sends the
		// original gender and marital status.
		mSex = patient.getGender(); // 未重新选择时保存原来的性别、婚姻状况
		marital = patient.getMarried();
		// The labels are set only when Utils.isValue accepts the value: gender "1" shows 男 and
		// anything else 女; marital "1" shows 未婚, "2" shows 已婚, and any other value a blank.
		if(Utils.isValue(patient.getGender()))
			mSufferGender.setText(patient.getGender().equals("1") ? "男" : "女");
		if(Utils.isValue(patient.getMarried())){
			mSufferMarried.setText(patient.getMarried().equals("1") ? "未婚": (patient.getMarried().equals("2")? "已婚" : ""));
		}
		mEtSufferAddress.setText(patient.getAddress());
		mEtSufferJob.setText(patient.getOccupation());
		mEtSufferPhone.setText(patient.getContact());
		mEtSufferOtherPhone.setText(mPatient.getOtherContact());
		mTvtreatTime.setText(mPatient.getTreatmentDate());
		mTvFinshTime.setText(mPatient.getEndTreatmentDate());
	}
	
}
