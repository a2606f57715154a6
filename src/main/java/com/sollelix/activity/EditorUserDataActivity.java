/*
 * Lets the user finish a profile by giving a name, a region and then a hospital or clinic, and
 * posts the name and the chosen client id to the server. The name is typed in, except in modify
 * mode, where it comes from the launching intent. Region, hospital and clinic are picked in child
 * activities started for result. onActivityResult stores what they return in fields that onClick
 * and commitData read later. Picking a region clears any earlier hospital or clinic choice. A
 * confirmed post saves the values locally through UserInfoUtils and closes the screen.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.utils.ToastUtils;
import com.sollelix.view.SelectButton;
import com.sollelix.view.SelectButton.OnSelectClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于编辑资料的界面
 * @ClassName: EditorUserDataActivity
 *
 */
public class EditorUserDataActivity extends BaseActivity implements OnClickListener ,OnSelectClickListener{
	
	private EditText _et_writename;
	private TextView  _choose_city,_choose_clinic,_choose_hospital;
	private Button _edit_finish;
	private SelectButton _selectButton; // 进行切换的按钮
	private TextView _leftView,_rightView;
	
	private RelativeLayout _rl_choose_hospital,_rl_choose_clinic,_rl_choose_city,_rl_imageback,_rl_writeName;	
	
	/**
	 * _clientId starts empty so the finish check refuses to submit until a hospital or clinic
	 * result has arrived; the other strings start as null.
	 */
	private String _countyName,_provinceName,_cityName,_clinicName,_cityId,_countyId,_clientId="";
	private String _linkmanName;
	/**
	 * When true, the name row is hidden and the name from the intent is submitted instead of any
	 * typed text.
	 */
	private boolean _isModify;   // 判断是否是预修改个人资料的行业  true进行修改
	
