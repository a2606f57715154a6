/*
 * Pays for an order passed in as the "order" extra, by WeChat or Alipay, and then confirms receipt
 * with the server. The pay button takes one of three paths. If the order is already paid, it only
 * confirms receipt. If the Order carries a pay id, it pays that directly as a points-mall payment.
 * Otherwise it sends the bill ids to fetch a pay id and then starts the chosen payment.
 * PayCallback runs after payment: mall payments finish with RESULT_OK, and the others go through
 * confirmProduct. getInstance exposes the most recently created instance.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.alipay.PayMent;
import com.sollelix.bean.Order;
import com.sollelix.payorder.WXPay;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeginPayActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,PayMent.ConfirmListener {
	private RelativeLayout mImageBack;
	private CheckBox mCheckBoxWeixin;
	private CheckBox mCheckBoxAliPay;
	private Button _btn_beginPay;
	private Order mOrder;
	/**
	 * The order subtotal, shown with a ¥ prefix and passed to the payment calls in string form, so
	 * 12.5f becomes "12.5".
	 */
	private float mOrderCount;
	private String mPayId;
	private String mOrderId;
	private JSONArray mOrderIdArr;
	/**
	 * Bill ids parsed from the Order's id-array text; getPayId sends them, and confirmProduct
	 * later sends the same array.
	 */
	private JSONArray mIdArr;
	private TextView mTvTotalPrice;
	private WXPay wxPay;	
	/**
	 * 是否是积分商城支付，默认为不是
	 */
	private boolean isMall;
	/**
	 * 订单已支付、尚未确认收货：再点按钮只确认收货，不再支付
	 */
	private boolean isPaid;
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	private static BeginPayActivity mInstance;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_pay);
		initView();
		mInstance = this;
		super.onCreate(savedInstanceState);

	}

	public void initView() {
		wxPay =  new WXPay(this);
		// The "order" extra must be present, because its subtotal and pay id are read immediately.
		mOrder = (Order) getIntent().getSerializableExtra("order");
		mOrderCount = mOrder.getSubTotal();
		mPayId = mOrder.getPayId();
		mTvTotalPrice = (TextView)findViewById(R.id.tv_orderCount);
		mTvTotalPrice.setText("¥"+mOrderCount);
		mImageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		mCheckBoxWeixin = (CheckBox) findViewById(R.id.check_payOrder);
		mCheckBoxAliPay = (CheckBox) findViewById(R.id.check_alipayOrder);
		_btn_beginPay = (Button) findViewById(R.id.btn_beginPay);
		_btn_beginPay.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mCheckBoxAliPay.setOnCheckedChangeListener(this);
		mCheckBoxWeixin.setOnCheckedChangeListener(this);
	}

	@Override
	protected void setListener() {
		super.setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_imageBack:
			finish();
			break;
		case R.id.btn_beginPay:
			// Once confirmProduct has run, isPaid makes every later tap retry only the receipt
			// confirmation, with no new payment.
			if(isPaid){
				confirmProduct();
			}else if(!mCheckBoxWeixin.isChecked()&&!mCheckBoxAliPay.isChecked()){
				ToastUtils.shortShow("请至少选择一种支付方式！");
			}else{
				// A non-empty pay id on the Order marks a points-mall payment; isMall is set here
				// so that PayCallback finishes instead of confirming receipt.
				if(mOrder.getPayId()!=null&&!mOrder.getPayId().equals("")){
					isMall = true;
					payIntegralMall();
				}else{
					mOrderId = mOrder.getBillIdArray();
					try {
						mIdArr = new JSONArray(mOrderId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getPayId(mIdArr);
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_payOrder:
			// Checking one method unchecks the other, so at most one is checked. Unchecking
			// changes nothing, so both can end up off, and onClick rejects that case with a toast.
			if (isChecked) {
				if (mCheckBoxAliPay.isChecked()) {
					mCheckBoxAliPay.setChecked(false);
				}
			}
			break;
		case R.id.check_alipayOrder:
			if (isChecked) {
				if (mCheckBoxWeixin.isChecked()) {
					mCheckBoxWeixin.setChecked(false);
				}
			}
			break;
		}
	}
	
	/**
	 * 获取支付id
	 * @param idArr
	 */
	public void getPayId(JSONArray idArr){
		// On a network failure only a toast is shown, and no payment starts.
		RequestParams params = MakeJson.getPayId(this, idArr);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.shortShow("网络连接失败，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if(result!=null&&!result.equals("")){
					try {
						JSONObject jsonObject = new JSONObject(result);
						String state = jsonObject.optString("state");
						if(state.equals("1")){
							// On state "1", the message field holds the pay id, which replaces the
							// one taken from the Order; any other state starts no payment.
							mPayId = jsonObject.optString("message");
							//传递到微信或者支付宝
							if(mCheckBoxWeixin.isChecked()){
								WXPay wxPay = new WXPay(BeginPayActivity.this);
								wxPay.startWxPay("soya", mPayId, mOrderCount+"");
							}else{
								PayMent pay = new PayMent(BeginPayActivity.this);
								// The last argument is false here and true in payIntegralMall,
								// matching the isMall split; this activity is registered as the
								// Alipay confirm listener.
								pay.pay("soya", mPayId, "order", mOrderCount+"",false);
								pay.setConfirmListener(BeginPayActivity.this);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	/**
	 * 支付方式的选择和金额的传递
	 */
	public void payIntegralMall() {
		// Rechecks the payment choice, so a call with neither box checked only shows the toast.
		if (!mCheckBoxAliPay.isChecked() && !mCheckBoxWeixin.isChecked()) {
			ToastUtils.shortShow("请至少选择一种支付方式！");
		} else if (mCheckBoxWeixin.isChecked()) {
			WXPay wxpay = new WXPay(this);
			wxpay.startWxPay("soya", mPayId, ""+mOrderCount);
		} else {
			PayMent alipay = new PayMent(this);
			alipay.pay("soya", mPayId, "order", ""+mOrderCount,true);
		}
	}
	
	/**
	 * 支付结果回调
	 */
	public void PayCallback(){
		//判断是配货配送支付还是积分商城支付
		if(isMall){
			// Only the pay-id path in onClick sets isMall, so mall payments close here with
			// RESULT_OK, while order payments go on to confirmProduct.
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}else{
			//调用确认收货的接口
			confirmProduct();
		}
	}
	/**
	 * 确认收货
	 */
	@Override
	public void confirmProduct() {
		// isPaid and the button text change before the request is sent, so if confirmation fails,
		// the next tap retries confirmation instead of paying again.
		isPaid = true;
		_btn_beginPay.setText("确认收货");
		RequestParams params = MakeJson.confirmProduct(this, mIdArr);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.shortShow("确认收货失败，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if(result != null && !result.equals("")){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						String state = jsonObj.optString("state");
						// On state "1" the activity returns RESULT_OK and closes; any other state
						// shows the server's message as a toast and leaves the screen open for a
						// retry.
						if(state.equals("1")){
							Intent intent = new Intent(BeginPayActivity.this,OrderManageActivity.class);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							String message = jsonObj.optString("message");
							ToastUtils.shortShow(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.shortShow("确认收货失败");
					}
				}else{
					ToastUtils.shortShow("确认收货失败");
				}
			}
			
		});
	}
	
	/**
	 * Returns the instance last stored in onCreate, or null if no instance has been created yet.
	 */
	public static BeginPayActivity getInstance() {
		return mInstance;
	}

	@Override
	public void payFail() {
	
		
	}
	
}
