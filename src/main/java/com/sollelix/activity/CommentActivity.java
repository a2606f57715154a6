/*
 * Collects an order rating and posts it. Two rating bars feed mSpeedValue and mQualityValue, and
 * three radio buttons set mSatisfaction. The commit button sends these, the typed text, the
 * order's bill id and a refund flag through MakeJson.commitAssess. The order arrives as the
 * serializable "order" intent extra read in initData, and a progress dialog covers the request.
 * Submission is refused until a satisfaction button has been checked.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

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
 * 评价
 */
public class CommentActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener,CompoundButton.OnCheckedChangeListener{

	private Button mBtnCommit;
	private RatingBar mBarSpeed;
	private RatingBar mBarQuality;
	private RadioButton mRadioGood;
	private RadioButton mRadioNormal;
	private RadioButton mRadioBad;
	private RelativeLayout mImageBack;
	private EditText mEdAssess ;

	/**
	 * Hold the last rating of each bar. They stay 0 until a bar moves and are sent as float
	 * strings such as "0.0" or "3.5".
	 */
	private float mSpeedValue;
	private float mQualityValue;
	private String mSatisfaction;//满意度
	private Order mOrder;//订单
	private String mReturnState;//退款状态
	private String mOrderId;//订单ID
	private String mAssess;
	/**
	 * True only when the order's return state is exactly "1"; passed on to MakeJson.commitAssess.
	 */
	private boolean isReturn;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_comment);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		mImageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		mRadioBad = (RadioButton) findViewById(R.id.btn_bad);
		mRadioGood = (RadioButton) findViewById(R.id.btn_good);
		mRadioNormal = (RadioButton) findViewById(R.id.btn_normal);
		mEdAssess= (EditText) findViewById(R.id.et_user_assess);
		mBarSpeed = (RatingBar) findViewById(R.id.speed);
		mBarQuality = (RatingBar) findViewById(R.id.quality);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);

	}

	public void initData() {
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		// Without the "order" extra, mOrderId stays null and isReturn stays false, and
		// commitAssess still runs with a null id.
		mOrder = (Order) getIntent().getSerializableExtra("order");
		if(mOrder != null){
			mReturnState = mOrder.getReturnState();
			mOrderId = mOrder.getBillId();
			isReturn = mReturnState.equals("1");
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		// setListener dereferences the views looked up in initView, so that lookup must have run
		// first.
		mBarSpeed.setOnRatingBarChangeListener(this);
		mBarQuality.setOnRatingBarChangeListener(this);
		mRadioBad.setOnCheckedChangeListener(this);
		mRadioGood.setOnCheckedChangeListener(this);
		mRadioNormal.setOnCheckedChangeListener(this);

		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitAssess(mOrderId);
			}
		});
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Bars are matched by identity, so each bar updates only its own value. fromUser is not
		// checked, so programmatic changes are recorded too.
		if(ratingBar == mBarSpeed){
			mSpeedValue = rating;
		}else if(ratingBar == mBarQuality){
			mQualityValue = rating;
		}
	}

	/**
	 * 评价
	 */
	public void commitAssess(String orderId) {
		// A null or empty mSatisfaction means no radio button was checked, so no request is sent
		// and a hint toast is shown instead.
		if(mSatisfaction != null && !mSatisfaction.equals("")){
		// Dismissing before show keeps a single dialog on screen when commit is pressed again.
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog.show();
		mAssess = mEdAssess.getText().toString().trim();
		RequestParams params = MakeJson.commitAssess(CommentActivity.this,mSatisfaction,orderId,
				mSpeedValue+"",mQualityValue+"",mAssess,isReturn);
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"https://app.clinic-service.example:8801/1.1.3/request.php",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						String result = responseInfo.result;
						// An empty body leaves the screen open with the dialog already dismissed;
						// a JSON parse error does the same.
						if(result != null && !result.equals("")){
							try {
								JSONObject object = new JSONObject(result);
								String state = object.optString("state");
								// State "1" shows the success string, and any other state shows
								// the server's "message" text. Both paths close the screen.
								if(state.equals("1")){
                                    ToastUtils.shortShow(R.string.commit_success);
									finish();
								}else {
                                    ToastUtils.shortShow(object.optString("message"));
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mDialog.dismiss();
					}
				});
		}else{
            ToastUtils.shortShow(R.string.tip_choose_satisfaction);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean checked) {
		// Uncheck events are ignored, so only the newly checked button writes mSatisfaction. Good,
		// normal and bad map to "0", "1" and "2".
		if (!checked) {
			return;
		}
		switch (cb.getId()) {
		case R.id.btn_good:
			mSatisfaction =  "0";
			break;
		case R.id.btn_normal:
			mSatisfaction = "1";
			break;
		case R.id.btn_bad:
			mSatisfaction =  "2";
			break;
		default:
			break;
		}
	}
}