	private SelectButton _btn_clinic,_btn_hospital ; // 切换医院和诊所的按钮
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * three pickers apart.
	 */
	private static final int _CHOOSE_CITY = 1;
	private static final int _SEARCH_CLINIC = 2;
	private static final int _SEARCH_HOSPITAL = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_data);
		initView();
	}
	
	public void initView(){

		Intent intent = getIntent();
		// Defaults to false, so a launch without this extra shows the name field and reads the
		// typed name.
		_isModify = intent.getBooleanExtra("isModify", false);
		_linkmanName = intent.getStringExtra("userName");
		
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_rl_imageback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EditorUserDataActivity.this.finish();
			}
		});
		
		_et_writename = (EditText) findViewById(R.id.et_writename);
		
		_choose_city = (TextView) findViewById(R.id.choose_city);
		_choose_clinic = (TextView) findViewById(R.id.choose_clinic);
		_choose_hospital = (TextView) findViewById(R.id.choose_hosipital);
		

		
		_edit_finish = (Button) findViewById(R.id.edit_finish);
		_edit_finish.setOnClickListener(this);
		
		_selectButton = (SelectButton) findViewById(R.id.choose_category);
		// The left half of the toggle is labelled hospital and the right half clinic; onViewClick
		// uses these same views to decide which picker row to show.
		_leftView = _selectButton.leftView; //医院
		_leftView.setText("医院");
		_leftView.setTextColor(Color.BLACK);
		_leftView.setGravity(Gravity.CENTER);
		
		_rightView = _selectButton.rightView; //诊所
		_rightView.setText("诊所");
		_rightView.setTextColor(Color.BLACK);
		_rightView.setGravity(Gravity.CENTER);
		
		_rl_writeName = (RelativeLayout) findViewById(R.id.rl_writeName);
		if(_isModify){
			_rl_writeName.setVisibility(View.GONE);
		}
		
		_rl_choose_clinic = (RelativeLayout) findViewById(R.id.rl_choose_click);
		_rl_choose_clinic.setOnClickListener(this);
		
		_rl_choose_hospital = (RelativeLayout) findViewById(R.id.rl_choose_hosipital);
		_rl_choose_hospital.setOnClickListener(this);
		
		_rl_choose_city = (RelativeLayout) findViewById(R.id.rl_choose_city);
		_rl_choose_city.setOnClickListener(this);
		

		
		_selectButton.setOnSelectClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_choose_city: // 选择地区
			// An earlier hospital or clinic may not belong to the new region, so its text and
			// _clientId are cleared; finish is then refused until a new one is picked.
			_choose_clinic.setText("");
			_choose_hospital.setText("");
			_clientId = "";
			Intent intent = new Intent(this,ChooseCityActivity.class);
			startActivityForResult(intent, _CHOOSE_CITY);
			break;
		case R.id.rl_choose_click: // 选择诊所
			
			// The clinic search needs a region, so without a county id it only shows a toast
			// asking for one.
			if(_countyId != null && !_countyId.equals("")){
				Intent clinic_intent = new Intent(this,SearchClinicActivity.class);
				clinic_intent.putExtra("title", "诊所");
				clinic_intent.putExtra("category", 0);
				clinic_intent.putExtra("countyId", _countyId);
				startActivityForResult(clinic_intent, _SEARCH_CLINIC);
			}else {
				ToastUtils.shortShow("请选择地区！");
			}
			
			break;
		case R.id.rl_choose_hosipital: // 选择医院
			Intent hospital_intent = new Intent(this,SearchClinicActivity.class);
			hospital_intent.putExtra("title", "医院");
			hospital_intent.putExtra("category", 1);
			// The hospital search may run without a region; the county id is added only when one
			// has been chosen.
			if(_countyId != null && !_countyId.equals(""))
				hospital_intent.putExtra("countyId", _countyId);
			startActivityForResult(hospital_intent, _SEARCH_HOSPITAL);
			break;
		case R.id.edit_finish: // 完成
			
			// 判断输入的是否为空
			if(!_isModify){
				_linkmanName = _et_writename.getText().toString().trim();
			}

			// The name is checked before the client id, so when both are missing only the name
			// prompt appears.
			if(_linkmanName != null && !_linkmanName.equals("")){
				if(_clientId != null && !_clientId.equals("")){
					commitData();
				}else {
					ToastUtils.shortShow("请您选择医院或者诊所！");
				}
			}else {
				ToastUtils.shortShow("请填写你的医师姓名！");
			}
			
			break;
			
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		
		// Each handler acts only on RESULT_OK, so a cancelled picker leaves the earlier values in
		// place.
		if(requestCode == _CHOOSE_CITY && resultCode == RESULT_OK){
			Bundle bundle = data.getBundleExtra("county");
			_provinceName = bundle.getString("province").toString().trim();
			_cityName = bundle.getString("cityname").toString().trim();
			_countyName = bundle.getString("countyname").toString().trim();
			// The region label joins the three names with slashes, e.g. province A, city B and
			// county C show as "A/B/C".
			_choose_city.setText(_provinceName+"/"+_cityName+"/"+_countyName);
			_countyId = bundle.getString("countyId");
		}
		
		// Hospital and clinic results write the same _clinicName and _clientId, so the later pick
		// replaces the earlier one whichever kind it was.
		if(requestCode == _SEARCH_HOSPITAL && resultCode == RESULT_OK){
			_clinicName = data.getStringExtra("clinic");
			_clientId = data.getStringExtra("clientId");
			_choose_hospital.setText(_clinicName);
		}
		
		if(requestCode == _SEARCH_CLINIC && resultCode == RESULT_OK){
			_clinicName = data.getStringExtra("clinic");
			_clientId = data.getStringExtra("clientId");
			_choose_clinic.setText(_clinicName);
		}
		
	}


	// 对话板切换
	@Override
	public void onViewClick(View v, int status) {
		// Only row visibility changes here; a _clientId chosen under the other tab is kept and
		// would still be submitted.
		if(v == _leftView){
			_rl_choose_clinic.setVisibility(View.GONE);
			_rl_choose_hospital.setVisibility(View.VISIBLE);
		}
		if(v == _rightView){
			_rl_choose_clinic.setVisibility(View.VISIBLE);
			_rl_choose_hospital.setVisibility(View.GONE);
		}
	}
	

	/**
	 * 提交资料
	 */
	public void commitData(){
		RequestParams params = new RequestParams();
		// The request carries the stored cookie plus fixed Instance and ApiMethod fields beside
		// the name and client id.
		params.addHeader("Cookie",UserInfoUtils.readCookies(this));
		params.addBodyParameter("Instance", "User");
		params.addBodyParameter("ApiMethod", "PerfectData");
		params.addBodyParameter("linkmanName", _linkmanName);
		params.addBodyParameter("clientId",_clientId);
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if(result != null && !result.equals("")){
					try {
						JSONObject object = new JSONObject(result);
						// A "state" of "1" means success; optString returns an empty string for a
						// missing key, so such a reply takes the else branch and shows the
						// server's "mes" text.
						if(object.optString("state").equals("1")){
							ToastUtils.longShow("修改成功");
							// Values are stored only after the server confirms; the region names
							// are whatever the last region pick set, or null if none was made on
							// this screen.
							UserInfoUtils.writeLinkmanName(EditorUserDataActivity.this,_linkmanName);
							UserInfoUtils.writeClinicProvince(EditorUserDataActivity.this,_provinceName);
							UserInfoUtils.writeClinicCity(EditorUserDataActivity.this, _cityName);
							UserInfoUtils.writeClinicCounty(EditorUserDataActivity.this, _countyName);
							UserInfoUtils.writeClinicName(EditorUserDataActivity.this, _clinicName);
							UserInfoUtils.writeClientId(EditorUserDataActivity.this, _clientId);
							
							EditorUserDataActivity.this.finish();
						}else {
							ToastUtils.longShow(object.optString("mes"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
}
