/*
 * Collects feedback text and a phone number, requires both to be non-empty, and posts them with
 * parameters built by MakeJson.userFeedBack. A progress dialog stays up until either network
 * callback fires. The server's answer is shown as a toast, and the screen stays open whether the
 * feedback succeeded or failed.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈界面
 * @ClassName: FeedBackActivity
 *
 */
public class FeedBackActivity extends BaseActivity{
	
	private EditText _et_user_feedback,_et_feedback_phone; // 反馈内容和手机号码的输入框
	private Button _btn_commit ;
	private RelativeLayout _rl_imageback;
	
	private String _feedBack,_phone;  // 意见反馈的内容和手机号码
	
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		initView();
	}
	
	public void initView(){
		
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		
		_et_user_feedback = (EditText) findViewById(R.id.et_user_feedback);
		_et_feedback_phone = (EditText) findViewById(R.id.et_feedback_phone);
		_btn_commit = (Button) findViewById(R.id.btn_commit);
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);

		_rl_imageback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		
		_btn_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_feedBack = _et_user_feedback.getText().toString().trim();
				_phone = _et_feedback_phone.getText().toString().trim();
				// Both inputs are trimmed, so text of only spaces is rejected; content is checked
				// before phone, so only one prompt shows at a time.
				if(_feedBack != null && !_feedBack.equals("")){
					if(_phone != null && !_phone.equals("")){
						
						// The dialog is shown before the request starts and is dismissed in both
						// onFailure and onSuccess.
						if(mDialog.isShowing()) mDialog.dismiss();
					    mDialog.show();
						
						commitFeedBack(_feedBack,_phone);
					}else {
						ToastUtils.shortShow("请输入手机号码！");
					}
					
				}else {
					ToastUtils.shortShow("请输入反馈内容！");
				}
				
			}
		});
	}
	
	/**
	 * 提交用户的反馈意见
	 */
	public void commitFeedBack(String feedback,String phone){
		
		RequestParams params = MakeJson.userFeedBack(this, feedback, phone);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mDialog.dismiss();
				String result = arg0.result;
				if(result != null && !result.equals("")){
					try {
						JSONObject object = new JSONObject(result);
						// Any "state" other than "1", including a missing one, shows the server's
						// "mes" text instead.
						if(object.optString("state").equals("1")){               // 意见反馈成功
							ToastUtils.shortShow("反馈成功");
						}else {
							ToastUtils.shortShow(object.optString("mes"));
						}
					} catch (JSONException e) {
						// A malformed reply is only logged; the dialog was already dismissed
						// above, so the screen is not left blocked.
						e.printStackTrace();
					}
				}
			}
		});
	}
}
