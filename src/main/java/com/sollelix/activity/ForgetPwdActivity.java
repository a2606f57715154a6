/*
 * Lets a user reset a forgotten password with a phone number, an SMS code and a new password. Each
 * click reads all three fields, checks them and posts one of two form requests through send.
 * Replies come back as handler messages tagged MSG_SEND_CODE or MSG_RESET. Asking for a code also
 * disables that button and starts a 60-second countdown. A Timer task drives it by posting
 * MSG_COUNT_DOWN to the same handler every second, and stopCountDown restores the button when the
 * code request fails. A successful reset opens LoginActivity and finishes this screen.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;
import com.teldarel.soya.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码：手机号 + 短信验证码 + 新密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String URL = "https://api.shop.example/?";
	/**
	 * All three codes share one handler, and only MSG_COUNT_DOWN skips reply parsing, so any new
	 * code must differ from all three.
	 */
	private static final int MSG_COUNT_DOWN = 17;
	private static final int MSG_RESET = 18;
	private static final int MSG_SEND_CODE = 19;

	private EditText _et_phone;
	private EditText _et_code;
	private EditText _et_password;
	private Button _btn_sendCode;
	private Button _btn_submit;
	private Dialog mDialog;
	private Timer _mtimer;
	private MyTimeTask _myTimeTask;
	/**
	 * Seconds left on the send-code button. startCountDown and stopCountDown both set it to 60,
	 * and only the handler counts it down.
	 */
	private int _mCount;

	private String _phone;
	private String _passWord;
	private String _code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
	}

	public void initView() {
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		_mtimer = new Timer();
		_et_phone = (EditText) findViewById(R.id.forget_phone);
		_et_code = (EditText) findViewById(R.id.forget_code);
		_et_password = (EditText) findViewById(R.id.forget_password);
		_btn_sendCode = (Button) findViewById(R.id.forget_send_code);
		_btn_submit = (Button) findViewById(R.id.forget_submit);
		findViewById(R.id.rl_imageback).setOnClickListener(this);
		_btn_sendCode.setOnClickListener(this);
		_btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// All fields are read on every click, so checkPhone and the submit checks always see the
		// current text, whichever button was pressed.
		_phone = _et_phone.getText().toString().trim();
		_passWord = _et_password.getText().toString().trim();
		_code = _et_code.getText().toString().trim();
		switch (view.getId()) {
		case R.id.rl_imageback:
			finish();
			break;
		case R.id.forget_send_code:// 发送验证码
			if (!checkPhone()) {
				break;
			}
			showDialog();
			// The button stays disabled until stopCountDown runs, either when the count reaches
			// zero or when the code request fails.
			_btn_sendCode.setEnabled(false);
			startCountDown();
			RequestParams codeParams = new RequestParams();
			codeParams.addBodyParameter("Instance", "General");
			codeParams.addBodyParameter("ApiMethod", "SendVerificationCode");
			codeParams.addBodyParameter("CodeId", "ForgetPwd");
			codeParams.addBodyParameter("mobilePhone", _phone);
			send(codeParams, MSG_SEND_CODE);
			break;
		case R.id.forget_submit:// 重置密码
			if (!checkPhone()) {
				break;
			}
			// Checks run in order and stop at the first failure, focusing that field; a password
			// shorter than six characters is also cleared.
			if (_code.equals("")) {
				ToastUtils.shortShow("验证码为空！");
				_et_code.requestFocus();
			} else if (_passWord.equals("")) {
				ToastUtils.shortShow("你输入的密码为空！");
				_et_password.requestFocus();
			} else if (_passWord.length() < 6) {
				ToastUtils.shortShow("您的密码的长度小于六位数！");
				_et_password.setText("");
				_et_password.requestFocus();
			} else if (!Utils.isNetworkConnected(this)) {
				ToastUtils.shortShow("没有网络！");
			} else {
				showDialog();
				_btn_submit.setEnabled(false);
				RequestParams params = new RequestParams();
				params.addBodyParameter("Instance", "Regs");
				params.addBodyParameter("ApiMethod", "ForgetPassword");
				params.addBodyParameter("mobilePhone", _phone);
				params.addBodyParameter("passWord", _passWord);
				params.addBodyParameter("VerificationCode", _code);
				params.addBodyParameter("CodeId", "ForgetPwd");
				send(params, MSG_RESET);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Used by both requests. It shows a toast and focuses the phone field before returning false,
	 * so callers only need to break.
	 */
	private boolean checkPhone() {
		if (_phone.equals("")) {
			ToastUtils.shortShow("手机号为空！");
			_et_phone.requestFocus();
			return false;
		}
		if (!Utils.isCellphone(_phone)) {
			ToastUtils.shortShow("你的手机号码不正确");
			_et_phone.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * A dialog that is already showing is dismissed and shown again, so one dialog serves
	 * whichever request is running; replies and failures dismiss it.
	 */
	private void showDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
	}

	/**
	 * Posts the form to URL. The success body goes to the handler tagged with what, so parsing
	 * runs on the main thread; a failure is handled right in the callback.
	 */
	private void send(RequestParams params, final int what) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = handler.obtainMessage(what);
						msg.obj = responseInfo.result;
						msg.sendToTarget();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mDialog.dismiss();
						_btn_submit.setEnabled(true);
						// Only a failed code request gives back the send-code button; a failed
						// reset leaves any countdown running.
						if (what == MSG_SEND_CODE) {
							stopCountDown();
						}
						ToastUtils.shortShow("网络连接失败，请稍后重试");
					}
				});
	}

	/** 开始 60 秒倒计时 */
	private void startCountDown() {
		// The previous task is cancelled first so that two tasks never count down the same
		// counter.
		if (_myTimeTask != null) {
			_myTimeTask.cancel();
		}
		_mCount = 60;
		_myTimeTask = new MyTimeTask();
		// With zero delay the first tick comes at once, so the button shows 59秒 as soon as the
		// request starts.
		_mtimer.schedule(_myTimeTask, 0, 1000);
	}

	/** 停止倒计时 */
	private void stopCountDown() {
		if (_myTimeTask != null) {
			_myTimeTask.cancel();
			_myTimeTask = null;
		}
		_mCount = 60;
		_btn_sendCode.setText(R.string.forget_send_code);
		_btn_sendCode.setEnabled(true);
	}

	private class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer thread, so it only posts a message; the button text is
			// changed in handleMessage on the main thread.
			handler.obtainMessage(MSG_COUNT_DOWN).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops further ticks, and clearing the handler drops messages still
		// queued, before the views go away.
		_mtimer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_COUNT_DOWN) {
				// Trace: the counter starts at 60, so the ticks show 59秒 down to 1秒, and the 60th
				// tick brings it to 0 and calls stopCountDown.
				_mCount--;
				if (_mCount > 0) {
					_btn_sendCode.setText(_mCount + "秒");
				} else {
					stopCountDown();
				}
				return;
			}
			// Any reply, from either request, dismisses the dialog and re-enables submit before it
			// is parsed.
			mDialog.dismiss();
			_btn_submit.setEnabled(true);
			String result = (String) msg.obj;
			JSONObject object;
			try {
				// A null body becomes an empty string, which JSONObject rejects. It then takes the
				// same path as malformed JSON: no toast, and for a code request the countdown
				// stops.
				object = new JSONObject(result == null ? "" : result);
			} catch (JSONException e) {
				e.printStackTrace();
				if (msg.what == MSG_SEND_CODE) {
					stopCountDown();
				}
				return;
			}
			String mes = object.optString("mes");
			// Any state other than the text "1" counts as failure. The mes text is shown either
			// way, and a failed code request also ends the countdown.
			if (!object.optString("state").equals("1")) {
				if (msg.what == MSG_SEND_CODE) {
					stopCountDown();
				}
				ToastUtils.shortShow(mes);
				return;
			}
			ToastUtils.shortShow(mes);
			// Only a successful reset leaves the screen; a successful code request keeps the
			// countdown running.
			if (msg.what == MSG_RESET) {
				startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
				finish();
			}
		}
	};
}
