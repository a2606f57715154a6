/*
 * Shows the user's related factories and returns the one tapped to the calling screen as its name
 * and company id. The list is fetched again in every onResume, so coming back from
 * AddFactoryActivity reloads it. A progress dialog covers each fetch, and both network callbacks
 * dismiss it. _fcList holds the last parsed list, and onItemClick indexes into it.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.adapter.FactoryAdapter;
import com.sollelix.bean.Factory;
import com.sollelix.utils.MakeJson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关厂家
 * 
 * @ClassName: FactoryActivity
 * 
 */
public class FactoryActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	
	/**
	 * Page name passed to MobclickAgent when the page starts and ends.
	 */
	private static final String TAG = "RelateFactory";

	private RelativeLayout _rl_imageback, _rl_add_factory;
	private ListView _factory_list;
	private FactoryAdapter _factoryAdapter;
	private LinearLayout _ll_no_factory;
	private ArrayList<Factory> _fcList;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory_info);
		initView();
	}

	public void initView() {
		
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_factoryAdapter = new FactoryAdapter(this);

		_ll_no_factory = (LinearLayout) findViewById(R.id.no_factory);

		_rl_add_factory = (RelativeLayout) findViewById(R.id.add_factory);

		_factory_list = (ListView) findViewById(R.id.factory_list);

		_rl_add_factory.setOnClickListener(this);
		_factory_list.setOnItemClickListener(this);
		_rl_imageback.setOnClickListener(this);
		
		// Starts empty so _fcList is never null before the first fetch returns.
		_fcList = new ArrayList<Factory>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		getFactoryList(); // 获取相关厂家列表
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_imageback:
			finish();
			break;

		case R.id.add_factory:
			Intent intent = new Intent(this, AddFactoryActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取相关厂家列表
	 */
	private void getFactoryList() {
		// Every resume reuses the one dialog created in initView.
		if(mDialog.isShowing()) mDialog.dismiss();
	    mDialog.show();
		
		RequestParams params = MakeJson.getUserFactory(this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						mDialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mDialog.dismiss();
						String result = info.result;
						
						if(result != null && !result.equals("")) {
							
							try {
								// Building the JSONObject first means malformed text throws
								// JSONException and skips the list update entirely.
								JSONObject object = new JSONObject(result);
								_fcList = Factory.getFactory(result);
								// Views and adapter change only when at least one factory comes
								// back; an empty or null list leaves the screen as it was.
								if (_fcList != null && _fcList.size() > 0) {
									_ll_no_factory.setVisibility(View.GONE);
									_factory_list.setVisibility(View.VISIBLE);
									_factoryAdapter.setData(_fcList);
									_factory_list.setAdapter(_factoryAdapter);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// The tapped position indexes _fcList directly, which holds because the adapter was given
		// that same list.
		String mfcName = _fcList.get(index).getFullName();
		String mCurrentId = _fcList.get(index).getCompanyId();
		System.out.println("--currentId:" + mCurrentId);

		Intent intent = new Intent();
		intent.putExtra("mfcName", mfcName);
		intent.putExtra("mCompanyId", mCurrentId);
		// The choice goes back as RESULT_OK with the name under "mfcName" and the id under
		// "mCompanyId", and the screen then closes.
		setResult(RESULT_OK, intent);
		this.finish();
	}

}
