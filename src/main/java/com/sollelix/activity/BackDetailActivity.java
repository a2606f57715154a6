/*
 * Shows the details of a rejected or returned order that is passed in as the "order" extra.
 * initData fills the factory name and the confirmation status straight from the Order.
 * getBackDatail POSTs the bill id and the return flag, and when the response arrives it fills the
 * type, amount, times and reason from the response's "message" object. The back button finishes
 * the activity, and the contact button opens a call dialog for the order's service phone.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.MakeJson;

import org.json.JSONException;
import org.json.JSONObject;

public class BackDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mImageBack;
	private TextView mTvFactoryName,mTvBackResult,mTvBackType,mTvBackTime,mTvApplyTime,mTvBackReason,mTvBackTotal;
	private Button mBtnContactFc;
	private ImageView mImageBackStatus;
	private String mOrderId,mTotalPrice;
	private Order mOrder;
	private boolean isReturn;
	/**
	 * Display names of the return types, indexed from zero and loaded in initData; onSuccess
	 * indexes into it with the server's one-based type.
	 */
	private String[] backTypeArr;
	
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_back_detail);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}
	/**
	 * 初始化view
	 */
	public void initView(){
		mImageBack = (RelativeLayout)findViewById(R.id.rl_imageBack);
		mTvBackResult = (TextView)findViewById(R.id.back_result);
		mTvBackTotal = (TextView)findViewById(R.id.reject_amount);
		mTvFactoryName = (TextView)findViewById(R.id.factoryName);
		mTvBackType = (TextView)findViewById(R.id.reject_type);
		mTvBackTime = (TextView)findViewById(R.id.back_time);
		mTvBackReason = (TextView)findViewById(R.id.reject_reason);
		mTvApplyTime = (TextView)findViewById(R.id.apply_time);
		mImageBackStatus = (ImageView)findViewById(R.id.bg_back_detail);
		mBtnContactFc = (Button)findViewById(R.id.contact_factory);
	}
	/**
	 * 初始化数据
	 */
	public void initData(){
		backTypeArr = getResources().getStringArray(R.array.backType);
		mOrder = (Order)getIntent().getSerializableExtra("order");
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		// Without an "order" extra, nothing is requested or filled, and the views keep their
		// layout defaults.
		if(mOrder!=null){
			mOrderId = mOrder.getBillId();
			// isReturn is true only when the return state is exactly "1"; it is passed on to the
			// request builder.
			isReturn = mOrder.getReturnState().equals("1");
			//根据拒单订单Id获取拒单信息
			getBackDatail(mOrderId,isReturn);
			mTvFactoryName.setText(mOrder.getFullName());
			//确认拒单状态：已确认，未确认
			if(mOrder.getOrderState().equals("5")){
				mTvBackResult.setText(R.string.success);
			}else{
				mImageBackStatus.setImageResource(R.drawable.no_comfirm_reject);
				mTvBackResult.setText(R.string.no_confirm_back);
			}
		}
	}
	@Override
	protected void setListener() {
		super.setListener();
		mImageBack.setOnClickListener(this);
		mBtnContactFc.setOnClickListener(this);
	}
	/**
	 * 获取退单详情
	 * @param orderId 拒单订单的id
	 * @param isReturn
	 */
	public void getBackDatail(String orderId,boolean isReturn){
		RequestParams params = MakeJson.getRejectOrderInfo(this,orderId,isReturn);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if(result!=null&&!result.equals("")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						String state = jsonObj.optString("state");
						// Fields are filled only for state "1"; any other state, an empty body or
						// a network failure leaves the views unchanged.
						if(state.equals("1")){
							JSONObject detail = jsonObj.getJSONObject("message");
							//设置退单类型
							if(isValue(detail.optString("untreadType"))){
								// The server's type is one-based: "1" selects backTypeArr[0] and
								// "2" selects backTypeArr[1].
								int index = Integer.parseInt(detail.optString("untreadType"))-1;
								mTvBackType.setText(backTypeArr[index]);
							}
							//设置退单金额
							mTotalPrice = detail.optString("untreadMoney");
							if(isValue(mTotalPrice)){
								mTvBackTotal.setText(mTotalPrice);
							}
							//设置退单时间
							if(isValue(detail.optString("untreadTime"))){
								// Keeps the first 16 characters, which turns a value shaped like
								// yyyy-MM-dd HH:mm:ss into yyyy-MM-dd HH:mm; because each field is
								// first checked with isValue, a missing field is skipped rather
								// than blanked.
								String createdTime = detail.optString("untreadTime").substring(0,16);
								mTvBackTime.setText(createdTime);
							}
							//退单理由
							if(isValue(detail.optString("reason"))){
								mTvBackReason.setText(detail.optString("reason"));
							}
							//申请退单时间
							if(isValue(detail.optString("createdTime"))){
								String applyTimeStr = detail.optString("createdTime").substring(0,16);
								mTvApplyTime.setText(applyTimeStr);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}
		
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_imageBack:
			finish();
			break;
		case R.id.contact_factory:
			//弹出拨打电话对话框
			DialogUtils.contactsFcDialog(this,mOrder.getServicePhone());
			break;
		}
	}
	
	/**
	 * Treats null, the empty string and the literal text "null" as absent, so a field that comes
	 * back as the text "null" is never displayed.
	 */
	private boolean isValue(String value){
		if(value!=null&&!value.equals("")&&!value.equals("null")){
			return true;
		}else{
			return false;
		}
	}
}
