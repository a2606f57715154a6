/*
 * Lets the user pick one or more cancellation reasons for an order and sends them to the server.
 * initView reads the order id from the intent and wires the two buttons. The cancel button joins
 * the texts of the checked reasons with ":" and passes them to cancelOrder. When the server
 * answers with state "1", the screen returns RESULT_OK to its caller and finishes.
 */
package com.sollelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelActivity extends Activity{
	//返回
	private RelativeLayout _rl_imageback;
	//确认取消预约按钮
	private Button _btn_cancelOrder;
	//checkbox 
	private CheckBox _checkbox_reason1,_checkbox_reason2,_checkbox_reason3,_checkbox_reason4;
	//取消理由
	private TextView _tv_reason1,_tv_reason2,_tv_reason3,_tv_reason4;
	/**
	 * Progress dialog reused by every cancel request.
	 */
	private Dialog mDialog;
	/**
	 * Order id from the launching intent; when it is null or empty, the cancel button still checks
	 * the reasons but sends nothing.
	 */
	private String _orderId;
	//拼接选中的理由
	private StringBuilder _builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_reason);
		initView();
	}
	public void initView(){
		mDialog = new Dialog(this,R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		// Shared across taps, so each tap clears it before building.
		_builder = new StringBuilder();
		_rl_imageback = (RelativeLayout)findViewById(R.id.rl_imageback);
		//取消预约
		_btn_cancelOrder = (Button)findViewById(R.id.btn_cancel_order);
		_checkbox_reason1 = (CheckBox)findViewById(R.id.checkbox_reason1);
		_checkbox_reason2 = (CheckBox)findViewById(R.id.checkbox_reason2);
		_checkbox_reason3 = (CheckBox)findViewById(R.id.checkbox_reason3);
		_checkbox_reason4 = (CheckBox)findViewById(R.id.checkbox_reason4);
		_tv_reason1 = (TextView)findViewById(R.id.tv_reason1);
		_tv_reason2 = (TextView)findViewById(R.id.tv_reason2);
		_tv_reason3 = (TextView)findViewById(R.id.tv_reason3);
		_tv_reason4 = (TextView)findViewById(R.id.tv_reason4);
		Intent intent = getIntent();
		_orderId = intent.getStringExtra("orderId");
		_btn_cancelOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no box checked, only a toast is shown; this check also guarantees at least
				// one ":" for the removal below.
				if(!_checkbox_reason1.isChecked()&&!_checkbox_reason2.isChecked()&&!_checkbox_reason3.isChecked()&&!_checkbox_reason4.isChecked()){
					ToastUtils.shortShow("请至少选择一条原因！");
				}else{
					// Clears text left from an earlier tap, such as one whose request failed.
					_builder.setLength(0);
					// Reasons are joined in checkbox order, each followed by ":"; the text comes
					// from the matching label, not from the checkbox.
					if(_checkbox_reason1.isChecked()){
						_builder.append(_tv_reason1.getText());
						_builder.append(":");
					}
					if(_checkbox_reason2.isChecked()){
						_builder.append(_tv_reason2.getText());
						_builder.append(":");
					}
					if(_checkbox_reason3.isChecked()){
						_builder.append(_tv_reason3.getText());
						_builder.append(":");
					}
					if(_checkbox_reason4.isChecked()){
						_builder.append(_tv_reason4.getText());
						_builder.append(":");
					}
					// Removes the trailing separator: with reasons 1 and 3 checked, "text1:text3:"
					// becomes "text1:text3".
					_builder.deleteCharAt(_builder.lastIndexOf(":"));
					if(_orderId!=null&&!_orderId.equals("")){
						cancelOrder(_builder.toString(),_orderId);
					}
				}
			}
		});
		//返回
		_rl_imageback.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	            OrderCancelActivity.this.finish();
	        }  
	    });

	}
	/**
	 * @param reason 取消理由（所有选中的理由放在一个字符串中）
	 */
	public void cancelOrder(String reason,String orderId){
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson.cancelOrder(this, reason,orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.clinic-service.example/?", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed first, so the spinner closes whatever the body contains.
				mDialog.dismiss();	
				String result = responseInfo.result;
				System.out.println("---cancel:"+result);
				if(result!=null&&!result.equals("")){
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String state = jo.optString("state");
						// Success shows the server's message, sets RESULT_OK with an empty intent
						// for the caller and finishes; other states show the message and stay on
						// screen.
						if(state.equals("1")){
							ToastUtils.shortShow(jo.optString("mes"));
							setResult(RESULT_OK, new Intent());
							finish();
						}else{
							String mes = jo.optString("mes");
							ToastUtils.shortShow(mes);
						}
						
					} catch (JSONException e) {
						// Parse errors are only logged, with no toast.
						e.printStackTrace();
					}
				}
			
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure just closes the spinner.
				mDialog.dismiss();
			}
		});
	}
}
