/*
 * Shows a paged list of orders requested with the state "returns", refreshed by pulling down,
 * extended by pulling up, and narrowed by a begin and end date filter. onCreateView builds the
 * views and asks for page 1. A header refresh also asks for page 1 and replaces the list, while a
 * footer load asks for the next page and appends to it. All requests share mPages, mCompanyId,
 * mBeginTime and mEndTime, so whatever filter was last set carries into every later refresh or
 * load. The inner receiver changes the company id and the filter fields, and switches between the
 * filter panel and the list panel.
 */
package com.sollelix.fragment;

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
import com.sollelix.adapter.BackOrderAdapter;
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

/**
 * Serves as its own header and footer listener for the pull view. Clicks are handled by the
 * anonymous listeners set up in initView.
 */
public class OrderBackFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {
	private static final String TAG = "OrderBackFragment";
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private RelativeLayout mOrderInfoLayout;
	private RelativeLayout noOrderLayout;
	private BackOrderAdapter mBackOrderAdapter;
	private ArrayList<Order> mOrderList;
	/**
	 * One-based number of the last page loaded, sent as a string. Footer loads raise it before the
	 * request and lower it again when the request fails, so it keeps naming the last page that
	 * actually arrived.
	 */
	private int mPages = 1;
	/**
	 * Sent as the order state in every request this fragment makes.
	 */
	private static final String stateApp = "returns";
	private LinearLayout mFilterLayout;
	/**
	 * Stays null until the receiver gets the company broadcast, then goes unchanged into every
	 * later request.
	 */
	private String mCompanyId;
	private TimePopupWindow mTimePopuWindow;
	private RelativeLayout _rl_beginTime;
	private RelativeLayout _rl_endTime;
	private TextView mTvBeginTime;
	private TextView mTvFinishTime;
	private Button mBtnStatistic;
	/**
	 * Null means no date filter. Only the statistics button sets these, and the "cancelorder"
	 * broadcast clears them.
	 */
	private String mBeginTime;
	private String mEndTime;
	/**
	 * Picks which text view the shared date picker writes to. A row click sets it before the popup
	 * opens.
	 */
	private boolean isBegin;

