/*
 * Shows the number of a just-placed order and offers four follow-ups: view orders, open the points
 * mall, dial the factory, or share. Everything it needs arrives in intent extras read by initData,
 * and the share helper is bound to the order id.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.utils.Share;
import com.umeng.analytics.MobclickAgent;

/**
 * Order result page 订单结果处理页面
 * 
 */
public class OrderResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page name used for the Umeng page statistics, started in onResume and ended in onPause.
	 */
	private static final String TAG = "OrderResultActivity";

	/** 查看订单 */
	private LinearLayout mBtnLookOrder;
	/** 订单号 */
	private TextView mTvOrderNum;
	/** 订单号 */
	private String mOrderNum;
	/** 订单ID */
	private String mOrderId;
	/** 积分商城 */
	private LinearLayout mBtnPointMall;
	/** 拨打电话 */
	private LinearLayout mBtnDialPhone;
	/** 分享订单 */
	private RelativeLayout mRlShareOrder;
	/** 分享订单实例 */

	private Share mShare;
	private String mFactoryPhone;
	private int mPayType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes the order number into the
		// view that initView found.
		setContentView(R.layout.activity_order_result);
		initView();
		initData();
		super.onCreate(savedInstanceState);

	}

	/** 初始化界面控件 */
	private void initView() {
		mTvOrderNum = (TextView) findViewById(R.id.orderNum);
		mBtnLookOrder = (LinearLayout) findViewById(R.id.look_order);
		mRlShareOrder = (RelativeLayout) findViewById(R.id.rl_share);
		mBtnPointMall = (LinearLayout) findViewById(R.id.points_mall);
		mBtnDialPhone = (LinearLayout) findViewById(R.id.dial_phone);
	}

	/** 初始化数据 */
	private void initData() {
		Intent intent = getIntent();
		mOrderNum = intent.getStringExtra("orderNum");
		mOrderId = intent.getStringExtra("orderId");
		mFactoryPhone = intent.getStringExtra("factoryPhone");
		// Defaults to 1 when the caller sent no "payType" extra.
		mPayType = intent.getIntExtra("payType", 1);

		mTvOrderNum.setText(mOrderNum);
		mShare = new Share(this, mOrderId);
		// The share content is set once here, so each tap on share only has to open the platform
		// list.
		mShare.setShareContent(R.string.share_content, "http://www.dentalshop.example", R.drawable.soya_ic_launcher);

	}

	@Override
	protected void setListener() {
		super.setListener();
		mBtnLookOrder.setOnClickListener(this);
		mRlShareOrder.setOnClickListener(this);
		mBtnPointMall.setOnClickListener(this);
		mBtnDialPhone.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.rl_share://分享订单
			mShare.addCustomPlatforms();
			break;
		case R.id.look_order://查看订单
			Intent intent=new Intent(this,OrderManageActivity.class);
			// The if has no braces, so only putExtra is conditional: "number" is sent only when
			// payType is 0, and startActivity always runs.
			if(mPayType==0)
			intent.putExtra("number", mPayType);
			startActivity(intent);
			finish();
			break;
		case R.id.dial_phone://拨打厂家电话
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mFactoryPhone)));

			break;
		case R.id.points_mall://积分商城
			// This page finishes after opening the mall, so Back does not return to the order
			// result.
			startActivity(new Intent(this, IntegralMallActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

}
