/*
 * Shows a pageable list of clinics or hospitals for one county and category. The user can narrow
 * the list by keyword, and the chosen clinic's name and client id go back to the caller as the
 * activity result. onCreate reads the county, category and title from the launching intent, and
 * onResume then loads page one of the unfiltered list each time the screen comes forward.
 * Searches, pull-down refresh and footer loading all post to the same endpoint and share _pages,
 * _keyWords and _clinicList, so the page counter and keyword always match the list on screen.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.adapter.ClinicAdapter;
import com.sollelix.appManager.AppManager;
import com.sollelix.bean.Clinic;
import com.sollelix.view.PullToRefreshView;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.view.ClearEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchClinicActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterLoadListener {

	private RelativeLayout _rl_imageback;
	private RelativeLayout _rl_noClinic;
	private ListView _search_listView;
	private ClearEditText _et_search_name;
	private String _countyId;
	private int _category;
	private TextView _to_search;
	private TextView _search_titile;
	private Button _btn_open_clinic;
	/**
	 * Holds the rows the adapter shows. A fresh load replaces it, a footer load appends to it, and
	 * item clicks index into it by position, so it must stay the same list the adapter holds.
	 */
	private ArrayList<Clinic> _clinicList = new ArrayList<Clinic>();
	private ClinicAdapter _clinicAdapter;
	private PullToRefreshView _mPullToRefreshView;
	/**
	 * Unfiltered page-one request built in onResume; pull-down refresh reuses it, so refreshing
	 * always drops any keyword and returns to the full list.
	 */
	private RequestParams params;
	/**
	 * Page number of the last request, starting at 1; every fresh load resets it and each footer
	 * load increments it before sending.
	 */
	private int _pages=1;
	private String _keyWords;// 正在搜索的关键字，null 为全部
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_clinic);
		initView();
		// Must run here because it fills _countyId and _category, which onResume then uses to
		// build the first request.
		changeTitle();
	}

	/**
	 * 初始化控件 
	 */
	public void initView() {
		_clinicAdapter = new ClinicAdapter(this);
		
		_et_search_name=(ClearEditText)findViewById(R.id.et_search_name);
		_to_search=(TextView)findViewById(R.id.tv_searchClinic);
		_search_titile=(TextView)findViewById(R.id.search_title);
		_btn_open_clinic=(Button)findViewById(R.id.btn_openClinic);
		_rl_imageback=(RelativeLayout)findViewById(R.id.rl_imageback);
		_rl_imageback.setOnClickListener(this);
		_to_search.setOnClickListener(this);
		//刷新
		_mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pullToRefreshView);
		_search_listView=(ListView)findViewById(R.id.clinic_listView);
		_search_listView.setOnItemClickListener(new ClinicitemClickListener());
		_search_listView.setAdapter(_clinicAdapter);
		_rl_noClinic=(RelativeLayout)findViewById(R.id.rl_noClinic);
		//加载
		_mPullToRefreshView.setOnHeaderRefreshListener(this);
		_mPullToRefreshView.setOnFooterLoadListener(this);
		//pullTorefreshView设置
		_mPullToRefreshView.setPullRefreshEnable(true);
		_mPullToRefreshView.setLoadMoreEnable(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen discards any search, so a keyword search followed by a trip
		// to another screen returns to page 1 of the full list.
		_keyWords=null;
		_pages=1;
		params=MakeJson.getUserClinic(this, _countyId, _category+"",_pages+"");
		loadData(params);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_imageback:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.tv_searchClinic:  
			String searchName=_et_search_name.getText().toString().trim();
			// Trimming makes whitespace-only input count as empty, which shows a toast instead of
			// searching.
			if(searchName!=null && !searchName.equals("")){
				String keyWords=_et_search_name.getText().toString().trim();
				_pages=1;
				// Storing the keyword makes later footer loads ask for further search pages
				// instead of the full list.
				_keyWords=keyWords;
				RequestParams paramsSearch=MakeJson.getSearchClinic(this, _countyId, _category+"", _pages+"", keyWords);
				loadData(paramsSearch);
			}else{
				ToastUtils.shortShow("请输入搜索内容！");
			}
			break;
		case R.id.btn_openClinic:
			Intent mIntent=new Intent();
			mIntent.putExtra("category", _category);
			mIntent.putExtra("countyId",_countyId);
			mIntent.setClass(SearchClinicActivity.this, OpenClinickActivity.class);
			startActivity(mIntent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载数据
	 */
	public void loadData(RequestParams params){
		// Replaces the list rather than appending, so it serves every first-page load; a failure
		// only stops the header spinner and leaves the old rows visible.
		HttpUtils httpUtil=new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST,"https://api.clinicapp.example/?", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				_mPullToRefreshView.onHeaderRefreshFinish();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				_mPullToRefreshView.onHeaderRefreshFinish();
				String clinicInfo=responseInfo.result;
				System.out.println("----clinic:"+clinicInfo);
				if(clinicInfo!=null && !clinicInfo.equals("")){
					try {
						JSONObject jsonObject=new JSONObject(clinicInfo);
						String state=jsonObject.optString("state");
						// Only state "1" counts as success; any other state hides the list and
						// shows the empty view but leaves load-more as it was.
						if(state.equals("1")){
							_clinicList=Clinic.getClinicList(clinicInfo);
							if(_clinicList!=null && !_clinicList.isEmpty()){
								// Fewer than 10 rows is treated as the last page: 7 rows disables
								// footer loading, while 10 keeps it on.
								if(_clinicList.size()>=10){
									_mPullToRefreshView.setLoadMoreEnable(true);
								}else{
									_mPullToRefreshView.setLoadMoreEnable(false);
								}
								_clinicAdapter.setData(_clinicList);
								_clinicAdapter.notifyDataSetChanged();
								_search_listView.setVisibility(View.VISIBLE);
								_rl_noClinic.setVisibility(View.GONE);
							}else{
								_mPullToRefreshView.setLoadMoreEnable(false);
								_search_listView.setVisibility(View.GONE);
								_rl_noClinic.setVisibility(View.VISIBLE);
							}
						}else{
							_search_listView.setVisibility(View.GONE);
							_rl_noClinic.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
public void changeTitle(){
	Intent intent=getIntent();
	String title=intent.getStringExtra("title");
	_search_titile.setText(title);
	_countyId=intent.getStringExtra("countyId");
	_category=intent.getIntExtra("category", 0);
	// Category 1 labels the button for opening a hospital; any other value, including the default
	// 0 when the extra is absent, labels it for a clinic.
	if(_category==1){
		_btn_open_clinic.setText("申请开通医院");
	}else{
		_btn_open_clinic.setText("申请开通诊所");
	}
	_btn_open_clinic.setOnClickListener(this);
}
	/**
	 * 搜索条目单击监听
	 * */
	private class ClinicitemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parents, View view, int position,
				long id) {
			TextView clinicName=(TextView)view.findViewById(R.id.tv_clinic_item);
			Intent intent=new Intent();
			// Position indexes _clinicList directly, which lines up because the adapter was given
			// this same list; the caller receives the full name under "clinic" and the id under
			// "clientId".
			intent.putExtra("clinic",_clinicList.get(position).getFullName());
			intent.putExtra("clientId", _clinicList.get(position).getClientId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onFooterLoad(final PullToRefreshView view) {
		// The page advances before the request is sent. When a keyword is set, the request
		// switches to the search call, so the first footer load after a search asks for search
		// page 2.
		_pages++;
		RequestParams footerParams=MakeJson.getUserClinic(this, _countyId, _category+"",_pages+"");
		if(_keyWords!=null){
			footerParams=MakeJson.getSearchClinic(this, _countyId, _category+"", _pages+"", _keyWords);
		}
		HttpUtils httpUtil=new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST,"https://api.clinicapp.example/?", footerParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				_mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				_mPullToRefreshView.onFooterLoadFinish();
				String clinicInfo=responseInfo.result;
				if(clinicInfo!=null && !clinicInfo.equals("")){
					try {
						JSONObject jsonObject=new JSONObject(clinicInfo);
						String state=jsonObject.optString("state");
						if(state.equals("1")){
							ArrayList<Clinic> footerList=Clinic.getClinicList(clinicInfo);
							if(footerList!=null && !footerList.isEmpty()){
								// Appends so earlier pages stay visible and list positions stay
								// aligned with the adapter.
								_clinicList.addAll(footerList);
								if(footerList.size()>=10){
									_mPullToRefreshView.setLoadMoreEnable(true);
								}else{
									_mPullToRefreshView.setLoadMoreEnable(false);
								}
								_clinicAdapter.setData(_clinicList);
								_clinicAdapter.notifyDataSetChanged();
							}else{
								_mPullToRefreshView.setLoadMoreEnable(false);	
							}
						}else{
							// A non-success state shows the server's "mes" text and replaces the
							// list with the empty view.
							ToastUtils.shortShow(jsonObject.optString("mes"));
							_search_listView.setVisibility(View.GONE);
							_rl_noClinic.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging and search, then reuses the page-one request built in onResume.
		_pages=1;
		_keyWords=null;
		loadData(params);
	}
	
}
