/*
 * Lets the user pick one or more return reasons for an order and submits them. A tap on the return
 * button joins the label text of each checked box with colons in _builder. It passes that string
 * to returnOrder, which posts it with the order id taken from the launching intent, and a success
 * reply closes the screen.
 */
package com.sollelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnFcActivity extends BaseActivity implements View.OnClickListener {
    private Button _btn_return_order;
    private CheckBox _checkbox_reason1;
    private CheckBox _checkbox_reason2;
    private CheckBox _checkbox_reason3;
    private CheckBox _checkbox_reason4;
    private ImageView _btn_back;
    private TextView _tv_reason1;
    private TextView _tv_reason2;
    private TextView _tv_reason3;
    private TextView _tv_reason4;
    private String _orderId;
    /**
     * This builder is reused across submissions and rebuilt on each tap, so it only holds the
     * reasons from the latest tap.
     */
    private StringBuilder _builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_order);
        initView();
    }

    public void initView() {
        // This is null when the launching intent has no orderId extra. The click handler then
        // still builds the reason text but sends nothing.
        _orderId = getIntent().getStringExtra("orderId");
        _builder = new StringBuilder();
        _btn_back = (ImageView) findViewById(R.id.returnOrder_btn_back);
        _btn_return_order = (Button) findViewById(R.id.btn_return_order);
        _checkbox_reason1 = (CheckBox) findViewById(R.id.checkbox_reason1);
        _checkbox_reason2 = (CheckBox) findViewById(R.id.checkbox_reason2);
        _checkbox_reason3 = (CheckBox) findViewById(R.id.checkbox_reason3);
        _checkbox_reason4 = (CheckBox) findViewById(R.id.checkbox_reason4);
        _tv_reason1 = (TextView) findViewById(R.id.tv_reason1);
        _tv_reason2 = (TextView) findViewById(R.id.tv_reason2);
        _tv_reason3 = (TextView) findViewById(R.id.tv_reason3);
        _tv_reason4 = (TextView) findViewById(R.id.tv_reason4);
        _btn_back.setOnClickListener(this);
        _btn_return_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnOrder_btn_back:
                finish();
                break;
            case R.id.btn_return_order:
                // At least one box must be checked, which guarantees the builder ends with a colon
                // for the trim below.
                if (_checkbox_reason1.isChecked() || _checkbox_reason2.isChecked() || _checkbox_reason3.isChecked() || _checkbox_reason4.isChecked()) {
                    // Start from an empty reason list on every submission
                    _builder.setLength(0);
                    if (_checkbox_reason1.isChecked()) {
                        _builder.append(_tv_reason1.getText());
                        _builder.append(":");
                    }
                    if (_checkbox_reason2.isChecked()) {
                        _builder.append(_tv_reason2.getText());
                        _builder.append(":");
                    }
                    if (_checkbox_reason3.isChecked()) {
                        _builder.append(_tv_reason3.getText());
                        _builder.append(":");
                    }
                    if (_checkbox_reason4.isChecked()) {
                        _builder.append(_tv_reason4.getText());
                        _builder.append(":");
                    }
                    // Removes the separator after the last reason. For example, with reasons 1 and
                    // 3 checked, "A:C:" becomes "A:C". That colon was appended last, so
                    // lastIndexOf finds it even when a label contains colons itself.
                    _builder.deleteCharAt(_builder.lastIndexOf(":"));
                    if (_orderId != null && !_orderId.equals("")) {
                        returnOrder(_builder.toString());

                    }

                } else {
                    ToastUtils.shortShow("请至少选择一条原因！");
                }
                break;


        }
    }

    /**
     * Sends the request asynchronously, with parameters built by MakeJson.returnFc from _orderId
     * and the joined reasons. A transport failure shows no message and leaves the screen open,
     * because onFailure does nothing.
     */
    public void returnOrder(String reason) {
        RequestParams params = MakeJson.returnFc(this, _orderId, reason);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/?", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String result = info.result;
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws when state is missing, and the catch only logs it, so
                        // nothing is shown. State "1" shows mes and closes the screen; any other
                        // value shows mes and stays open for another try.
                        if (object.getString("state").equals("1")) {
                            ToastUtils.shortShow(object.optString("mes"));
                            finish();


                        } else {
                            ToastUtils.shortShow(object.optString("mes"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
