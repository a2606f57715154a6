/*
 * Collects a clinic application (applicant name, clinic name, address, mobile and fixed line) and
 * posts it to the server together with a county id passed in by the caller. Tapping submit runs
 * the field checks in order. If the typed mobile differs from the login name and has not been
 * verified on this screen, a verification dialog opens first: one button asks for an SMS code and
 * the other submits the typed code. A successful check stores the number in verifiedPhone, so the
 * next submit with that number goes straight to openClinicHosipital. That method disables the
 * button and shows a progress dialog until the reply arrives, and closes the screen when the state
 * is "1".
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.sollelix.bean.User;
import com.sollelix.dialog.MyVerifyDialog;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.utils.UserLoginUtils;
import com.sollelix.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通诊所页面
 */
public class OpenClinicActivity extends BaseActivity implements View.OnClickListener {
    /** LOG */
    private static final String TAG = "OpenClinicHospital";

    /**
     * Progress dialog shown while the open-clinic request is in flight. It is built once in
     * initView and reused for every submit.
     */
    private Dialog mDialog;
    private AutoCompleteTextView mEtMobilePhone;
    /**
     * Single-entry suggestion list for the phone field. It holds only the stored user's mobile
     * number, so the user can pick it from the dropdown.
     */
    private String[] autoStrs;
    /** 用户信息 */
    private User mUser;
    /** 申请人名字 */
    private EditText mEtApplyName;
    /** 诊所名字 */
    private EditText mEtClinicName;
    /** 诊所地址 */
    private EditText mEtClinicAddress;

