/*
 * Screen for creating or editing one dental medical record (an EmrCase passed in by the launching
 * Intent under "emrcase"). getData fills the header views from that record and the logged-in user;
 * onClick opens sub-screens and onActivityResult copies their results back into mEmrCase. Most
 * changes then POST the whole record through createRecordId, and the first successful response
 * supplies the recordId that later calls and the course list depend on. Tooth selections live in
 * the 2×16 isChecked grid, which updateToothPosition turns into both the tooth images and the four
 * quadrant strings stored on the record.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.adapter.CourseAdapter;
import com.sollelix.bean.Condition;
import com.sollelix.bean.Course;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.Patient;
import com.sollelix.bean.Position;
import com.sollelix.bean.User;
import com.sollelix.utils.DensityUtil;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ToothPositionUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.utils.Utils;
import com.sollelix.widget.EmrChoosePopwindow;
import com.sollelix.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增病历
 */
public class AddEmrActivity extends BaseActivity implements View.OnClickListener,
		EmrChoosePopwindow.ClassificationListener {

	/**
	 * Shared record object; every sub-screen result is written into it before it is posted, so it
	 * always carries the latest state.
	 */
	private EmrCase mEmrCase;// 病历对象
	private RelativeLayout mLayoutSuffer, mLayoutPosition, mLayoutProcess,
			mLayoutClassifaction, mLayoutDetail, mLayoutCharge;
	private Button mbtnAddCourse;
	private TextView mSufferName, mHospitalName, mTvAdvice;
	private ListView mCourseListView;
	private CourseAdapter mAdapter;// 病程适配器
	private LinearLayout tooth_top, tooth_bottom;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int FLAG_POSITION = 1;// 编辑牙齿位置的flag
	public static final int EDIT_SUFFER_INFO = 2;// 编辑患者信息的flag
	public static final int FLAG_CONDITION = 3;// 疾病档案的flage
	public static final int FLAG_ASKED = 4;// 响应就诊嘱托的flage
	public static final int FLAG_COURSE = 5;// 响应病程编辑flag
	private TitleBar mTitleBar;

	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout mToothPosition;// 编辑好的牙齿位置布局
	private TextView mClassification;
	private EmrChoosePopwindow mEmrChooseWindow;// 选择病历对话框
	private String clientId;
	private String typeId, fullName; // 病例类型id,用户的全名（昵称）
	private String patientId, advice, conditionId, recordId;
	private static final String TAG = "AddEmrActivity";
	private User mUser; // 登录用户
	private ArrayList<Course> mCourseList;// 病程集合
	/**
	 * Tooth selection grid indexed [row][column]: row 0 is the top jaw and row 1 the bottom,
	 * columns 0–15 run left to right; null until a position is loaded or chosen.
	 */
	private boolean[][] isChecked;
	/**
	 * Same [2][16] layout as isChecked, filled in initView from the children of the two tooth
	 * rows.
	 */
	private ImageView[][] mPositionArr; // 牙齿图片数组
	/**
	 * Single progress dialog shared by both network calls; whichever response arrives first
	 * dismisses it.
	 */
	private Dialog mDialog;

	/* 放着正常牙位图片的数组 */
	private int[] mImageResourse = { R.drawable.teeth_position1_click,
			R.drawable.teeth_position2_click, R.drawable.teeth_position3_click,
			R.drawable.teeth_position4_click, R.drawable.teeth_position5_click,
			R.drawable.teeth_position6_click, R.drawable.teeth_position7_click,
			R.drawable.teeth_position8_click };

	private ArrayList<String> urlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initView looks up views, and initView must run
		// before initData, because getData writes into those views.
		setContentView(R.layout.activity_add_emr);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}

	public void initView() {

		mAdapter = new CourseAdapter(this);

		lp.topMargin = DensityUtil.dip2px(this, 20);
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		mCourseListView = (ListView) findViewById(R.id.list_course);
		// Record fields sit in a header view of the course list, so they scroll together with the
		// course entries the adapter supplies.
		View headView = getLayoutInflater().inflate(R.layout.emr_headview, null);
		mCourseListView.addHeaderView(headView);
		mCourseListView.setAdapter(mAdapter);

		mLayoutSuffer = (RelativeLayout) headView.findViewById(R.id.rl_sufferName);
		mLayoutPosition = (RelativeLayout) headView.findViewById(R.id.rl_toothPosition);
		mLayoutProcess = (RelativeLayout) headView.findViewById(R.id.rl_process);
		mToothPosition = (LinearLayout) headView.findViewById(R.id.layout_position);
		mLayoutClassifaction = (RelativeLayout) headView.findViewById(R.id.rl_classification);
		mLayoutDetail = (RelativeLayout) headView.findViewById(R.id.rl_details);
		mLayoutCharge = (RelativeLayout) headView.findViewById(R.id.rl_charge);
		mbtnAddCourse = (Button) headView.findViewById(R.id.btnAddCourse);

		mSufferName = (TextView) headView.findViewById(R.id.sufferName);
		tooth_top = (LinearLayout) headView.findViewById(R.id.tooth_top_item);
		tooth_bottom = (LinearLayout) headView.findViewById(R.id.tooth_bottom_item);
		mHospitalName = (TextView) headView.findViewById(R.id.hosipital);
		mClassification = (TextView) headView.findViewById(R.id.classification);
		mTvAdvice = (TextView) headView.findViewById(R.id.advice);

		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setTitle(R.string.add_emr);
		mTitleBar.setLeftButton(R.drawable.btn_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Assumes each tooth row layout has at least 16 ImageView children in display order.
		mPositionArr = new ImageView[2][16];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 16; j++) {
				if (i == 0) {
					mPositionArr[i][j] = (ImageView) tooth_top.getChildAt(j);
				} else {
					mPositionArr[i][j] = (ImageView) tooth_bottom.getChildAt(j);
				}
			}
		}
	}

	public void initData() {
		getData();
		urlList = new ArrayList<String>();
		mEmrChooseWindow = new EmrChoosePopwindow(this);
		mEmrChooseWindow.setClassificationListener(this);

		// Without a clientId from the user profile the doctor is sent to fill in their data first
		// and this screen closes.
		if (!Utils.isValue(clientId)) {
			ToastUtils.shortShow(R.string.tip_write_doctorData);
			startActivity(new Intent(this, EditorUserDataActivity.class));
			finish();
		}
	}

	public void getData() {
		// The launching Intent must provide this extra with a non-null EmrType, otherwise the
		// following lines throw.
		mEmrCase = (EmrCase) getIntent().getSerializableExtra("emrcase");
		mClassification.setText(mEmrCase.getEmrType().getTypeName());
		typeId = mEmrCase.getEmrType().getTypeId();
		mEmrCase.setTypeId(typeId);
		mUser = UserInfoUtils.readUserInfo(this);
		clientId = mUser.getClientId();

		mEmrCase.setClientId(clientId);
		fullName = mUser.getFullName();
		mHospitalName.setText(fullName);
		patientId = mEmrCase.getPatientId();
		mSufferName.setText(mEmrCase.getName());

		if (mEmrCase.getName() != null && !mEmrCase.getName().equals("")) {
			mTitleBar.setTitle(mEmrCase.getName());
		}
		advice = mEmrCase.getAdvice();
		conditionId = mEmrCase.getPatientConditionId();
		recordId = mEmrCase.getRecordId();

		// 显示就诊嘱托
		if (advice != null && !advice.equals("")) {
			mTvAdvice.setVisibility(View.VISIBLE);
			mTvAdvice.setText(advice);
		}

		String lt = mEmrCase.getPositionTopLeft();
		String lb = mEmrCase.getPositionBottomLeft();
		String rt = mEmrCase.getPositionTopRight();
		String rb = mEmrCase.getPositionBottomRight();
		// The position section is shown only when at least one quadrant string holds a value; the
		// strings are converted back into the grid so the images and later edits start from the
		// saved selection.
		if (Utils.isValue(lt) || Utils.isValue(rt) || Utils.isValue(rb)
				|| Utils.isValue(lb)) {
			mToothPosition.setVisibility(View.VISIBLE);
			isChecked = ToothPositionUtils.getToothChecked(lt, rt, lb, rb);
			updateToothPosition(isChecked, mPositionArr, mEmrCase);
		}

		// Courses can only be fetched for a record that already exists on the server.
		if (recordId != null && !recordId.equals("")) {
			getCourseDatail(recordId);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		mLayoutSuffer.setOnClickListener(this);
		mLayoutPosition.setOnClickListener(this);
		mLayoutProcess.setOnClickListener(this);
		mLayoutClassifaction.setOnClickListener(this);
		mLayoutCharge.setOnClickListener(this);
		mLayoutDetail.setOnClickListener(this);
		mbtnAddCourse.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Editing the patient is always allowed; the other detail screens below require a
		// patientId first, since the record is only created after a patient is chosen.
		case R.id.rl_sufferName: // 编辑患者信息
			Intent info = new Intent(this, EditSufferActivity.class);
			info.putExtra("patientId", patientId);
			startActivityForResult(info, EDIT_SUFFER_INFO);
			break;

		case R.id.rl_classification:
			// The chosen type comes back through refreshView.
			mEmrChooseWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);

			break;

		case R.id.rl_details: // 疾病档案
			if (patientId != null && !patientId.equals("")) {
				Intent detail = new Intent(this, ConditionActivity.class);
				detail.putExtra("conditionId", conditionId);
				detail.putExtra("recordId", recordId);
				startActivityForResult(detail, FLAG_CONDITION);
			} else {
				ToastUtils.shortShow(R.string.tip_add_sufferInfo);
			}
			break;

		case R.id.rl_toothPosition: // 编辑牙齿位置
			Intent intent = new Intent(this, InputPositionActivity.class);
			// The existing selection is sent as two boolean arrays, "position0" for the top row
			// and "position1" for the bottom, only when a selection already exists.
			intent.putExtra("emrcase", true);
			if (isChecked != null) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < 2; i++) {
					bundle.putBooleanArray("position" + i, isChecked[i]);
				}
				intent.putExtras(bundle);
			}

			startActivityForResult(intent, FLAG_POSITION);
			break;

		case R.id.rl_charge: // 就诊嘱托
			if (patientId != null && !patientId.equals("")) {
				Intent doctorAdvice = new Intent(this, DoctorAskedActivity.class);
				doctorAdvice.putExtra("advice", advice);
				startActivityForResult(doctorAdvice, FLAG_ASKED);
			}else{
				ToastUtils.shortShow(R.string.tip_add_sufferInfo);
			}
			break;

		case R.id.rl_process: // 编辑病程
		case R.id.btnAddCourse:
			if (patientId != null && !patientId.equals("")) {
				Intent process = new Intent(this, CreateActivity.class);
				process.putExtra("recordId", recordId);
				startActivityForResult(process, FLAG_COURSE);
			} else {
				ToastUtils.shortShow(R.string.tip_add_sufferInfo);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null result Intent is ignored for every request code, so cancelled sub-screens leave
		// the record unchanged.
		if (data != null) {
			if (requestCode == FLAG_POSITION && resultCode == RESULT_OK) {
				Position position = (Position) data
						.getSerializableExtra("mOrderPosition");
				// Amount zero means no tooth is selected, so the position section is hidden but
				// the now-empty grid is still applied and saved.
				if (position.getAmount() > 0) {
					mToothPosition.setVisibility(View.VISIBLE);
				} else {
					mToothPosition.setVisibility(View.GONE);
				}
				isChecked = position.getIsChecked();
				updateToothPosition(isChecked, mPositionArr, mEmrCase);

				createRecordId(
						mEmrCase,
						"https://api.clinic.example:8803/app/user/disease/changeRecord.do");
			} else if (requestCode == EDIT_SUFFER_INFO && resultCode == RESULT_OK) {
				Patient patient = (Patient) data.getSerializableExtra("patient");
				mSufferName.setText(patient.getName());

				// Only the first chosen patient creates the record through addRecord; later
				// patient edits change just the displayed name.
				if (patientId == null || patientId.equals("")) {
					patientId = patient.getPatientId();
					mEmrCase.setPatientId(patientId);
					createRecordId(
							mEmrCase,
							"https://api.clinic.example:8803/app/user/disease/addRecord.do");
				}
			} else if (requestCode == FLAG_CONDITION && resultCode == RESULT_OK) {
				Condition condition = (Condition) data.getSerializableExtra("condition");

				// The condition id is stored and saved only the first time; a later different
				// condition is not written to the record.
				if (conditionId == null || conditionId.equals("")) {
					conditionId = condition.getConditionId();
					mEmrCase.setPatientConditionId(conditionId);
					createRecordId(
							mEmrCase,
							"https://api.clinic.example:8803/app/user/disease/changeRecord.do");
				}
			} else if (requestCode == FLAG_ASKED && resultCode == RESULT_OK) {
				advice = data.getStringExtra("asked");
				// Hidden first so that an empty advice clears the display; empty advice is neither
				// written to the record nor posted.
				mTvAdvice.setVisibility(View.GONE);

				if (advice != null && !advice.equals("")) {
					mTvAdvice.setVisibility(View.VISIBLE);
					mTvAdvice.setText(advice);
					mEmrCase.setAdvice(advice);
					createRecordId(
							mEmrCase,
							"https://api.clinic.example:8803/app/user/disease/changeRecord.do");
				}
			} else if (requestCode == FLAG_COURSE && resultCode == RESULT_OK) {// 病程编辑返回
				// Returning from the course editor just reloads the list for the current recordId.
				getCourseDatail(recordId);
			}
		}
	}

	// 病历类型的监听事件
	@Override
	public void refreshView(String typeId, String typeName) {
		mClassification.setText(typeName);
		this.typeId = typeId;
		mEmrCase.setTypeId(typeId);
		createRecordId(mEmrCase,
				"https://api.clinic.example:8803/app/user/disease/changeRecord.do");
	}

	/**
	 * @Description 创建或编辑recordId
	 */
	public void createRecordId(EmrCase emrCase, String url) {
		// Dismissing before showing keeps a single visible dialog when requests overlap.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		// The whole EmrCase is serialized, so every call sends all current fields, not just the
		// one that changed.
		RequestParams params = MakeJson.commitEmrdata(this, emrCase);

		final HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mDialog.dismiss();
						String result = info.result;
						if (result == null || result.equals("")) {
							return;
						}
						try {
							JSONObject object = new JSONObject(result);
							// A "state" of "1" means success; otherwise "message" holds the error
							// text shown to the user.
							if (object.optString("state")
									.equals("1")) {
								ToastUtils.shortShow(R.string.tip_operating_success);
								// The cookie is refreshed from this request's client after each
								// success, for use by later requests.
								UserInfoUtils
										.changeCookie(
												AddEmrActivity.this,
												UserInfoUtils
														.readCookies(AddEmrActivity.this),
												http);
								// On the first successful save "message" holds the new record's
								// id; once recordId is set later responses never replace it.
								if (recordId == null
										|| recordId.equals("")) {
									recordId = object
											.optString("message");
									mEmrCase.setRecordId(recordId);
								}
							} else {
								ToastUtils.shortShow(object.optString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						mDialog.dismiss();
						ToastUtils.shortShow("操作失败");
					}
				});
	}

	/**
	 * @Description 获取本次病程详情
	 */
	public void getCourseDatail(String recordId) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("recordId", recordId);
		RequestParams params = new RequestParams();
		// The request is authenticated only by the stored cookie header; recordId goes in the
		// query string built by getDataUrl.
		params.addHeader("Cookie", UserInfoUtils.readNewCookies(this));
		HttpUtils http = new HttpUtils();
		String url = MakeJson
				.getDataUrl(
						"https://api.clinic.example:8803/app/user/disease/getCourseOfDiseaseList.do",
						map);
		http.configCurrentHttpCacheExpiry(5000);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							if (obj.optString("state").equals("1")) {
								mCourseList = Course.getCourseList(result);
								// With no courses the add-course button is hidden and the adapter
								// keeps its previous data; otherwise the list is replaced and
								// redrawn.
								if (mCourseList == null
										|| mCourseList.isEmpty()) {// 没有病程时隐藏添加病程按钮
									mbtnAddCourse.setVisibility(View.GONE);
								} else {
									mbtnAddCourse
											.setVisibility(View.VISIBLE);
									mAdapter.setData(mCourseList);
									mAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						mDialog.dismiss();
					}
				});
	}

	/**
	 * @Description 按照传进来的checked数组更新界面上的牙位图片显示
	 * @param checked
	 *            根据此数组更新生成新的图片
	 * @param position
	 *            需要更新的牙位图片集合
	 */
	public void updateToothPosition(boolean[][] checked,
			ImageView[][] position, EmrCase emrCase) {
		StringBuilder leftBottom = new StringBuilder();
		StringBuilder leftTop = new StringBuilder();
		StringBuilder rightBottom = new StringBuilder();
		StringBuilder rightTop = new StringBuilder();

		for (int i = 0; i < 2; i++) {

			for (int j = 0; j < 16; j++) {
				if (checked[i][j]) {

					// Left half (columns 0–7) counts outward from column 7, so the tooth number is
					// 8−j and the image index 7−j.
					if (i == 0 && j < 8) {
						// 替换成正常牙位的图片
						position[i][j]
								.setImageResource(mImageResourse[7 - j]);
						leftTop.append(8 - j);
					} else if (i == 0 && j >= 8) {
						// 替换成正常牙位的图片
						position[i][j]
								.setImageResource(mImageResourse[j - 8]);
						rightTop.append(j - 7);
					}

					if (i == 1 && j < 8) {
						// 替换成正常牙位的图片
						position[i][j]
								.setImageResource(mImageResourse[7 - j]);
						leftBottom.append(8 - j);
					} else if (i == 1 && j >= 8) {
						// 替换成正常牙位的图片
						rightBottom.append(j - 7);
						position[i][j]
								.setImageResource(mImageResourse[j - 8]);
					}
				} else {
					// Unchecked teeth have their image cleared, so stale selections do not remain
					// visible.
					position[i][j].setImageDrawable(null);
				}
			}
		}
		// 更新病例的牙位信息
		emrCase.setPositionTopLeft(leftTop.toString());
		emrCase.setPositionBottomLeft(leftBottom.toString());
		emrCase.setPositionBottomRight(rightBottom.toString());
		emrCase.setPositionTopRight(rightTop.toString());
	}

}
