/*
 * Handles the first step of changing the bound phone. It shows the current number from the phone
 * extra, sends a code to that number and checks the code the user types. A passed check opens
 * BeginBindActivity with the old number as oldphone and finishes this screen. The code button
 * starts a 60-second countdown: a Timer posts message 17 each second to a Handler that counts
 * _mCount down on the button. Typing a code or a failed request stops the countdown. onDestroy
 * cancels the Timer so no tick arrives after the screen is gone.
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
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 *
 *
 */
public class BindPhoneActivity extends BaseActivity {
    private RelativeLayout _rl_imageback;
    private EditText _et_bindphone_code;
    private Button _btn_bindphone_code;
    private Button _btn_toveryfier;
    private TextView _bindphone_number;
    private String _code;
    private String _oldPhone;
    private String _additonal;
    private MyTimeTask _myTimeTask;
    private Timer _mtimer;
    private int _mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_bindphone);
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        _mtimer = new Timer();// //// 开启定时器视图刷新
        _myTimeTask = new MyTimeTask();
        _oldPhone = getIntent().getStringExtra("phone");
        // _additonal stays null when no phone extra is given. Otherwise it holds the characters
        // from index 7 on, so 12345678901 gives 8901.
        if (_oldPhone != null && !_oldPhone.equals(""))
            _additonal = _oldPhone.substring(7, _oldPhone.length());
        _rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
        _rl_imageback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
        _bindphone_number = (TextView) findViewById(R.id.bindphone_number);
        _bindphone_number.setText(_oldPhone);
        _et_bindphone_code = (EditText) findViewById(R.id.et_bindphone_code);
        //////监听验证码输入框内容是否有改变
        _et_bindphone_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = _et_bindphone_code.getText().length();
                if(len!=0){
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

        _btn_bindphone_code = (Button) findViewById(R.id.btn_bindphone_code);
        _btn_bindphone_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears any old label first. startCountDown then sets its own label, and the
                // first tick shows 59秒.
                if (_btn_bindphone_code.getText().length() > 0) {
                    _btn_bindphone_code.setText("");
                }
                _btn_bindphone_code.setEnabled(false);
                startCountDown();
                // _oldPhone and _additonal come from initView, so the code is sent to the number
                // shown on screen.
                sendOldPhone(_oldPhone, _additonal);// /////发送验证码
            }
        });
        _btn_toveryfier = (Button) findViewById(R.id.btn_toveryfier);
        _btn_toveryfier.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _code = _et_bindphone_code.getText().toString().trim();
                // Because of the trim, a code made only of spaces counts as missing and is never
                // sent.
                if (_code != null && !_code.equals("")) {
                    // //// 去验证
                    verificationCode(_code);
                } else {
                    ToastUtils.shortShow("请输入验证码！");
                }
            }
        });
    }

    // ////////验证验证码
    public void verificationCode(String code) {
        RequestParams param = new RequestParams();
        // The typed code is checked for the old number under the VerificationMobilePhone type, the
        // same type used when sending the code.
        param = MakeJson.verificationCode(this, "VerificationMobilePhone", _oldPhone, code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/?", param, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed check request stops the countdown and re-enables the code button.
                stopCountDown();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                String verifier_code = result.result;
                System.out.println("-----bind:"+verifier_code);
                if (verifier_code == null || verifier_code.equals("")) {

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(verifier_code);
                        String state_vcode = jsonObject.optString("state");
                        String mes = jsonObject.optString("mes");
                        if (state_vcode.equals("1")) {
                            // /////////进入绑定页面
                            Intent intent = new Intent(BindPhoneActivity.this, BeginBindActivity.class);
                            // BeginBindActivity reads oldphone to refuse a new number equal to
                            // this one.
                            intent.putExtra("oldphone",_oldPhone);
                            startActivity(intent);
                            // Finishing removes this step, so pressing back from the next screen
                            // does not return here.
                            BindPhoneActivity.this.finish();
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

    // //////向旧手机发送验证码
    public void sendOldPhone(String mobilePhone, String typeNO) {
        RequestParams param = new RequestParams();
        param = MakeJson.sendVerifyCode(this, "VerificationMobilePhone", mobilePhone, typeNO);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/?", param, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                stopCountDown();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                String phone_number = result.result;
                System.out.println("-----"+phone_number);
                if (phone_number == null || phone_number.equals("")) {

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(phone_number);
                        String state_ph = jsonObject.optString("state");
                        String mes = jsonObject.optString("mes");
                        if (state_ph.equals("1")) {
                            ToastUtils.shortShow("发送成功");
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

    // 秒表进程
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // Starting from 60, the ticks show 59秒 down to 0秒. The 61st tick reaches -1,
                    // which cancels the task, resets the count to 60 and re-enables the button.
                    _mCount--;
                    if (_mCount != -1) {
                        String string = _mCount + "秒";
                        _btn_bindphone_code.setText(string);// 显示在界面上
                    } else {
                        if (_mtimer != null && _myTimeTask != null) {
                            _myTimeTask.cancel(); // 将原任务从队列中移除
                            _mCount = 60;
                        }
                        _btn_bindphone_code.setText("发送验证码");
                        _btn_bindphone_code.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling the Timer drops any scheduled task and ends its thread, so no tick reaches
        // the Handler after the views are gone.
        _mtimer.cancel();
        super.onDestroy();
    }

    // /////秒表任务
    public class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            Message message = handler.obtainMessage(17);
            message.sendToTarget();
        }
    }

    private void startCountDown() {
        if (_mtimer != null) {
            // A scheduled or cancelled TimerTask cannot be scheduled again, so a new task is built
            // each time while the same Timer is reused.
            if (_myTimeTask != null)
                _myTimeTask.cancel();
            _mCount = 60;
            _myTimeTask = new MyTimeTask();
            _mtimer.schedule(_myTimeTask, 0, 1000);
        }
        _btn_bindphone_code.setText("发送验证码");
    }

    // ///停止秒表
    private void stopCountDown() {
        // Only the task is cancelled, so the Timer stays alive and the countdown can start again
        // on the next tap.
        if (_mtimer != null && _myTimeTask != null) {
            _myTimeTask.cancel(); // 将原任务从队列中移除
            _mCount = 60;
        }
        _btn_bindphone_code.setText("发送验证码");
        _btn_bindphone_code.setEnabled(true);
    }
}
