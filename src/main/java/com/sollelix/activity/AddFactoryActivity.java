/*
 * Binds a processing factory to the user by the factory number typed in. A submit tap trims the
 * input into _fcNo and rejects an empty value with a toast; otherwise it calls openFactory.
 * openFactory reads _fcNo, so that field must be set before the call. The request goes out as an
 * xUtils POST carrying the stored cookies, and the screen closes only when the server answers with
 * state 1.
 */
package com.sollelix.activity;

import android.os.Bundle;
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
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加绑定工厂
 *
 *
 */
public class AddFactoryActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout _rl_imageback;
    private EditText _et_addfc;
    private Button _btn_submit;
    private String _fcNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_factory);
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        _et_addfc = (EditText) findViewById(R.id.et_add_factory);
        _btn_submit = (Button) findViewById(R.id.btn_submit);
        _btn_submit.setOnClickListener(this);
        _rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
        _rl_imageback.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_imageback:
                this.finish();
                break;
            case R.id.btn_submit:
                // //////////提交
                _fcNo = _et_addfc.getText().toString().trim();
                System.out.println("--fcNO:" + _fcNo);
                if (_fcNo == null || _fcNo.equals("")) {
                    ToastUtils.longShow("请输入加工厂编号！");
                } else {
                    openFactory();
                }
                break;

            default:
                break;
        }
    }

    // ////////////通过输入加工厂编号来绑定加工厂
    public void openFactory() {
        RequestParams param_open = new RequestParams();
        // The Cookie header ties the request to the session stored through
        // UserInfoUtils.readCookies.
        param_open.addHeader("Cookie", UserInfoUtils.readCookies(this));// 在头申请中传入服务器的cookies
        // Instance and ApiMethod name the server operation, and companyNO carries the trimmed
        // factory number.
        param_open.addBodyParameter("Instance", "User");
        param_open.addBodyParameter("ApiMethod", "RelationFactory");
        param_open.addBodyParameter("companyNO", _fcNo);

        HttpUtils httpUtils = new HttpUtils();
        // send is asynchronous: this method returns at once and the callback runs later, so no
        // code after this call can rely on the reply.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/?", param_open, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                String openFactory = result.result;
                System.out.println("---fc:" + openFactory);
                // A null or empty body is dropped with no message, and the screen stays open.
                if (openFactory == null || openFactory.equals("")) {
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(openFactory);
                        String state_open = jsonObject.optString("state");
                        // optString returns an empty string for a missing key, so a reply without
                        // state falls to the else branch and shows mes, which may also be empty.
                        if (state_open.equals("1")) {
                            ToastUtils.shortShow("添加加工厂成功！");
                            AddFactoryActivity.this.finish();
                        } else {
                            ToastUtils.shortShow(jsonObject.optString("mes"));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only printed, and the user sees
                        // nothing.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