	public OrderBackFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.back_order, null);
		initView(view);
		// The first load asks for page 1 with the company and dates held at this point, which are
		// null in a newly created fragment.
		getBackOrderList(mCompanyId, mBeginTime, mEndTime, mPages + "", null,
				null);
		return view;
	}

	/**
	 * Must run before any request, because every response callback uses the adapter, list and
	 * layouts created here.
	 */
	public void initView(View view) {

		mBackOrderAdapter = new BackOrderAdapter(getActivity());
		mOrderList = new ArrayList<Order>();

		mOrderInfoLayout = (RelativeLayout) view
				.findViewById(R.id.rl_cancelOrder_list);
		noOrderLayout = (RelativeLayout) view.findViewById(R.id.rl_no_order);
		mListView = (ListView) view.findViewById(R.id.cancelOrder_list);
		mListView.setAdapter(mBackOrderAdapter);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pullToRefreshView);
		mFilterLayout = (LinearLayout) view.findViewById(R.id.cancelOrder_filter);

		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		// Starts with load more on. Each response then turns it on or off according to how many
		// orders came back.
		mPullToRefreshView.setLoadMoreEnable(true);


		// One popup serves both date rows. isBegin decides which field gets the date it returns.
		mTimePopuWindow = new TimePopupWindow(getActivity(),TimePopupWindow.Type.YEAR_MONTH_DAY);
		mTvBeginTime = (TextView) view.findViewById(R.id.beginTime);
		mTvFinishTime = (TextView) view.findViewById(R.id.finishTime);
		mBtnStatistic = (Button) view.findViewById(R.id.btn_statistics);
		_rl_beginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
		_rl_endTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);
		//时间选择后回调
		mTimePopuWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if (isBegin){
					mTvBeginTime.setText(ViewUtils.getTime(date));
				}else {
					mTvFinishTime.setText(ViewUtils.getTime(date));
				}
			}
		});
		_rl_beginTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBegin = true;
				mTimePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0,new Date());
			}
		});
		_rl_endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBegin = false;
				mTimePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0,new Date());
			}
		});

        /**
         * 日期筛选
         */
        mBtnStatistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // These are the strings the picker wrote through ViewUtils.getTime, so the filter
                // uses exactly what is shown on screen.
                String beginTime = mTvBeginTime.getText().toString().trim();
                String endTime = mTvFinishTime.getText().toString().trim();
                if (beginTime == null||beginTime.equals("")){
                    ToastUtils.shortShow("请输入起始时间");
                }else if (endTime==null||endTime.equals("")){
                    ToastUtils.shortShow("请输入结束时间");
                }else {
                    // Resets to page 1 so later footer loads continue from the first page of the
                    // filtered results, not from the old position.
                    mPages=1;
                    mBeginTime = beginTime;
                    mEndTime = endTime;
                    getBackOrderList(mCompanyId, mBeginTime, mEndTime,
                            mPages + "", null, null);
                }

            }
        });
	}

	@Override
	public void onClick(View v) {


	}

	public class OrderCancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the filter panel in place of the list only when orders are loaded. With an
			// empty list the broadcast is ignored.
			if (intent.getAction().equals("filterOrder1")) {
				if (mOrderList == null || mOrderList.isEmpty()) {
					return;
				}
				mFilterLayout.setVisibility(View.VISIBLE);
				mOrderInfoLayout.setVisibility(View.GONE);
			}
			// Only stores the id. Nothing reloads until the next refresh or filter request.
			if (intent.getAction().equals(OrderManageActivity._COMPANY)) {
				mCompanyId = intent.getStringExtra("id");
			}
			// Returns to the list panel and drops the date filter, so the next request is
			// unfiltered. No reload happens here.
			if (intent.getAction().equals("cancelorder")) {
				mFilterLayout.setVisibility(View.GONE);
				mOrderInfoLayout.setVisibility(View.VISIBLE);
				mBeginTime = null;
				mEndTime = null;
			}

		}

	}

	public void onResume() {
		super.onResume();
		// Page timing for analytics, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	public void getBackOrderList(String companyId, String beginTime,
			String endTime, String pages, String type, String keyWords) {
		// Parameters come from the arguments, not the fields. Every shown caller passes null for
		// type and keyWords.
		RequestParams params = MakeJson.getUserOrderList(getActivity(),
				companyId, beginTime, endTime, stateApp, pages, type, keyWords);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								// Any response that parses as JSON closes the filter panel,
								// whether or not it holds orders.
								mFilterLayout.setVisibility(View.GONE);
								if (object.optString("state").equals("1")) {
									mOrderList = Order.getOrderList(result);
									if (mOrderList != null
											&& !mOrderList.isEmpty()) {
										mOrderInfoLayout
												.setVisibility(View.VISIBLE);
										noOrderLayout.setVisibility(View.GONE);
										mPullToRefreshView
												.setVisibility(View.VISIBLE);
										// Ten or more orders count as a full page, so more may
										// follow. For example, 10 results keep load more on and 7
										// turn it off.
										if (mOrderList.size() >= 10) {
											mPullToRefreshView
													.setLoadMoreEnable(true);
										} else {
											mPullToRefreshView
													.setLoadMoreEnable(false);
										}
										// Replaces the adapter's data with this first page and
										// drops any pages loaded before.
										mBackOrderAdapter.setData(mOrderList);
										mBackOrderAdapter
												.notifyDataSetChanged();
										mOrderInfoLayout
												.setVisibility(View.VISIBLE);
									} else {
										// A successful response with no orders shows the empty
										// view and hides the pull view.
										mOrderInfoLayout
												.setVisibility(View.VISIBLE);
										noOrderLayout.setVisibility(View.VISIBLE);
										mPullToRefreshView
												.setVisibility(View.GONE);
									}
								} else {
									// A state other than "1" is treated like an empty result and
									// shows the empty view.
									mOrderInfoLayout.setVisibility(View.VISIBLE);
									noOrderLayout.setVisibility(View.VISIBLE);
									mPullToRefreshView
											.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Raised before the request is built. With page 1 shown, a pull up sends "2".
		mPages++;
		RequestParams params = MakeJson.getUserOrderList(getActivity(),
				mCompanyId, mBeginTime, mEndTime, stateApp, mPages + "", null,
				null);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Rolls back so the next pull up asks again for the same page, then ends
						// the footer animation.
						mPages--;
						mPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Ends the footer animation first, whatever the response holds.
						mPullToRefreshView.onFooterLoadFinish();
						String result = info.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									ArrayList<Order> orders = Order
											.getOrderList(result);
									if (orders != null && !orders.isEmpty()) {
										// Appends to the accumulated list. The adapter then gets
										// every page loaded so far, not just the new one.
										mOrderList.addAll(orders);
										// A page shorter than ten orders is taken as the last, so
										// load more turns off.
										if (orders.size() < 10) {
											mPullToRefreshView
													.setLoadMoreEnable(false);
										} else {
											mPullToRefreshView
													.setLoadMoreEnable(true);
										}
										mBackOrderAdapter.setData(mOrderList);
										mBackOrderAdapter
												.notifyDataSetChanged();
									} else {
										// An empty page turns load more off, and mPages keeps the
										// number it was raised to.
										mPullToRefreshView
												.setLoadMoreEnable(false);
									}
								} else {
									// The server reported a failure, so the page number rolls back
									// and the server's message is shown.
									mPages--;
									ToastUtils.shortShow(object
											.optString("message"));
								}
							} catch (JSONException e) {
								// An unparsable response also rolls the page number back, so the
								// same page can be requested again.
								mPages--;
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Starts over at page 1 with the stored company and date filter.
		mPages = 1;
		RequestParams params = MakeJson.getUserOrderList(getActivity(),
				mCompanyId, mBeginTime, mEndTime, stateApp, mPages + "", null,
				null);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						// Ends the header animation before parsing, so it stops even when the
						// result is empty or invalid.
						mPullToRefreshView.onHeaderRefreshFinish();
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									// Replaces the list outright. Pages appended by earlier footer
									// loads are discarded.
									mOrderList = Order.getOrderList(result);
									mBackOrderAdapter.setData(mOrderList);
									mBackOrderAdapter.notifyDataSetChanged();

									if (mOrderList != null
											&& !mOrderList.isEmpty()) {
										if (mOrderList.size() >= 10) {
											mPullToRefreshView
													.setLoadMoreEnable(true);
										} else {
											mPullToRefreshView
													.setLoadMoreEnable(false);
										}
									}

									else {
										mPullToRefreshView
												.setLoadMoreEnable(false);
										// Switches to the empty view only if it is not already
										// showing.
										if (noOrderLayout.getVisibility() == View.GONE) {
											noOrderLayout
													.setVisibility(View.VISIBLE);
											mPullToRefreshView
													.setVisibility(View.GONE);
										}
									}
								} else {
									// A state other than "1" shows the empty view, just as in the
									// initial load.
									mOrderInfoLayout.setVisibility(View.VISIBLE);
									noOrderLayout.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
