/*
 * Collects an application to open a clinic or hospital and posts it to the server, first asking
 * for SMS verification when the contact phone differs from both the login name and the last
 * verified number. initView reads the category and county id from the launching intent, wires the
 * fields, and builds a pop-up menu offering the saved user's phone. onClick validates the fields
 * in order, then either opens the verification dialog or calls openClinicHosipital. A successful
 * verification stores the number in _verifiedPhone, so the next tap on submit skips the dialog. A
 * progress dialog covers the submission request.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.sollelix.dialog.MyVerifyDialog;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.entity.UserLoginUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;
import com.sollelix.widget.PopMenu;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenClinickActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG = "OpenClinicHospital"; 
	/**
	 * Drop-down below the phone field; it holds at most the saved user's mobile number, and it is
	 * empty when no user info is saved.
	 */
	private PopMenu _phonePopMenu;
	//头部返回按钮
	private RelativeLayout _rl_imageback;
	//提交申请
	private Button _btn_open;
	//申请人姓名
	private EditText _et_apply_name;
	//诊所名称
	private EditText _et_clinicName;
	//诊所地址
	private EditText _et_clinicAdrss;
	//诊所联系电话
	private EditText _et_mobilePhone;
	//座机号
	private EditText _et_fix_line;
	/**
	 * Progress dialog shown while the submission request runs; inside the verification branch of
	 * onClick, a local dialog with the same name hides this field.
	 */
	private Dialog mDialog;
	/**
	 * Saved user info read in initView; it may be null, and then the phone pop-up gets no item and
	 * no click listener.
	 */
	private User _user;
	//用户名称
	private String _userName;
	//标题头
	private TextView _open_title;
	//判断用户的手机号码是否变更
	private boolean _hasChange = false;
	//通过验证的手机号码
	private String _verifiedPhone;
	/**
	 * 诊所类别0、诊所；1、医院
	 */
	private int _category;
	
	/**
	 * County id from the launching intent, sent unchanged as the region of the application; it is
	 * null if the extra is absent.
	 */
	private String _countyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_clinic);
		initView();
	}
	public void initView(){
		// Created once here and reused by every submission, which dismisses and reshows it.
		mDialog = new Dialog(this,R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		_open_title = (TextView) findViewById(R.id.open_title);
		Intent intent = getIntent();
		// Defaults to 0, so a launch without the extra is treated as a clinic; any non-zero value
		// shows the hospital title.
		_category = intent.getIntExtra("category", 0);
		_countyId = intent.getStringExtra("countyId");
		if(_category == 0){
			_open_title.setText("开通诊所");
		}else{
			_open_title.setText("开通医院");
		}
		_user = UserInfoUtils.readUserInfo(this);
		_phonePopMenu = new PopMenu(this);
		if(_user!=null){
			_phonePopMenu.addItem(_user.get_mobilePhone());
			_phonePopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override  
	            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
					// Copies the tapped row's text into the phone field.
					CharSequence phoneNum = ((TextView)view.findViewById(R.id.tv_item)).getText();
					_et_mobilePhone.setText(phoneNum);
	            	// Dismissing after setText matters: replacing the text is a change starting at
	            	// index 0, so the watcher below shows the menu again, and this call then
	            	// closes it.
	            	_phonePopMenu.dismiss();  
	            }
			});	
		}
		//申请人姓名
		_et_apply_name = (EditText)findViewById(R.id.et_apply_name);
		//诊所名称
		_et_clinicName = (EditText)findViewById(R.id.et_clinicName);
		//诊所地址
		_et_clinicAdrss = (EditText)findViewById(R.id.et_addrss);
		//诊所手机号码
		_et_mobilePhone = (EditText)findViewById(R.id.et_clinicPhone);
		_et_mobilePhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				  // A change starting at index 0, such as the first character typed into an empty
				  // field or a replacement of the whole text, opens the phone menu under the field
				  // and hides the soft keyboard; edits further along the text do nothing here.
				  if(start==0){  
					  _phonePopMenu.showAsDropDown(_et_mobilePhone);
					  InputMethodManager imm = (InputMethodManager)            
                              getSystemService(
                               Context.INPUT_METHOD_SERVICE); 
		                //隐藏输入法的代码：
		              if(imm.isActive() && getCurrentFocus() != null){
		                   imm.hideSoftInputFromWindow(
		                           getCurrentFocus().getWindowToken() , 0 );
	                  }            
		          }    
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//座机号码
		_et_fix_line = (EditText)findViewById(R.id.et_fix_line);
		_rl_imageback = (RelativeLayout)findViewById(R.id.rl_imageback);
		_rl_imageback.setOnClickListener(this);
		_btn_open = (Button)findViewById(R.id.apply_finish);
		_btn_open.setOnClickListener(this);
		// Login name, compared with the entered phone in onClick; a phone equal to it needs no
		// verification.
		_userName = UserLoginUtils.readLoginName(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so analytics time this screen under TAG.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	@Override
	public void onClick(View view) {
		// All fields are read and trimmed up front, even for the back button, so the checks below
		// see trimmed text and the verification callbacks can capture these final values.
		final String et_mobilePhone = _et_mobilePhone.getText().toString().trim();
		final String et_apply_name = _et_apply_name.getText().toString().trim();
		final String et_clinicName = _et_clinicName.getText().toString().trim();
		final String et_cliniadrss = _et_clinicAdrss.getText().toString().trim();
		final String fix_line = _et_fix_line.getText().toString().trim();
			switch (view.getId()) {
			case R.id.rl_imageback://返回键
				finish();
				break;
			case R.id.apply_finish://提交申请
				// The checks run in order, and each failure shows one toast, focuses its field and
				// breaks out of the switch, so a tap reports only the first problem.
				if(et_apply_name.equals("")){
					ToastUtils.shortShow("请输入你的姓名！");
					_et_apply_name.requestFocus();
					break;
				}
				if(et_clinicName.equals("")){
					ToastUtils.shortShow("请输入诊所姓名！");
					_et_clinicName.requestFocus();
					break;
				}
				if(et_cliniadrss.equals("")){
					ToastUtils.shortShow("请输入诊所地址!");
					_et_clinicAdrss.requestFocus();
					break;
				}
				if(et_mobilePhone.equals("")){
					ToastUtils.shortShow("请输入你的手机号码!");
					_et_mobilePhone.requestFocus();
					break;
				}
				// Runs after the empty check, so a blank field gets its own message.
				if(!Utils.isCellphone(et_mobilePhone)){
					ToastUtils.shortShow("你输入的不是手机号码!");
					_et_mobilePhone.requestFocus();
					break;
				}
				// Checked last, so a missing network is reported only once every field is valid.
				if(!Utils.isNetworkConnected(this)){
					ToastUtils.longShow("当前没有网络，请检查网络设置！");
					break;
				}
				// Recomputed on every tap from _verifiedPhone; it is true only when this exact
				// number already passed verification, so a phone edited afterwards must be
				// verified again.
				_hasChange = et_mobilePhone.equals(_verifiedPhone);
				// Example: with login name A, an unverified phone B opens the dialog, while phone
				// A, or B after B was verified, goes straight to submission.
				if(!et_mobilePhone.equals(_userName)&&!_hasChange){
					MyVerifyDialog mDialog = new MyVerifyDialog(this, R.layout.openclinic_dialog, R.style.MyDialog, R.string.verifyPhone, "", "你的手机("+et_mobilePhone+")需要验证！");
					mDialog.setOnClickListenerForConfirm(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A new HttpUtils for each dialog button tap; both buttons post to the
							// same endpoint with the tag "ApplyHospitalClinic".
							HttpUtils http = new HttpUtils();
							switch (v.getId()) {
							case R.id.btn_verifyCode:
								//发送验证码
								RequestParams params = MakeJson.sendVerifyCode(OpenClinickActivity.this, "ApplyHospitalClinic", et_mobilePhone, null);
								http.send(HttpRequest.HttpMethod.POST, "https://api.clinic-service.example/?", params,new RequestCallBack<String>() {
									
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String result = responseInfo.result;
										// Only a non-empty body with state "1" gives feedback;
										// other states, parse errors and network failures stay
										// silent here.
										if(result!=null&&!result.equals("")){
											try {
												JSONObject jo = new JSONObject(result);
												String state = jo.optString("state");
												if(state.equals("1")){
													ToastUtils.shortShow("验证码发送成功！");
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									
									@Override
									public void onFailure(HttpException error, String msg) {
									}
								});
								
								break;
							case R.id.single_confirm:
								//完成
								String code = mDialog.getSingleText().toString().trim();
								// The trimmed text is never null, so this check in effect rejects
								// only an empty code.
								if(code!=null&&!code.equals("")){
									RequestParams params2 = MakeJson.verificationCode(OpenClinickActivity.this, "ApplyHospitalClinic", et_mobilePhone, code);
									http.send(HttpRequest.HttpMethod.POST, "https://api.clinic-service.example/?", params2,new RequestCallBack<String>() {
	
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											if(result!=null&&!result.equals("")){
												JSONObject jo;
												try {
													jo = new JSONObject(result);
													String state = jo.optString("state");
													// On success the number is remembered and the dialog
													// closed, but the application is not sent; the user
													// taps submit again, and that tap then passes the
													// check above.
													if(state.equals("1")){
														ToastUtils.shortShow("验证成功");
														_hasChange = true;
														_verifiedPhone = et_mobilePhone;
														mDialog.dismiss();
													}else{
														// The server's message is shown as is when
														// verification fails.
														String mes = jo.optString("mes");
														ToastUtils.shortShow(mes);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
										
										@Override
										public void onFailure(HttpException error, String msg) {
										}
									});
									
								}else{
									ToastUtils.shortShow("请输入验证码");
								}
								break;
							default:
								break;
							}
						}
					});
					mDialog.show();
				}else{
					// Category is sent as text, so 0 becomes "0"; the entered mobile goes in the
					// tel parameter and the landline in phone, and the landline may be empty
					// because it is never checked.
					openClinicHosipital(et_apply_name, et_clinicName, et_cliniadrss, _countyId, et_mobilePhone, fix_line,_category+"");
				}
				break;
			default:
				break;
			}
		}
	
	/**
	 * 开通医院，诊所
	 */
	public void openClinicHosipital(String applyName,String clinicName,String clinicAddress,String region,String tel,String phone,String category){
		// If an earlier request left it showing, it is closed first, so show always starts from a
		// hidden dialog.
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson.openClinic(this, applyName, clinicName, clinicAddress, region, tel, phone, category);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.clinic-service.example/?", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Dismissed before the body is examined, so the spinner goes away whatever the
				// response holds.
				mDialog.dismiss();
				if(result!=null&&!result.equals("")){
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String state = jo.optString("state");
							// State "1" closes the screen; any other state shows the server's
							// "mes" text and leaves the form filled for another try.
							if(state.equals("1")){
								ToastUtils.shortShow("开通成功！");
								finish();
							}else{
								String mes =jo.optString("mes");
								ToastUtils.shortShow(mes);
							}
						} catch (JSONException e) {
							// A malformed body is only logged; the user sees no message.
							e.printStackTrace();
						}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures close the spinner without any message.
				mDialog.dismiss();
			}
		});
	}
}
