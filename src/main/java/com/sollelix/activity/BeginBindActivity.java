/*
 * Handles the second step of changing the bound phone: the user enters a new number, requests a
 * code for it and submits the code to rebind. Requesting a code first validates the number. It
 * then disables the code button and starts a 60-second countdown. A Timer drives the countdown:
 * its TimerTask posts message 17 to a main-thread Handler, which rewrites the button label each
 * second. _mCount, _mtimer and _myTimeTask are shared by startCountDown, stopCountDown and that
 * Handler. Typing into the code field or a failed code request ends the countdown early. A
 * successful rebind saves the new number for login and moves to LoginActivity.
 */
package com.sollelix.activity;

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
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始绑定
 *
 *
 */
public class BeginBindActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout _rl_imageback;
    private EditText _et_newPhone_number;
    private EditText _et_beginBind_code;
    private Button _btn_beginBind_code;
    private Button _btn_beginBind;
    private String _code;
    private String _newPhone_number;
    /**
     * Characters of the new number from index 7 to the end, sent along with the code request.
     */
    private String _additonal;
    /**
     * Number carried over from the previous step, used only to refuse rebinding to that same
     * number.
     */
    private String _oldphone;
    private MyTimeTask _myTimeTask;
    private Timer _mtimer;
    /**
     * Seconds left on the countdown. It starts at 60 and is reset to 60 whenever the task is
     * cancelled.
     */
    private int _mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.begin_bindphone);
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        _myTimeTask = new MyTimeTask();
        _mtimer = new Timer();
        // This is null when the extra is absent, and the same-number check in onClick allows for
        // that.
        _oldphone = getIntent().getStringExtra("oldphone");
        _rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
        _et_newPhone_number = (EditText) findViewById(R.id.et_newPhone_number);
        _et_beginBind_code = (EditText) findViewById(R.id.et_beginBind_code);
        _et_beginBind_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code counts as entry, so typing one character stops the countdown
                // and re-enables the code button.
                int len = _et_beginBind_code.getText().length();
                if (len != 0) {
                    stopCountDown();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        _btn_beginBind = (Button) findViewById(R.id.btn_beginBind);
        _btn_beginBind_code = (Button) findViewById(R.id.btn_beginBind_code);

        _rl_imageback.setOnClickListener(this);
        _btn_beginBind.setOnClickListener(this);
        _btn_beginBind_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including the back row, so each branch works on the
        // current text.
        _newPhone_number = _et_newPhone_number.getText().toString().trim();
        _code = _et_beginBind_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.rl_imageback:
                this.finish();
                break;
            case R.id.btn_beginBind:
                // Checks run in this order: code present, number present, then number format. The
                // first failure shows a toast and nothing is sent.
                if (_code == null || _code.equals("")) {
                    ToastUtils.shortShow("请你输入验证码！");
                    return;
                } else if (_newPhone_number == null || _newPhone_number.equals("")) {
                    ToastUtils.shortShow("请输入新的手机号码");
                    return;
                } else if (!Utils.isCellphone(_newPhone_number)) {
                    ToastUtils.shortShow("请输入正确的手机号码！");
                } else {
                    changeBindPhone(_newPhone_number, _code);
                }
                break;
            case R.id.btn_beginBind_code:

                if (_newPhone_number == null || _newPhone_number.equals("")) {
                    ToastUtils.shortShow("请输入新的手机号码");
                    return;
                } else if (!Utils.isCellphone(_newPhone_number)) {
                    ToastUtils.shortShow("请输入正确的手机号码！");
                    return;
                } else if (_oldphone != null && !_oldphone.equals("") && _oldphone.equals(_newPhone_number)) {
                    ToastUtils.shortShow("你新绑定的手机与旧手机相同！");
                    return;
                } else {
                    // Takes the characters from index 7 to the end. For example, 12345678901 gives
                    // 8901.
                    _additonal = _newPhone_number.substring(7, _newPhone_number.length());
                }
                // Disabling the button before the request blocks repeat taps until the countdown
                // ends or stopCountDown runs.
                _btn_beginBind_code.setEnabled(false);
                startCountDown();
                ChangePhoneVerification(_newPhone_number, _additonal);
                break;
        }
    }

    // //////发送新手机号码
    public void ChangePhoneVerification(String mobilePhone, String typeNO) {
        RequestParams param = new RequestParams();
        // The empty RequestParams above is replaced by the one MakeJson builds for the
        // ChangeMobilePhone code request.
        param = MakeJson.sendVerifyCode(this, "ChangeMobilePhone", mobilePhone, typeNO);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/?", param, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure ends the countdown so the user can request a new code at once.
                stopCountDown();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                String phone_number = result.result;
                System.out.println("---ph:"+phone_number);
                if (phone_number == null || phone_number.equals("")) {

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(phone_number);
                        String state_ph = jsonObject.optString("state");
                        String mes = jsonObject.optString("mes");
                        if (state_ph.equals("1")) {
                            ToastUtils.shortShow("发送成功！");
                        } else {
                            ToastUtils.shortShow(mes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // /////////开始绑定
    public void changeBindPhone(final String mobilePhone, String code) {
        RequestParams param = new RequestParams();
        param = MakeJson.changBindPhone(this, mobilePhone, code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/?", param, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                String changphone = result.result;
                if (changphone == null || changphone.equals("")) {

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(changphone);
                        String state_ch = jsonObject.optString("state");
                        if (state_ch.equals("1")) {
                            ToastUtils.shortShow(jsonObject.optString("mes"));
                            // The new number is saved as the login user name before LoginActivity
                            // opens. This screen is finished, so pressing back does not return to
                            // it.
                            UserLoginUtils.writeLoginUserName(BeginBindActivity.this, mobilePhone);// ///存入一份便于登录
                            Intent intent_bind = new Intent(BeginBindActivity.this, LoginActivity.class);
                            startActivity(intent_bind);
                            BeginBindActivity.this.finish();
                        } else {
                            ToastUtils.shortShow(jsonObject.optString("mes"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 秒表进程
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // Trace: startCountDown sets 60, and the first tick fires at once and shows
                    // 59秒. The 60th tick shows 0秒. The 61st tick brings the count to -1, so the
                    // task is cancelled, the count is reset and the button is restored.
                    _mCount--;
                    if (_mCount != -1) {
                        String string = _mCount + "秒";
                        _btn_beginBind_code.setText(string);// 显示在界面上
                    } else {
                        if (_mtimer != null && _myTimeTask != null) {
                            _myTimeTask.cancel(); // 将原任务从队列中移除
                            _mCount = 60;
                        }
                        _btn_beginBind_code.setText("发送验证码");
                        _btn_beginBind_code.setEnabled(true);
                    }
                    break;
            }
        }
    };

    // /////秒表任务
    public class MyTimeTask extends TimerTask {
        /**
         * This runs on the Timer's background thread and only posts message 17, leaving every view
         * change to the Handler.
         */
        @Override
        public void run() {
            Message message = handler.obtainMessage(17);
            message.sendToTarget();
        }
    }

    private void startCountDown() {
        if (_mtimer != null) {
            // A TimerTask cannot be scheduled twice, so any old task is cancelled and a new one is
            // built before each schedule. The zero delay makes the first tick immediate.
            if (_myTimeTask != null)
                _myTimeTask.cancel();
            _mCount = 60;
            _myTimeTask = new MyTimeTask();
            _mtimer.schedule(_myTimeTask, 0, 1000);
        }
        // This label lasts only until the first tick replaces it with the seconds count.
        _btn_beginBind_code.setText("发送验证码");
    }

    // ///停止秒表
    private void stopCountDown() {
        // Cancelling removes only the task, so the Timer stays usable for the next startCountDown.
        if (_mtimer != null && _myTimeTask != null) {
            _myTimeTask.cancel(); // 将原任务从队列中移除
            _mCount = 60;
        }
        _btn_beginBind_code.setText("发送验证码");
        _btn_beginBind_code.setEnabled(true);
    }
}
