/*
 * Lists orders with the fixed state "receiving" for a company and an optional date range, fetched
 * by POST through xUtils HttpUtils and parsed into Order beans shown by GatherAdapter.
 * onCreateView builds the views and loads page 1. Pulling the header reloads page 1, pulling the
 * footer appends the next page, and the statistics button reloads page 1 with dates picked in a
 * TimePopupWindow. All three paths share mPage, mOrderList, mComPanyId and the two stored times,
 * and a page of 10 or more rows is what keeps load-more enabled. The inner OrderPayReceiver
 * switches between the filter panel and the list, and updates the company id and the times from
 * broadcasts.
 */
package com.sollelix.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.sollelix.activity.OrderManageActivity;
import com.sollelix.adapter.GatherAdapter;
import com.sollelix.bean.Order;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterLoadListener
{

	private LinearLayout mFilterLayout;
	private RelativeLayout mPayOrderLayout;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One-based page number sent as text. Refresh and statistics reset it to 1, and the footer
	 * advances it and rolls it back when that page fails to load.
	 */
	private int mPage = 1;
	/**
	 * Rows currently shown. A first-page load replaces it and a footer load extends it, so
	 * GatherAdapter always receives the whole accumulated list.
	 */
	private ArrayList<Order> mOrderList;
	private ListView mListView;
	private GatherAdapter mGatherAdapter;
	private RelativeLayout mLayoutNoOrder;
	/**
	 * Filter values sent with every request. They stay null until a broadcast sets the company id
	 * or the statistics button stores both dates.
	 */
	private String mComPanyId;
	private String mBeginTime;
	private String mEndTime;
	private TextView mTvBeginTime;
	private TextView mTvFinishTime;
	private TimePopupWindow mTimePopuWindow;
	/**
	 * Set by onClick before the picker opens, so the shared time-select callback knows which of
	 * the two labels to fill.
	 */
	private boolean isBegin;
	private RelativeLayout _rl_beginTime;
	private RelativeLayout _rl_endTime;
	private Button _btn_statistics;
	private Dialog mDialog;

	private static final String TAG = "GatherFragment";

	/**
	 * Order state sent in every request, so only orders in this state are listed.
	 */
	private final static String stateApp = "receiving";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.gather_order, null);
		initView(view);
		// The first load uses page 1 and the filters as they stand now, which at creation are the
		// null company id and dates.
		getGatherOrderList(mComPanyId, mBeginTime, mEndTime, mPage + "", null, null);
		return view;
	}

	public void initView(View view)
	{
		// Modal progress dialog shown only by getGatherOrderList; refresh and footer loads rely on
		// the pull view's own indicators instead.
		mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);

		mOrderList = new ArrayList<Order>();

		mTimePopuWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
		mTimePopuWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener()
		{
			@Override
			public void onTimeSelect(Date date)
			{
				// Only the label changes here; the picked date reaches mBeginTime or mEndTime only
				// when the statistics button is pressed.
				if (isBegin)
					mTvBeginTime.setText(ViewUtils.getTime(date));
				else
					mTvFinishTime.setText(ViewUtils.getTime(date));
			}
		});

		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);

		mFilterLayout = (LinearLayout) view.findViewById(R.id.payOrder_filter);
		mPayOrderLayout = (RelativeLayout) view.findViewById(R.id.rl_payOrder_list);
		mTvBeginTime = (TextView) view.findViewById(R.id.beginTime);
		mTvFinishTime = (TextView) view.findViewById(R.id.finishTime);
		_rl_beginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
		_rl_endTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);
		_btn_statistics = (Button) view.findViewById(R.id.btn_statistics);
		_rl_beginTime.setOnClickListener(this);
		_rl_endTime.setOnClickListener(this);
		_btn_statistics.setOnClickListener(this);
		mLayoutNoOrder = (RelativeLayout) view.findViewById(R.id.rl_no_payOrder);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		// Both gestures start enabled, and each response then sets load-more from the size of the
		// page it received.
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setLoadMoreEnable(true);

		mListView = (ListView) view.findViewById(R.id.payOrder_list);
		mGatherAdapter = new GatherAdapter(getActivity());
		mListView.setAdapter(mGatherAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Loads a first page and replaces the list rather than appending; keyWords and type are passed
	 * through to MakeJson.getUserOrderList, and callers here pass null. Unlike refresh, it also
	 * forces the list panel visible and hides the filter panel, so it is the path that leaves the
	 * filter screen.
	 */
	public void getGatherOrderList(String companyId, String startTime, String endTime, String pages, String keyWords,
			String type)
	{
		// Dismissing a dialog still showing from an earlier call keeps one show per request, so
		// the next callback's dismiss closes it.
		if (mDialog.isShowing()) mDialog.dismiss();
		mDialog.show();
		RequestParams params = MakeJson.getUserOrderList(getActivity(), companyId, startTime, endTime, stateApp, pages,
				keyWords, type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.orders.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException exception, String msg)
			{
				// A failure only closes the dialog, leaving the previous list and views as they
				// were.
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspinfo)
			{
				mDialog.dismiss();
				String response = rspinfo.result;
				// An empty body returns after closing the dialog, with no view changes.
				if (response == null || response.equals("")) return;
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					// A "state" of "1" marks success. optString yields an empty string when the
					// key is absent, so a missing state falls to the else branch without an
					// exception.
					if (jsonObject.optString("state").equals("1"))
					{
						mOrderList = Order.getOrderList(response);
						mPayOrderLayout.setVisibility(View.VISIBLE);
						mFilterLayout.setVisibility(View.GONE);
						if (mOrderList != null && !mOrderList.isEmpty())
						{
							mLayoutNoOrder.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
							// Fewer than 10 rows is taken as the last page. For example, 7 rows
							// disables load-more, while 10 keeps the footer active for page 2.
							if (mOrderList.size() >= 10)
							{
								mPullToRefreshView.setLoadMoreEnable(true);
							}
							else
							{
								mPullToRefreshView.setLoadMoreEnable(false);
							}
							mGatherAdapter.setData(mOrderList);
							mGatherAdapter.notifyDataSetChanged();
						}
						else
						{
							mLayoutNoOrder.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}
					}
					else
					{
						// A non-success state shows the empty layout but leaves the adapter's old
						// data behind it.
						mPayOrderLayout.setVisibility(View.VISIBLE);
						mLayoutNoOrder.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFooterLoad(PullToRefreshView view)
	{
		// The page is advanced before sending, so the request asks for the next one, and every
		// failing branch below steps it back. For example, after a failed load of page 3, mPage
		// returns to 2 and the next pull asks for page 3 again.
		mPage++;
		RequestParams params = MakeJson.getUserOrderList(getActivity(), mComPanyId, mBeginTime, mEndTime, stateApp, mPage
				+ "", null, null);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.orders.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException exception, String msg)
			{
				mPage--;
				mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspinfo)
			{
				mPullToRefreshView.onFooterLoadFinish();
				String response = rspinfo.result;
				if (response == null || response.equals("")) return;
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optString("state").equals("1"))
					{
						ArrayList<Order> list = Order.getOrderList(response);
						if (list != null && !list.isEmpty())
						{
							// Appending relies on mOrderList already holding the list from a
							// first-page load.
							mOrderList.addAll(list);
							if (list.size() < 10)
							{
								mPullToRefreshView.setLoadMoreEnable(false);
							}
							else
							{
								mPullToRefreshView.setLoadMoreEnable(true);
							}
							mGatherAdapter.setData(mOrderList);
							mGatherAdapter.notifyDataSetChanged();
						}
						else
						{
							// An empty page ends paging, and mPage keeps the advanced value until
							// a refresh or statistics reset sets it to 1.
							mPullToRefreshView.setLoadMoreEnable(false);
						}
					}
					else
					{
						mPage--;
						// On a non-success state the server's "message" field is shown as a toast.
						ToastUtils.shortShow(jsonObject.optString("message"));
					}
				}
				catch (JSONException e)
				{
					mPage--;
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Resetting to page 1 before sending means a later footer load continues from page 2 of
		// the refreshed list.
		mPage = 1;
		RequestParams params = MakeJson.getUserOrderList(getActivity(), mComPanyId, mBeginTime, mEndTime, stateApp, mPage
				+ "", null, null);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.orders.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException exception, String msg)
			{
				mPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspinfo)
			{
				String response = rspinfo.result;
				// The header indicator is finished before the body is checked, so an empty
				// response does not leave it spinning.
				mPullToRefreshView.onHeaderRefreshFinish();
				if (response == null || response.equals("")) return;
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					if( jsonObject.optString("state").equals("1"))
					{
						mOrderList = Order.getOrderList(response);
						// The adapter is given the new list before the emptiness checks, so an
						// empty result clears the rows shown.
						mGatherAdapter.setData(mOrderList);
						mGatherAdapter.notifyDataSetChanged();
						if (mOrderList != null && !mOrderList.isEmpty())
						{
							if (mOrderList.size() >= 10)
							{
								mPullToRefreshView.setLoadMoreEnable(true);
							}
							else
							{
								mPullToRefreshView.setLoadMoreEnable(false);
							}
						}
						else
						{
							mPullToRefreshView.setLoadMoreEnable(false);
							// Swaps to the empty layout, hiding the list with it, only if the
							// empty layout is not already showing.
							if (mLayoutNoOrder.getVisibility() == View.GONE)
							{
								mLayoutNoOrder.setVisibility(View.VISIBLE);
								mPullToRefreshView.setVisibility(View.GONE);
							}
						}
					}
					else {
						mPullToRefreshView.setLoadMoreEnable(false);
						if (mLayoutNoOrder.getVisibility() == View.GONE)
						{
							mLayoutNoOrder.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.rl_beginTime:
				isBegin = true;
				// Both date rows open the same popup, starting at the current date and anchored at
				// the bottom of the tapped row.
				mTimePopuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0, new Date());
				break;
			case R.id.rl_finishTime:
				isBegin = false;
				mTimePopuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0, new Date());
				break;
			case R.id.btn_statistics:
				String beginTime = mTvBeginTime.getText().toString().trim();
				String endTime = mTvFinishTime.getText().toString().trim();
				// The labels are read as text, and an empty start or end shows a toast and stops,
				// so no request goes out without both dates.
				if (beginTime == null || beginTime.equals(""))
				{
					ToastUtils.shortShow("请输入起始时间");
					return;
				}
				if (endTime == null || endTime.equals(""))
				{
					ToastUtils.shortShow("请输入结束时间");
					return;
				}
				// The dates are stored only after both checks pass, so that refresh and footer
				// loads reuse the same range.
				mPage = 1;
				mBeginTime = beginTime;
				mEndTime = endTime;
				getGatherOrderList(mComPanyId, mBeginTime, mEndTime, mPage + "", null, null);
				break;
			default:
				break;
		}
	}

	/**
	 * Reacts to three broadcast actions that toggle panels and update filters; nothing in this
	 * class registers it.
	 */
	public class OrderPayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the filter panel in place of the list, and ignores the broadcast while there
			// are no rows.
			if(intent.getAction().equals("filterOrder1")){
				if( mOrderList == null || mOrderList.isEmpty())
					return ;
				mFilterLayout.setVisibility(View.VISIBLE);
				mPayOrderLayout.setVisibility(View.GONE);
			}
			// Stores the company id from the "id" extra without reloading, so it takes effect on
			// the next request.
			if( intent.getAction().equals( OrderManageActivity._COMPANY)) {
				mComPanyId = intent.getStringExtra("id");
			}
			// Restores the list panel and clears the stored dates, so later refresh and paging
			// send no range. The date labels keep their text and no reload happens.
			if( intent.getAction().equals("cancelorder")) {
				mFilterLayout.setVisibility(View.GONE);
				mPayOrderLayout.setVisibility(View.VISIBLE);
				mBeginTime = null;
				mEndTime = null;
			}
		}	
		
	}
}
