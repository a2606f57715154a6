/*
 * Runs the login screen. It checks the phone number and password, posts them on a background
 * thread, and stores the response cookies. The raw response text is passed to the main-thread
 * handler as message 16 when it parses as JSON, or as 17 with an empty string on any failure. The
 * handler closes the progress dialog. When "state" is "1" it saves the credentials, user, clinic
 * and login status and closes the screen; otherwise it shows the server's "mes". _userName and
 * _passWord are set on the tap before the thread starts, and both the thread and the handler read
 * them.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.appManager.AppManager;
import com.sollelix.bean.Clinic;
import com.sollelix.entity.MyCookieStore;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.entity.UserLoginUtils;
import com.sollelix.http.MyCookie;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText _et_userName, _et_password;
	private Button _btn_login;
	private TextView _user_register;
	private TextView _forget_passWord;
	/**
	 * Trimmed input captured when login is tapped; the request body and the saved login info both
	 * come from these fields.
	 */
	private String _userName, _passWord;
	/**
	 * Progress spinner built once in initView and reused for every attempt; the handler dismisses
	 * it for both message codes.
	 */
	private Dialog mDialog;
	private RelativeLayout _rl_imageback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();

	}

	public void initView() {
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		_et_userName = (EditText) findViewById(R.id.user_name);
		// Prefills the last saved login name; an empty string means none was saved, so the field
		// is left blank.
		if (!UserLoginUtils.readLoginName(this).equals("")) {
			_et_userName.setText(UserLoginUtils.readLoginName(this));
		}
		_et_password = (EditText) findViewById(R.id.user_password);
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_rl_imageback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_forget_passWord = (TextView) findViewById(R.id.forget_password);
		_user_register = (TextView) findViewById(R.id.user_regiser);
		_user_register.setOnClickListener(this);
		_btn_login = (Button) findViewById(R.id.btn_login);
		_btn_login.setOnClickListener(this);
		_forget_passWord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both navigation cases finish this screen after starting the next one, so it is removed
		// from the back stack.
		case R.id.forget_password:// 忘记密码
			startActivity(new Intent(LoginActivity.this,
					ForgetPwdActivity.class));
			finish();
			break;
		case R.id.user_regiser:// 用户注册
			startActivity(new Intent(getApplicationContext(),
					RegisterActivity.class));
			finish();
			break;
		case R.id.btn_login:
			_userName = _et_userName.getText().toString().trim();
			_passWord = _et_password.getText().toString().trim();
			// Checks run in this order: empty name, not a cellphone number, empty password, fewer
			// than six characters, no network. Each shows a toast and breaks before any request,
			// e.g. a 5-character password is cleared and refocused.
			if (_userName == null || _userName.equals("")) {
				ToastUtils.shortShow("请输入用户名！");
				_et_userName.requestFocus();
				break;
			}
			if (!Utils.isCellphone(_userName)) {
				ToastUtils.shortShow("用户名不是手机号码！");
				_et_userName.requestFocus();
				break;
			}
			if (_passWord == null || _passWord.equals("")) {
				ToastUtils.shortShow("请输入密码！");
				_et_password.requestFocus();
				break;
			}
			if (_passWord.length() < 6) {
				ToastUtils.shortShow("密码不能少于六位");
				_et_password.setText("");
				_et_password.requestFocus();
				break;
			}
			if (!Utils.isNetworkConnected(this)) {
				ToastUtils.longShow("当前没有网络！");
				break;
			}
			// Dismissing first means a second tap leaves a single spinner showing rather than
			// stacking.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();
			new Thread() {
				@Override
				public void run() {
					String path = "https://api.example/?";
					try {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						Writer writer = new OutputStreamWriter(
								conn.getOutputStream());
						// Each user value is URL-encoded so '&' or '=' cannot split fields, e.g. a
						// password "a&b" is sent as "a%26b".
						String str = "Instance=Regs&ApiMethod=Login&mobilePhone="
								+ URLEncoder.encode(_userName, "UTF-8")
								+ "&passWord="
								+ URLEncoder.encode(_passWord, "UTF-8");
						writer.write(str);
						writer.flush();
						// Reading the header fields completes the request, so cookies reach
						// MyCookie.setCookies before the body is read.
						Map<String, List<String>> headerFields = conn
								.getHeaderFields();
						MyCookie.setCookies(headerFields);
						Reader is = new InputStreamReader(
								conn.getInputStream());
						// 读取服务器返回过来的json串
						StringBuilder sb = new StringBuilder();
						char[] c = new char[1024];
						// Reads in 1024-char chunks until read returns -1, appending only len
						// chars; 2500 chars arrive as 1024, 1024, 452.
						do {
							int len = is.read(c);
							if (len == -1) {
								break;
							}
							sb.append(c, 0, len);
						} while (true);
						String jresule = sb.toString();
						com.sollelix.utils.UserInfoUtils.writeCookies(LoginActivity.this,
								MyCookie.getCookie());
						// Only pass on a response that parses as JSON
						JSONObject jsonObject = new JSONObject(jresule);
						Message msg = handler.obtainMessage();
						msg.obj = jresule;
						msg.what = 16;
						handler.sendMessage(msg);
					} catch (Exception e) {
						System.out.println("");
						e.printStackTrace();
						handler.obtainMessage(17, "").sendToTarget();
					}
				}
			}.start();
			break;
		}
	}

	/**
	 * Sends the same login request through xUtils, keeping the underlying DefaultHttpClient's
	 * cookie store and storing its toString form.
	 */
	private void httpLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Instance", "Regs");
		params.addBodyParameter("ApiMethod", "Login");
		params.addBodyParameter("mobilePhone", _userName);
		params.addBodyParameter("passWord", _passWord);
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/?",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						DefaultHttpClient dh = (DefaultHttpClient) http
								.getHttpClient();
						// Held in the static MyCookieStore.cookieStore so other code can reuse
						// this session's cookies.
						MyCookieStore.cookieStore = dh.getCookieStore();
						CookieStore cs = dh.getCookieStore();
						List<Cookie> cookies = cs.getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							if ("mobilePhone".equals(cookies.get(i).getName())) {
								String phone = cookies.get(i).getValue();
							}
						}

						Message msg = handler.obtainMessage();
						String result = responseInfo.result;
						com.sollelix.utils.UserInfoUtils.writeCookies(LoginActivity.this,
								MyCookieStore.cookieStore.toString());
						msg.obj = result;
						msg.what = 16;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.obtainMessage(17, "").sendToTarget();
					}
				});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * handleMessage runs on the UI thread where toasts and dialogs are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both senders put a String in obj; for code 17 it is "", so parsing is skipped and
			// object stays null.
			String result = (String) msg.obj;
			JSONObject object = null;
			if (!result.equals("")) {
				try {
					object = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mDialog.dismiss();
			switch (msg.what) {
			case 16:
				try {
					// Any "state" other than "1" shows the server text under "mes"; optString
					// gives "" when that key is absent.
					if (object.getString("state").equals("1")) {
						MobclickAgent.onProfileSignIn(_userName);
						ToastUtils.longShow("登录成功");
						// 将登录信息保存到本地
						User user = User.getUserJson(result);
						// User and clinic are both parsed from the same response string.
						Clinic clinic = Clinic.getClientInfo(result);
						UserLoginUtils.writeLoginInfo(LoginActivity.this,
								_userName, _passWord);
						UserInfoUtils.writeUserInfo(LoginActivity.this, user);
						UserInfoUtils.writeClinicInfo(LoginActivity.this,
								clinic);
						// The login flag is written last, after credentials and profile data are
						// stored.
						UserLoginUtils
								.writeLoginStatus(LoginActivity.this, true);

						AppManager.getAppManager().finishActivity(
								LoginActivity.this);
					} else {
						ToastUtils.longShow(object.optString("mes"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Every failure reaches the user as this one generic message.
			case 17:// 网络错误或返回的不是json
				ToastUtils.longShow("登录失败，请稍后重试");
				break;

			}
		}
	};
}
