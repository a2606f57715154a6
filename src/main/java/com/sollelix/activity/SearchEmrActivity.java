/*
 * Searches the user's medical records by keyword and lists the matches, and opens a tapped record
 * in AddEmrActivity. When the screen starts, getEmrType fetches the record types into mTypeList.
 * Before a record is opened, the type whose id matches is attached to it, so tapping a row does
 * nothing until that list has loaded. The search button calls getEmrListData, which replaces
 * mEmrList with the server's result and hands the same list to the adapter. Both requests share
 * one progress dialog.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.sollelix.adapter.EmrCaseAdapter;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.EmrType;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.MyTextWatcher;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEmrActivity extends BaseActivity {

	private EditText mEtContent;
	private LinearLayout mLayoutNoresult;
	private RelativeLayout mLayoutBack;
	private RelativeLayout mLayoutSearch;
	/**
	 * Nothing in this class changes this value, so every search asks for page 1.
	 */
	private int mCurrentPage = 1;
	private EmrCaseAdapter mCaseAdapter;
	/**
	 * Row clicks index into this list by position, so it must always be the same list last passed
	 * to mCaseAdapter.setData. Otherwise a tap would open a different record than the row shows.
	 */
	private ArrayList<EmrCase> mEmrList;
	private ListView mCaseListView;
	private Dialog mDialog;
	/**
	 * Starts empty and is replaced by the getEmrType response. It may be null if parsing yields
	 * nothing; the click handler treats null and empty the same way.
	 */
	private ArrayList<EmrType> mTypeList;
	private String keyWord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views and mDialog must exist before getEmrType runs, because that method shows the
		// dialog immediately.
		setContentView(R.layout.activity_search_emr);
		initView();
		getEmrType();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		mTypeList = new ArrayList<EmrType>();
		mEmrList = new ArrayList<EmrCase>();
		mCaseAdapter = new EmrCaseAdapter(SearchEmrActivity.this);
		mDialog = new Dialog(SearchEmrActivity.this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		
		mEtContent = (EditText)findViewById(R.id.search_emr);
		mLayoutNoresult = (LinearLayout)findViewById(R.id.layout_no_result);
		mLayoutBack = (RelativeLayout)findViewById(R.id.rl_back);
		mLayoutSearch = (RelativeLayout)findViewById(R.id.rl_search);
		mCaseListView = (ListView)findViewById(R.id.listView_case);
		mCaseListView.setAdapter(mCaseAdapter);

		mEtContent.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters inserted by this edit, so any pure deletion
				// gives 0. For example, a backspace on "abc" clears the shown results and reveals
				// the no-result layout, not only emptying the field.
				if(count <= 0) {
					mLayoutNoresult.setVisibility(View.VISIBLE);
					mEmrList.clear();
					mCaseAdapter.setData(mEmrList);
					mCaseAdapter.notifyDataSetChanged();
					
				}
			}
		});
		
	}

	@Override
	protected void setListener() {
		super.setListener();
		
		mCaseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EmrCase emrCase = mEmrList.get(position);
				Intent intent = new Intent(SearchEmrActivity.this,AddEmrActivity.class);
				// Until the type list has arrived, taps are ignored and no screen opens.
				if(mTypeList==null||mTypeList.isEmpty()){
					return;
				}else{
					// Every type is checked. If several share the case's typeId, the last one
					// wins; if none matches, the case keeps whatever EmrType it already had.
					for(EmrType type : mTypeList){
						if(type.getTypeId().equals(emrCase.getTypeId())){
							emrCase.setEmrType(type);
						}
					}
					intent.putExtra("emrcase", emrCase);
					startActivity(intent);
				}
			}
		});
		
		mLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 查询
		mLayoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and
				// shows the prompt instead of querying.
				keyWord = mEtContent.getText().toString().trim();
				if(keyWord!=null&&!keyWord.equals("")){
					getEmrListData("", mCurrentPage,keyWord);
				}else{
					ToastUtils.shortShow(R.string.input_search);
				}
			}
		});
	}
	
	
	/**
	 * 获取病历列表
	 */
	public void getEmrListData(String type, int page,String keyword) {
		// Dismissing first keeps one dialog on screen. Because both requests share it, when
		// requests overlap the first callback to finish hides it for both.
		if(mDialog.isShowing()) mDialog.dismiss();
		mDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", ""+page);
		map.put("typeId", type);//病历类型
		map.put("keyword", keyword);//查询关键字
		
		HttpUtils http = new HttpUtils();
		// GET responses to the same URL may be served from xUtils' cache for 5 × 1000 ms = 5
		// seconds.
		http.configCurrentHttpCacheExpiry(5 * 1000);
		// The page, an empty typeId and the keyword are appended to the URL by
		// MakeJson.getDataUrl; the session cookie rides in the header below.
		String url = MakeJson.getDataUrl("https://api.dental-lab.example:8803/soya/user/disease/getRecordList.do", map);
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", UserInfoUtils.readCookies(SearchEmrActivity.this));
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				String result = responseInfo.result;
				// An empty body dismisses the dialog but leaves the previous results and the
				// no-result layout unchanged.
				if(result == null || result.equals("")) return;
				try {
					JSONObject mjsonObject = new JSONObject(result);
					String state = mjsonObject.optString("state");
					// Any state other than "1" is ignored silently, so the last successful search
					// stays on screen.
					if(state.equals("1")){
						// This replaces the field with a new list, which is why both branches
						// below call setData. That keeps the adapter and the click handler reading
						// the same list.
						mEmrList = EmrCase.getCaseList(result);
						
						if(mEmrList!=null&&!mEmrList.isEmpty()){
							mLayoutNoresult.setVisibility(View.GONE);
							mCaseAdapter.setData(mEmrList);
							mCaseAdapter.notifyDataSetChanged();
						}else{
							mLayoutNoresult.setVisibility(View.VISIBLE);
							mCaseAdapter.setData(mEmrList); // 不再显示上次查询的结果
							mCaseAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * 获取病历类型
	 */
	public void getEmrType() {
		if(mDialog.isShowing()) mDialog.dismiss();
		mDialog.show();
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5*1000);
		RequestParams params = new RequestParams();
		params.addHeader("Cookie",
				UserInfoUtils.readCookies(SearchEmrActivity.this));
		http.send(HttpRequest.HttpMethod.GET, "https://api.dental-lab.example:8803/soya/disease/getType.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				String result = responseInfo.result;
				if(result == null || result.equals("")) return;
				// No state check is made here; whatever getEmrTypeList parses becomes the type
				// list used by row clicks.
				mTypeList = EmrType.getEmrTypeList(result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure mTypeList keeps its earlier value, empty after initView, so tapping a
				// record opens nothing.
				mDialog.dismiss();
			}
		});
	}
}
