/*
 * Shows a paged, pull-to-refresh list of EMR cases of one EmrType, fetched from a server as JSON.
 * The user can open a case for editing, or delete it after a confirmation. mCurrentPage and
 * mCaseList are shared by the refresh, load-more and delete paths. A header pull resets to page 1
 * and clears the list, a footer pull moves to the next page, and every successful load appends to
 * mCaseList and pushes it to the adapter. Create the fragment through newInstance, since init
 * reads the type from its arguments.
 */
package com.sollelix.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.activity.AddEmrActivity;
import com.sollelix.adapter.EmrCaseAdapter;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.EmrType;
import com.sollelix.dialog.DialogHint;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseListFragment extends Fragment implements PullToRefreshView.OnFooterLoadListener, PullToRefreshView.OnHeaderRefreshListener{

	private ArrayList<EmrCase> mCaseList;
	private EmrCaseAdapter mCaseAdapter;
	private ListView mListView;
	private LinearLayout mLayoutNoresult;
	private PullToRefreshView mPullRefreshVIew;
	private EmrType mType;
	/**
	 * 1-based number of the last page requested; it is rolled back when a later page fails to
	 * load.
	 */
	private int mCurrentPage = 1;
	private Dialog mDialog;
	/**
	 * Stores the type under the "type" key that init reads back.
	 */
	public static CaseListFragment newInstance(EmrType emrBookType) {
		CaseListFragment caseListFragment = new CaseListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", emrBookType);
		caseListFragment.setArguments(bundle);
		return caseListFragment;
	}

	@Override
	public View getView() {

		return super.getView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.case_list, null);

		init(view);

		return view;
	}

	protected void init(View view) {

		mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		
		mCaseList = new ArrayList<EmrCase>();
		mCaseAdapter = new EmrCaseAdapter(getActivity());
		mPullRefreshVIew = (PullToRefreshView)view.findViewById(R.id.refreshView);
		mListView = (ListView)view.findViewById(R.id.case_list);
		mLayoutNoresult = (LinearLayout)view.findViewById(R.id.rl_no_result);
		
		mPullRefreshVIew.setPullRefreshEnable(true);
		mPullRefreshVIew.setOnFooterLoadListener(this);
		mPullRefreshVIew.setOnHeaderRefreshListener(this);
		mPullRefreshVIew.setLoadMoreEnable(true);
		
		mType = (EmrType) getArguments().getSerializable("type");
		mListView.setAdapter(mCaseAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position indexes mCaseList directly, so the list must stay in the same order
				// as the adapter's rows.
				EmrCase emrCase = mCaseList.get(position);
				emrCase.setEmrType(mType);
				Intent intent =new Intent(getActivity(), AddEmrActivity.class);
				intent.putExtra("emrcase", emrCase);
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final EmrCase emrCase = mCaseList.get(position);
				
				DialogHint dialogHint = new DialogHint(getActivity(), "确定删除该病历吗", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteEmrCase(emrCase);
					}
				});
				dialogHint.show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the case.
				return true;
			}
		});
		// Starts from an empty list and page 1, so the first load fills the list from scratch.
		if (mCaseList != null)
			mCaseList.clear();
		mCurrentPage = 1;
		getEmrListData(mType.getTypeId(), mCurrentPage, "");
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		
		// Advances before the request; if the request fails, the callback steps back so the same
		// page is asked for next time.
		mCurrentPage++;
		getEmrListData(mType.getTypeId(), mCurrentPage, "");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mCurrentPage = 1;
		if (mCaseList != null)
			mCaseList.clear();
		mCaseAdapter.notifyDataSetChanged();
		getEmrListData(mType.getTypeId(), mCurrentPage, "");
	}
	
	public void deleteEmrCase(final EmrCase emrCase) {
		
		// Any progress dialog still showing from an earlier request is closed before it is shown
		// again for this one.
		if (mDialog.isShowing())
			mDialog.dismiss();
		mDialog.show();

		RequestParams params = MakeJson.deleteRecord(getActivity(),emrCase.getRecordId());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://records.example:8803/soya/user/disease/delRecord.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				String result = responseInfo.result;
				if (result != null&&!result.equals("")) {

					try {
						JSONObject root = new JSONObject(result);
						// Only a "state" of "1" counts as success; any other response leaves the
						// list unchanged and shows no message.
						if(root.optString("state").equals("1")){
							ToastUtils.shortShow(R.string.delete_success);
							// Removes the first entry equal to the deleted case, then pushes the
							// shortened list to the adapter.
							mCaseList.remove(emrCase);
							mCaseAdapter.setData(mCaseList);
							mCaseAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
			}
			
		});
	}
	
	public void getEmrListData(String recordType, int page, String keyword)
	{
		HashMap<String, String> map=new HashMap<String, String> ();
		map.put("page", ""+page);
		map.put("typeId", recordType);
		map.put("keyword", keyword);
		
		HttpUtils http = new HttpUtils();
		// Sets a 5000 ms cache expiry on this client, so a repeated GET of the same URL within
		// that time may be answered from the cache.
		http.configCurrentHttpCacheExpiry(5000);
		String url = MakeJson.getDataUrl("https://records.example:8803/soya/user/disease/getRecordList.do", map);
		RequestParams params = new RequestParams();
		// The stored cookies go in the Cookie header, while the page, type and keyword travel in
		// the URL.
		params.addHeader("Cookie", UserInfoUtils.readCookies(getActivity()));
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Both spinners are stopped because the same callback serves the header refresh,
				// the footer load and the first load.
				mPullRefreshVIew.onHeaderRefreshFinish();
				mPullRefreshVIew.onFooterLoadFinish();
				String result = responseInfo.result;
				if (result != null&&!result.equals("")) {
					try {
						JSONObject root = new JSONObject(result);
						if(root.optString("state").equals("1")){
							ArrayList<EmrCase> list = EmrCase.getCaseList(result);
							// Results are appended, so page 3 follows pages 1 and 2 already in
							// mCaseList; a header refresh clears the list first.
							mCaseList.addAll(list);
							if(!mCaseList.isEmpty()){
								mLayoutNoresult.setVisibility(View.GONE);
								mCaseAdapter.setData(mCaseList);
								mCaseAdapter.notifyDataSetChanged(); 
							}
							else{
								mLayoutNoresult.setVisibility(View.VISIBLE);
							}
							// A page with fewer than 10 entries is taken as the last one. For
							// example, 7 cases on page 2 turns load-more off, while 10 keeps it
							// on.
							if(list.size()<10){
								mPullRefreshVIew.setLoadMoreEnable(false);
							}
							else{
								mPullRefreshVIew.setLoadMoreEnable(true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} 

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullRefreshVIew.onHeaderRefreshFinish();
				mPullRefreshVIew.onFooterLoadFinish();
				// Page 1 is never decremented, so the counter cannot drop below 1.
				if (page > 1)
					mCurrentPage--;
			}
		});
	}
	
}
