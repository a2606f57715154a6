/*
 * Registers a new account by phone number. One button asks the server for an SMS verification code
 * and starts a 60-second countdown on that button, and the other button checks the form and posts
 * the registration. Both network replies and every countdown tick reach the screen only as
 * messages to the shared handler: what 19 is the code reply, 18 is the registration reply and 17
 * is a tick. The fields _mCount and _myTimeTask, and the enabled state of both buttons, are shared
 * by the click path, the text watcher and the handler, and the handler resets most of them.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.entity.UserLoginUtils;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText _regiser_user_name;
	private EditText _regiser_yzhma;
	private EditText _regiser_password;
	private EditText _disirm_password;
	private Button _send_yanzhm;
	private Button _btn_register;
	private RelativeLayout _rl_imageback;
	private Dialog mDialog;
	private Timer _mtimer;
	/**
	 * Seconds left on the send-code button. It is set to 60 whenever a countdown starts or stops,
	 * and only the handler decrements it, once per tick.
	 */
	private int _mCount;
	private MyTimeTask _myTimeTask;
	// 手机号
	private String _userName;
	// 密码
		private String _passWord;
		
		private String _DisirmPassWord;
	// 验证码
	private String _code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		InitView();
	}

	public void InitView() {
		// One dialog instance is reused for every request, and the handler dismisses it on every
		// message it receives.
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		// One Timer backs every countdown. Single MyTimeTask instances are cancelled and replaced,
		// never the Timer itself, so the Timer can be scheduled again.
		_mtimer = new Timer();
		_myTimeTask = new MyTimeTask();
		_regiser_user_name = (EditText) findViewById(R.id.regiser_user_name);
		_regiser_yzhma = (EditText) findViewById(R.id.regiser_yzhma);
		_regiser_password = (EditText) findViewById(R.id.regiser_password);
		_disirm_password = (EditText) findViewById(R.id.disirm_password);
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_rl_imageback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		_send_yanzhm = (Button) findViewById(R.id.send_yanzhm);
		_send_yanzhm.setOnClickListener(this);
		_btn_register = (Button) findViewById(R.id.btn_register);
		_btn_register.setOnClickListener(this);
		_regiser_yzhma.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Typing any character into the code field ends the countdown and re-enables the
				// send button, so another code can be requested at once.
				if (_regiser_yzhma.length() != 0) {
					stopCountDown();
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
		
	}

	@Override
	public void onClick(View view) {
		// All four fields are read and trimmed before the switch, so input made only of spaces
		// counts as empty in every check below.
		_userName = _regiser_user_name.getText().toString().trim();
		_passWord = _regiser_password.getText().toString().trim();
		_DisirmPassWord = _disirm_password.getText().toString().trim();
		_code = _regiser_yzhma.getText().toString().trim();
		switch (view.getId()) {
		case R.id.send_yanzhm:// 发送验证码
			if (_userName == null || _userName.equals("")) {
				ToastUtils.shortShow("用户名为空！");
				_regiser_user_name.requestFocus();
			} else {
				if (Utils.isCellphone(_userName)) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mDialog.show();
					// The button is disabled and the countdown started before the request goes
					// out, so another tap cannot send again until the countdown ends, or until the
					// text watcher or a failure stops it.
					_send_yanzhm.setEnabled(false);
					startCountDown();

					RequestParams params = new RequestParams();
					params.addBodyParameter("Instance", "General");
					params.addBodyParameter("ApiMethod",
							"SendVerificationCode");
					params.addBodyParameter("CodeId", "Registered");
					params.addBodyParameter("mobilePhone", _userName);

					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/?",
							params, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0,
													  String arg1) {
									// A failed send ends the countdown and makes the send button
									// usable again straight away.
									stopCountDown();

								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									// The raw reply text travels as message 19, and the handler
									// parses it and shows its mes field.
									Message message = handler.obtainMessage();
									message.obj = arg0.result;
									message.what = 19;
									message.sendToTarget();

								}
							});
				} else {
					ToastUtils.shortShow("你的手机号码不正确");
					_regiser_user_name.requestFocus();
				}
			}

			break;

		case R.id.btn_register:
			// The checks run in a fixed order and stop at the first failure, focusing that field.
			// The order is: phone present, phone format, password present, length at least 6,
			// letters plus digits, confirmation present, confirmation equal, code present, code at
			// least 4 characters, then network.
			if (_userName == null || _userName.equals("")) {
				ToastUtils.shortShow("用户名为空！");
				_regiser_user_name.requestFocus();
			} else {
				if (!Utils.isCellphone(_userName)) {
					ToastUtils.shortShow("你的用户名不是手机号码  ");
					_regiser_user_name.requestFocus();
				} else {
					if (_passWord == null || _passWord.equals("")) {
						ToastUtils.shortShow("你输入的密码为空！");
						_regiser_password.requestFocus();
					} else {// 输入长度大于等于6的密码
						if (_passWord.length() < 6) {
							ToastUtils.shortShow("您的密码的长度小于六位数！");
							// Only a too-short password or a mismatched confirmation clears its
							// field; every other failure leaves the typed text in place.
							_regiser_password.setText("");
							_regiser_password.requestFocus();
						} else {// 必须是字母和数字的组合
							if (isLetterDigit(_passWord)) {
								if (_DisirmPassWord == null
										|| _DisirmPassWord.equals("")) {
									ToastUtils.shortShow("您确认的密码为空！");
									_disirm_password.requestFocus();
								} else {
									if (!_DisirmPassWord.equals(_passWord)) {
										ToastUtils.shortShow("确认密码和密码不相同");
										_disirm_password.setText("");
										_disirm_password.requestFocus();
									} else {
										if (_code == null || _code.equals("")) {
											ToastUtils.shortShow("验证码为空！");
											_regiser_yzhma.requestFocus();
										} else {
											if (_code.length() < 4) {
												ToastUtils.shortShow("验证码小于四位数！");
												_regiser_yzhma.requestFocus();
											} else {

												if (Utils.isNetworkConnected(this)) {
													// The register button stays disabled until the
													// handler runs. The handler re-enables it on any
													// message, a countdown tick included.
													_btn_register.setEnabled(false);
													new Thread() {

														public void run() {
															RequestParams params = new RequestParams();
															params.addBodyParameter("Instance", "Regs");
														params.addBodyParameter(
																	"ApiMethod",
																	"Registered");
														params.addBodyParameter(
																	"mobilePhone",
																	_userName);
														params.addBodyParameter(
																	"passWord",
																	_passWord);
														params.addBodyParameter(
																	"VerificationCode",
																	_code);
														params.addBodyParameter(
																	"CodeId",
																	"Registered");

															HttpUtils http = new HttpUtils();
															http.send(
																	HttpRequest.HttpMethod.POST,
																	"https://api.shop.example/?",
																	params,
																	new RequestCallBack<String>() {

																		@Override
																		public void onFailure(
																				HttpException arg0,
																				String arg1) {
																			// A failure is sent as message 18 with no payload.
																			// The handler turns that into a null JSON object and
																			// shows the generic failure toast.
																			handler.obtainMessage(18).sendToTarget();
																		}

																		@Override
																		public void onSuccess(
																				ResponseInfo<String> arg0) {
																			Message msg = handler
																					.obtainMessage();
																			msg.what = 18;
																			msg.obj = arg0.result;
																			msg.sendToTarget();
																		}
																	});

														}
													}.start();

												}else{
													ToastUtils.shortShow("没有网络！");
												}
											}

										}

									}
								}

							} else {
								ToastUtils.shortShow("请输入字母与数字的组合！");
							}
						}

					}
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Start countdown
	 */
	private void startCountDown() {
		if (_mtimer != null) {
			if (_myTimeTask != null) {
				// Cancelling any earlier task first keeps two tasks from ticking together. Delay 0
				// makes the first tick arrive at once, so the button shows 59秒 right away.
				_myTimeTask.cancel();
			}
			_mCount = 60;
			_myTimeTask = new MyTimeTask();
			_mtimer.schedule(_myTimeTask, 0, 1000);
		}
		_send_yanzhm.setText("发送验证码");
	}

	/**
	 * Stop countdown
	 */
	private void stopCountDown() {
		// Only the task is cancelled, so _mtimer stays usable for the next startCountDown.
		if (_mtimer != null && _myTimeTask != null) {
			_myTimeTask.cancel();
			_mCount = 60;
		}
		_send_yanzhm.setText("发送验证码");
		_send_yanzhm.setEnabled(true);
	}

	/**
	 * Countdown timer
	 *
	 */
	private class MyTimeTask extends TimerTask {
		@Override
		public void run()

		{
			// This runs on the Timer's background thread, so it only posts message 17 and leaves
			// counting and view updates to the handler.
			Message msg = handler
					.obtainMessage(17);
			msg.sendToTarget();
		}
	}

	// 判断是否含有数字与字母组合
	public static boolean isLetterDigit(String password) {
		// Returns true only when the password has at least one digit and one letter and every
		// character is an ASCII letter or digit. For example, abc123 passes and abcdef fails for
		// lacking a digit. 密码123 fails the regex even though Character.isLetter counts 密 as a
		// letter.
		boolean isDigit = false;
		boolean isLetter = false;
		char tempChar;
		// 只含字母与数字的正则
		String regex = "^[a-zA-Z0-9]+$";
		for (int i = 0; i < password.length(); i++) {
			tempChar = password.charAt(i);
			if (Character.isDigit(tempChar)) {
				isDigit = true;
			}
			if (Character.isLetter(tempChar)) {
				isLetter = true;
			}

		}

		if (isDigit && isLetter) {
			if (password.matches(regex)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * This is created on the main thread during field initialisation, so it handles every message
	 * there. The timer task and the HTTP callbacks reach the views only through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every message is parsed the same way. A null or empty obj, as with ticks and
			// failures, leaves object null, and invalid JSON is only logged, which also leaves it
			// null.
			String result = (String) msg.obj;
			_btn_register.setEnabled(true);
			JSONObject object = null;
			if (result != null && !result.equals("")) {

				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mDialog.dismiss();
			switch (msg.what) {
			case 17:// 倒记时
				_mCount--;
				// Traced from 60, ticks show 59秒 down to 0秒. The 61st tick, about 60 seconds in,
				// reaches -1, cancels the task, resets the count to 60 and re-enables the button.
				if (_mCount != -1) {
					String n = String.valueOf(_mCount);
					String mCount = n + "秒";
					_send_yanzhm.setText(mCount);

				} else {
					if (_mtimer != null && _myTimeTask != null) {
						_myTimeTask.cancel();
						_mCount = 60;
					}
					_send_yanzhm.setText("发送验证码");
					_send_yanzhm.setEnabled(true);
				}
				break;
			case 18:// 提交注册
				if (object == null) {// 网络错误或返回的不是json
					ToastUtils.longShow("注册失败，请稍后重试");
					break;
				}
				// A state of "1" means the account was created. Any other value, including a
				// missing state that optString reads as an empty string, shows the server's mes
				// text and keeps the form open.
				if (object.optString("state").equals("1")) {
					ToastUtils.longShow(object.optString("mes"));
					// 保存登录用户名和注册是清空之前登录保存的信息
					UserLoginUtils.writeLoginInfo(RegisterActivity.this,
							_userName, "");
					// 等于1表示注册成功
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {// 注册失败
					ToastUtils.longShow(object.optString("mes"));

				}

				break;

			case 19:// 获取验证码

				try {
					// Both branches show the server's mes text. If the reply was empty or not
					// JSON, object is null, so the call throws and the catch logs it with no
					// toast.
					if (object.optString("state").equals("1")) {// 等于1表示发送成功
						ToastUtils.longShow(object.optString("mes"));
					} else {
						ToastUtils.longShow(object.optString("mes"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}

	};

}
