/*
 * Lets the user reject an order, or a return order, by choosing one or more reasons, exactly one
 * of three types and an optional amount, then posts it to the server. The reason boxes are read
 * only at submit. The type boxes update mType through onCheckedChanged, which keeps at most one of
 * them checked. On a state "1" reply, this screen closes, along with the order detail screen if
 * one is open.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.sollelix.bean.Order;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒收订单页面
 * 
 */
public class RejectActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RelativeLayout mImageBack;
	private Button mBtnCommit;
	private String mOrderId;

	private CheckBox mCheckBox_reason_one;
	private CheckBox mCheckBox_reason_two;
	private CheckBox mCheckBox_reason_three;
	private CheckBox mCheckBox_reason_four;
	private CheckBox mCheckBox_type_one;
	private CheckBox mCheckBox_type_two;
	private CheckBox mCheckBox_type_three;
	private TextView mtvReason1;
	private TextView mtvReason2;
	private TextView mtvReason3;
	private TextView mtvReason4;
	private TextView mtvType1;
	private TextView mtvType2;
	private TextView mtvType3;
	private EditText mEdMoney;
//	传过来的订单
	private Order mOrder;
	/**
	 * Chooses which id is sent and is also passed to MakeJson.applyReject.
	 */
	private boolean mIsReturn;
	private TextView mTvMoreCount;
	private String mTotalPrice;
	/**
	 * Holds "1", "2" or "3" for the checked type, or null when no type is checked.
	 */
	private String mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reject_order);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}

	/** 初始化界面控件 */
	public void initView() {
		Intent intent = getIntent();
		// The "order" extra must be present, because initView reads it without a null check.
		mOrder = (Order) intent.getSerializableExtra("order");
		mIsReturn = intent.getBooleanExtra("isReturn", false);
//		根据是否为退货订单取对应的订单id
		mOrderId = mIsReturn ? mOrder.getReturnId() : mOrder.getBillId();
		mTotalPrice=mOrder.getFactMoney();
		mImageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mCheckBox_reason_one = (CheckBox) findViewById(R.id.checkbox_reason1);
		mCheckBox_reason_two = (CheckBox) findViewById(R.id.checkbox_reason2);
		mCheckBox_reason_three = (CheckBox) findViewById(R.id.checkbox_reason3);
		mCheckBox_reason_four = (CheckBox) findViewById(R.id.checkbox_reason4);
		mCheckBox_type_one = (CheckBox) findViewById(R.id.checkbox_type1);
		mCheckBox_type_two = (CheckBox) findViewById(R.id.checkbox_type2);
		mCheckBox_type_three = (CheckBox) findViewById(R.id.checkbox_type3);
		mtvReason1 = (TextView) findViewById(R.id.tv_reason1);
		mtvReason2 = (TextView) findViewById(R.id.tv_reason2);
		mtvReason3 = (TextView) findViewById(R.id.tv_reason3);
		mtvReason4 = (TextView) findViewById(R.id.tv_reason4);
		mtvType1 = (TextView) findViewById(R.id.tv_type1);
		mtvType2 = (TextView) findViewById(R.id.tv_type2);
		mtvType3 = (TextView) findViewById(R.id.tv_type3);
        mEdMoney=(EditText) findViewById(R.id.et_money);
        mTvMoreCount=(TextView) findViewById(R.id.more_count);
	}
	/** 初始化数据*/
	public void initData(){
		// The label reads as the more_count string, then the order's fact money, then the closing
		// bracket string.
		mTvMoreCount.setText(getResources().getString(R.string.more_count)+mTotalPrice+getResources().getString(R.string.brackets_right));
	}

	@Override
	protected void setListener() {

		super.setListener();
		mImageBack.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
		// Only the type boxes get a listener. The reason boxes are read directly when submitting.
		mCheckBox_type_one.setOnCheckedChangeListener(this);
		mCheckBox_type_two.setOnCheckedChangeListener(this);
		mCheckBox_type_three.setOnCheckedChangeListener(this);

	}

	@Override
	public final void onClick(View view) {

		switch (view.getId()) {
		case R.id.rl_imageBack:
			finish();
			break;
		case R.id.btn_commit:
			StringBuilder mBuilder=new StringBuilder();
			String price=mEdMoney.getText().toString().trim();
			// A blank amount is sent as "0".
			if(price==null||price.equals("")){
				price="0";
			}
			// A reason is checked before a type, so with neither chosen the user sees the reason
			// prompt first.
			if (mCheckBox_reason_one.isChecked() || mCheckBox_reason_two.isChecked()
					|| mCheckBox_reason_three.isChecked() || mCheckBox_reason_four.isChecked()) {
				if (mType != null && !mType.equals("")) {
					// Checked reasons are joined in fixed order 1 to 4, each followed by ':'. For
					// example, with reasons 1 and 3 checked the text is "r1:r3:", and the trailing
					// colon is then removed to give "r1:r3". At least one reason is checked here,
					// so lastIndexOf always finds a colon.
					if (mCheckBox_reason_one.isChecked()) {
						mBuilder.append(mtvReason1.getText());
						mBuilder.append(":");
					}
					if (mCheckBox_reason_two.isChecked()) {
						mBuilder.append(mtvReason2.getText());
						mBuilder.append(":");
					}
					if (mCheckBox_reason_three.isChecked()) {
						mBuilder.append(mtvReason3.getText());
						mBuilder.append(":");
					}
					if (mCheckBox_reason_four.isChecked()) {
						mBuilder.append(mtvReason4.getText());
						mBuilder.append(":");
					}
					mBuilder.deleteCharAt(mBuilder.lastIndexOf(":"));
					if (mOrder != null) {
						// The request itself uses the mOrderId field, not the order passed in.
						returnOrder(mOrder, mType, price, mBuilder.toString());
					}
				} else {
					ToastUtils.shortShow(R.string.tip_choose_reject_type);
				}
			} else {
				ToastUtils.shortShow(R.string.tip_choose_reject_reason);
			}
			break;
		default:
			break;
		}
	}

	/* 拒收订单 */
	public void returnOrder(Order order, String type, String price, String reason) {

		RequestParams param = MakeJson.applyReject(this, type, mOrderId, price, reason,mIsReturn);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.dentalshop.example:8801/1.1.3/request.php", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if (result != null && !result.equals("")) {
					try {
						JSONObject object = new JSONObject(result);
						// getString throws a JSONException when "state" is missing. That is caught
						// below, and the user sees nothing.
						String stateString = object.getString("state");
						if (stateString.equals("1")) {
//							订单拒收成功
							    ToastUtils.shortShow(object.optString("message"));
							    // Also closes the order detail screen if it is still alive, so the
							    // user does not land back on the order that was just rejected.
							    if (OrderDetailActivity.instance() != null) {
							        OrderDetailActivity.instance().finish();
							    }
							    finish();
						} else {
							//订单拒收失败
							ToastUtils.shortShow(object.optString("message"));
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (compoundButton.getId()) {
		case R.id.checkbox_type1:
//		选中类型1，取消其余两个
			if (isChecked) {
				mCheckBox_type_two.setChecked(false);
				mCheckBox_type_three.setChecked(false);
				mType = "1";
			} else if ("1".equals(mType)) {
				mType = null;
			}
			break;
		case R.id.checkbox_type2:
//		选中类型2，取消其余两个
			if (isChecked) {
				mCheckBox_type_one.setChecked(false);
				mCheckBox_type_three.setChecked(false);
				mType = "2";
			} else if ("2".equals(mType)) {
				mType = null;
			}
			break;
		case R.id.checkbox_type3:
//		选中类型3，取消其余两个
			if (isChecked) {
				mCheckBox_type_one.setChecked(false);
				mCheckBox_type_two.setChecked(false);
				mType = "3";
			} else if ("3".equals(mType)) {
				mType = null;
			}
			break;
		default:
			break;
		}
	}
}