    private RelativeLayout mImageBack;
    private Button mBtnOpen;
    private String mUserName;
    /**
     * Read from the "countyId" intent extra and forwarded unchanged into the open-clinic request.
     * It is null when the caller did not supply it.
     */
    private String countyId;
    private EditText mEtFixName;
    /**
     * Recomputed from verifiedPhone on every submit, so the value set after a successful code
     * check only matters until the next tap.
     */
    private boolean hasChange=false;// 手机号是否已通过验证，未验证时需要发送验证码
    /**
     * Stays null until a code check succeeds. If the user edits the field to another number after
     * verifying, the equality test fails again and that new number must be verified too.
     */
    private String verifiedPhone;// 通过验证的手机号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view in it.
        setContentView(R.layout.open_clinic);
        initView();
        super.onCreate(savedInstanceState);
    }

    public void initView() {
        mDialog = new Dialog(OpenClinicActivity.this, R.style.Theme_billing_dialog);
        mDialog.setContentView(R.layout.progressbarcir);
        // 获取地区id
        countyId = getIntent().getStringExtra("countyId");
        // 获取用户信息
        mUser = UserInfoUtils.readUserInfo(this);

        // Gives the phone field one suggestion: the mobile number saved in the stored user info.
        autoStrs = new String[] { mUser.getMobilePhone() };
        mEtApplyName = (EditText) findViewById(R.id.et_apply_name);
        mEtClinicName = (EditText) findViewById(R.id.et_clinicName);
        mEtClinicAddress = (EditText) findViewById(R.id.et_address);
        mEtMobilePhone = (AutoCompleteTextView) findViewById(R.id.et_clinicPhone);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.auto_layout_item, autoStrs);
        mEtMobilePhone.setAdapter(adapter);
        mEtFixName = (EditText) findViewById(R.id.et_fix_line);
        mImageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
        mBtnOpen = (Button) findViewById(R.id.apply_finish);

        // The login name is compared with the typed mobile when submitting. A user who logged in
        // with that phone number is never asked to verify it.
        mUserName = UserLoginUtils.readLoginName(this);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mImageBack.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View view) {
        // All fields are read on every click, including the back button. They are captured as
        // finals so the anonymous listeners below can still use them after onClick returns.
        final String et_mobilePhone = mEtMobilePhone.getText().toString().trim();
        final String et_apply_name = mEtApplyName.getText().toString().trim();
        final String et_clinicName = mEtClinicName.getText().toString().trim();
        final String clinicAddress = mEtClinicAddress.getText().toString().trim();
        final String fix_line = mEtFixName.getText().toString().trim();

        switch (view.getId()) {
            case R.id.rl_imageBack:
                finish();
                break;
            case R.id.apply_finish:
                // Only the first failing check runs: it shows a toast and moves focus to that
                // field. For example, with both the name and the address empty, only the name
                // prompt appears.
                if (et_apply_name.equals("")) {
                    ToastUtils.shortShow("请输入你的姓名！");
                    mEtApplyName.requestFocus();
                } else if (et_clinicName.equals("")) {
                    ToastUtils.shortShow("请输入诊所姓名！");
                    mEtClinicName.requestFocus();
                } else if (clinicAddress.equals("")) {
                    ToastUtils.shortShow("请输入诊所地址!");
                    mEtClinicAddress.requestFocus();
                } else if (et_mobilePhone.equals("")) {
                    ToastUtils.shortShow("请输入你的手机号码!");
                    mEtMobilePhone.requestFocus();
                } else if (!Utils.isCellphone(et_mobilePhone)) {
                    ToastUtils.shortShow("你输入的不是手机号码!");
                    mEtMobilePhone.requestFocus();
                } else if (!Utils.isNetworkConnected(this)) {
                    ToastUtils.longShow("当前没有网络，请检查网络设置！");
                } else {
                    // Example: the user verifies number A, then changes the field to B.
                    // verifiedPhone is still A, so hasChange is false and the dialog opens again
                    // for B.
                    hasChange = et_mobilePhone.equals(verifiedPhone);
                    // Verification is skipped when the number equals the login name or was already
                    // verified here.
                    if (!et_mobilePhone.equals(mUserName) && !hasChange) {
                        // This local variable shadows the progress-dialog field. Inside the
                        // listener below, mDialog means this verify dialog.
                        final MyVerifyDialog mDialog = new MyVerifyDialog(this,
                                R.layout.openclinic_dialog, R.style.MyDialog,
                                R.string.verifyPhone, "", "你的手机(" + et_mobilePhone + ")需要验证！");
                        mDialog.setOnClickListenerForConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A new HttpUtils is created for each button press inside the
                                // dialog.
                                HttpUtils http = new HttpUtils();
                                switch (view.getId()) {
                                    // Asks the server to send a code to the typed number under the
                                    // "applyHospitalClinic" action. Only a reply with state "1"
                                    // gives the user feedback; a failure or any other state stays
                                    // silent.
                                    case R.id.btn_verifyCode:
                                        RequestParams params = MakeJson
                                                .sendVerifyCode(OpenClinicActivity.this,
                                                        "applyHospitalClinic", et_mobilePhone, null);
                                        http.send(HttpRequest.HttpMethod.POST, "https://app.dentalshop.example:8801/1.1.3/request.php",
                                                params, new RequestCallBack<String>() {

                                                    @Override
                                                    public void onFailure(HttpException arg0,
                                                            String arg1) {
                                                    }

                                                    @Override
                                                    public void onSuccess(
                                                            ResponseInfo<String> arg0) {
                                                        String result = arg0.result;
                                                        // A null or empty body is ignored, with no toast.
                                                        if (result != null && !result.equals("")) {
                                                            try {
                                                                JSONObject object = new JSONObject(
                                                                        result);
                                                                if (object.optString("state")
                                                                        .equals("1")) {
                                                                    ToastUtils
                                                                            .shortShow("验证码发送成功！");
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                        break;
                                    case R.id.single_confirm:
                                        // An empty code shows a prompt and sends nothing.
                                        String singleText = mDialog.getSingleText().toString().trim();
                                        if (singleText != null && !singleText.equals("")) {
                                            // The code is checked against the same number and
                                            // action that were used to request it.
                                            RequestParams params1 = MakeJson.verificationCode(
                                                    OpenClinicActivity.this, "applyHospitalClinic",
                                                    et_mobilePhone, singleText);
                                            http.send(HttpRequest.HttpMethod.POST,
                                                    "https://app.dentalshop.example:8801/1.1.3/request.php", params1,
                                                    new RequestCallBack<String>() {

                                                        @Override
                                                        public void onFailure(HttpException arg0,
                                                                String arg1) {

                                                        }

                                                        @Override
                                                        public void onSuccess(
                                                                ResponseInfo<String> arg0) {
                                                            String result = arg0.result;
                                                            if (result != null && !result.equals("")) {
                                                                try {
                                                                    JSONObject object = new JSONObject(
                                                                            result);
                                                                    // optString returns an empty string when "state" is
                                                                    // missing, so such a reply takes the else branch and
                                                                    // shows the server message.
                                                                    String stateString = object.optString("state");
                                                                    if (stateString.equals("1")) {
                                                                        ToastUtils
                                                                                .shortShow("验证成功");
                                                                        // Records the verified number and closes the dialog.
                                                                        // The application is not submitted here: the user
                                                                        // taps submit again, which now passes the check and
                                                                        // calls openClinicHosipital.
                                                                        hasChange=true;
                                                                        verifiedPhone = et_mobilePhone;
                                                                        mDialog.dismiss();
                                                                    } else {
                                                                        ToastUtils
                                                                                .shortShow(object
                                                                                        .optString("message"));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        }
                                                    });

                                        } else {
                                            ToastUtils.shortShow("请输入验证码");
                                        }
                                        break;

                                    default:
                                        break;
                                }

                            }
                        });
                        mDialog.show();
                    } else {
                        // Reached only when the number is the login name or was verified earlier
                        // on this screen.
                        openClinicHosipital(et_apply_name, et_clinicName, clinicAddress, countyId,
                                et_mobilePhone, fix_line);
                    }
                }
                break;
        }
    }

    /** 申请开通诊所 */
    public void openClinicHosipital(String et_apply_name, String et_clinicName,
            String et_cliniadrss, String countyId, String et_mobilePhone, String fix_line) {
        // Disabled to block repeat submissions. Both onFailure and onSuccess enable it again.
        mBtnOpen.setEnabled(false);
        // Dismissing first means a dialog that is already showing is not stacked a second time.
        if (mDialog.isShowing())
            mDialog.dismiss();
        mDialog.show();
        // MakeJson builds the request params from the five form values and the county id taken
        // from the intent.
        RequestParams params = MakeJson.openClinic(this, et_apply_name, et_clinicName, et_cliniadrss,
                countyId, et_mobilePhone, fix_line);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://app.dentalshop.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mDialog.dismiss();
                mBtnOpen.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The UI is restored before parsing, so a malformed reply still leaves the button
                // usable.
                mDialog.dismiss();
                mBtnOpen.setEnabled(true);
                String result = arg0.result;
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // State "1" closes the screen. Any other state shows the server's message
                        // and keeps the form for another try.
                        if (object.optString("state").equals("1")) {
                            ToastUtils.shortShow("开通成功");
                            finish();
                        } else {
                            ToastUtils.shortShow(object.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
