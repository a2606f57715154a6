/*
 * Shows a paged list of in-progress orders fetched by POST requests, and lets the user switch to a
 * filter panel to request a date range. getProcessOrderList replaces the list from a chosen page
 * and filter and stores that page, keyword and date range. onHeaderRefresh reloads page 1 with the
 * stored dates and no keyword, and onFooterLoad requests the next page and appends it. Each JSON
 * response counts as good only when its "state" is "1", and loading more stays enabled only while
 * a page brings at least 10 orders. The inner receiver switches between the filter panel and the
 * list, sets the company id for later requests, and clears the stored dates.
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
import com.sollelix.adapter.ProcessOrderAdapter;
import com.sollelix.bean.Order;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.view.PullToRefreshView;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.widget.PopMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中订单fragment
 */
public class OrderProcessFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterLoadListener, View.OnClickListener {

	/**
	 * One-based page index. A list request sets it to the page it asks for, pull-down refresh
	 * resets it to 1, and each footer load raises it by one before its request (and lowers it
	 * again when that request fails).
	 */
	private int _pages = 1;
	private String _keyWords = "";// 当前搜索关键字，加载更多沿用
	private LinearLayout _ll_processOrder_filter; // 进行中筛选
	private ListView _processOrder_list;
	private RelativeLayout _rl_processOrder_list, _rl_no_processOrder; // 进行中有无数据
	private PullToRefreshView _mPullToRefreshView; // 下拉刷新更多
	private TextView _tv_begintime, _tv_finishtime;
	private RelativeLayout _rl_beginTime, _rl_endTime;
	private Button _btn_statistics; // 统计按钮
	private PopMenu _fcListPopMenu; // 当前代加工公司
	private String _comPanyId = null; // 公司id
	private String[] _fcNameArr; // 加工厂名称
	private Dialog mDialog; // 等待框
	private ProcessOrderAdapter _processOrderAdapter; // 进行中订单adapter
	private ArrayList<Order> _orderList; // 进行中订单数据
	/**
	 * Set by the two date rows just before the shared picker opens, so the picker's listener knows
	 * which text view to fill.
	 */
	private boolean isBegin;
	/**
	 * These hold the filter that requests use. Each list request keeps the range it asked with (the
	 * statistics button passes the text views' dates) and "cancelorder" sets them to null, so a
	 * picked date alone does not change later refresh or load results.
	 */
	private String _beginTime, _endTime; // 起始和结束时间
	private TimePopupWindow _timePopuWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.process_order, null);
		initView(view);
		// initView must run first because the request and its callbacks use mDialog and the views;
		// on a new fragment the company id and dates are still null and the page is 1.
		getProcessOrderList(_comPanyId, _beginTime, _endTime, _pages + "", "");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics library counts time spent on this
		// page.
		MobclickAgent.onPageStart("OrderProcessFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderProcessFragment");
	}

	private void initView(View view) {

		// 数据初始化 mDialog
		mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);

		_orderList = new ArrayList<Order>();
		_fcListPopMenu = new PopMenu(getActivity());
		// One picker serves both date rows; the listener reads isBegin when a date is chosen, not
		// when the picker was created.
		_timePopuWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
		_timePopuWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if (isBegin) {
					// Only the text changes here; no request is sent until the statistics button
					// is pressed.
					_tv_begintime.setText(ViewUtils.getTime(date));
				} else {
					_tv_finishtime.setText(ViewUtils.getTime(date));
				}
			}
		});

		_tv_begintime = (TextView) view.findViewById(R.id.tv_begintime);
		_rl_beginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
		_rl_beginTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBegin = true;
				// The picker opens at the bottom of the screen, set to the current date.
				_timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0,
						new Date());
			}
		});

		_tv_finishtime = (TextView) view.findViewById(R.id.tv_finishtime);
		_rl_endTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);
		_rl_endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBegin = false;
				_timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0,
						new Date());
			}
		});

		_btn_statistics = (Button) view.findViewById(R.id.btn_statistics);
		_btn_statistics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button reads the dates back from the text views, so the stored
				// _beginTime/_endTime are ignored here.
				String beginTime = _tv_begintime.getText().toString().trim();
				String endTime = _tv_finishtime.getText().toString().trim();

				if (beginTime == null || beginTime.equals("")) {
					ToastUtils.shortShow("请输入起始时间");
				} else if (endTime == null || endTime.equals("")) {
					ToastUtils.shortShow("请输入结束时间");
				} else
					getProcessOrderList(_comPanyId, beginTime, endTime, "1", "");
			}
		});

		_processOrderAdapter = new ProcessOrderAdapter(getActivity());
		_ll_processOrder_filter = (LinearLayout) view
				.findViewById(R.id.processOrder_filter);
		_rl_processOrder_list = (RelativeLayout) view
				.findViewById(R.id.rl_processOrder_list);
		_rl_no_processOrder = (RelativeLayout) view
				.findViewById(R.id.rl_no_processOrder);
		_processOrder_list = (ListView) view.findViewById(R.id.processOrder_list);
		_mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pullToRefreshView);

		// Refresh and load-more both go to this fragment's onHeaderRefresh and onFooterLoad.
		_processOrder_list.setAdapter(_processOrderAdapter);
		_mPullToRefreshView.setOnHeaderRefreshListener(this);
		_mPullToRefreshView.setOnFooterLoadListener(this);
		_mPullToRefreshView.setPullRefreshEnable(true); // 可刷新
		_mPullToRefreshView.setLoadMoreEnable(true); // 可加载更多

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获得进行中订单列表和筛选订单列表
	 * 
	 * @param companyId
	 * @param startTime
	 * @param endTime
	 * @param pages
	 * @param keywords
	 */
	public void getProcessOrderList(String companyId, String startTime,
			String endTime, String pages, String keywords) {
		// A dialog already showing is closed before it is shown again; both callbacks close it.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		// Throws NumberFormatException if pages is not an integer string; every caller shown
		// passes digits.
		_pages = Integer.parseInt(pages);
		_keyWords = keywords;
		_beginTime = startTime;
		_endTime = endTime;
		RequestParams params = new RequestParams();
		// MakeJson builds the full request from the filter, so the RequestParams made on the line
		// above is replaced at once.
		params = MakeJson.getOrderList(getActivity(), companyId, startTime,
				endTime, "Go", pages, keywords);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://orderapi.example/?", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						String result = responseInfo.result;
						// A null or empty body leaves the views and list as they were, with the
						// dialog already closed.
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								// optString gives "" when "state" is missing, so that case goes to
								// the else branch.
								if (object.optString("state").equals("1")) {
									// The field gets a new list, and later footer loads append to
									// this new list.
									_orderList = Order.getOrderList(result);
									// An empty first page with state "1" shows the empty view in
									// place of the list; an open filter panel stays.
									if (_orderList.size() > 0) {

										if (_rl_no_processOrder.getVisibility() == View.VISIBLE) {
											_rl_no_processOrder
													.setVisibility(View.GONE);
											_processOrder_list
													.setVisibility(View.VISIBLE);
										}

										// 是否显示加载更多
										if (_orderList.size() >= 10) {
											_mPullToRefreshView
													.setLoadMoreEnable(true);
										} else {
											_mPullToRefreshView
													.setLoadMoreEnable(false);
										}
										_rl_processOrder_list
												.setVisibility(View.VISIBLE);
										// Data on screen hides the filter panel, so a successful
										// filtered request returns the user to the list.
										_ll_processOrder_filter
												.setVisibility(View.GONE);
										_processOrderAdapter
												.setData(_orderList);
										_processOrderAdapter
												.notifyDataSetChanged();
									} else {
										_rl_processOrder_list
												.setVisibility(View.VISIBLE);
										_rl_no_processOrder
												.setVisibility(View.VISIBLE);
										_processOrder_list
												.setVisibility(View.GONE);
									}
								} else {

									// Any state other than "1" shows the empty view instead of the
									// list, unless it is already showing.
									if (_rl_no_processOrder.getVisibility() == View.GONE) {
										_rl_no_processOrder
												.setVisibility(View.VISIBLE);
										_processOrder_list
												.setVisibility(View.GONE);
									}
								}

							} catch (JSONException e) {
								// Malformed JSON only prints the stack trace and changes no view.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The page, keyword and dates were already stored before the request, so
						// they keep the failed request's values.
						mDialog.dismiss();
					}
				});
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// For example, with _pages at 2 this requests page "3"; the failure branches set it back
		// to 2.
		_pages = _pages + 1;
		RequestParams params = MakeJson.getOrderList(getActivity(),
				_comPanyId, _beginTime, _endTime, "Go", _pages + "", _keyWords);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://orderapi.example/?", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The footer spinner is stopped before parsing, so it stops even when the
						// body is empty or bad.
						_mPullToRefreshView.onFooterLoadFinish();
						String result = responseInfo.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									ArrayList<Order> orderList = Order
											.getOrderList(result);
									if (orderList != null
											&& !orderList.isEmpty()) {
										// Appends to the field's list and hands that same list
										// back to the adapter.
										_orderList.addAll(orderList);
										// A page with fewer than 10 orders is taken as the last
										// one, so load-more is turned off.
										if (orderList.size() < 10) {
											_mPullToRefreshView
													.setLoadMoreEnable(false);
										} else {
											_mPullToRefreshView
													.setLoadMoreEnable(true);
										}
										_processOrderAdapter
												.setData(_orderList);
										_processOrderAdapter
												.notifyDataSetChanged();
									} else {
										// An empty page turns load-more off and leaves _pages at
										// that empty page's number.
										_mPullToRefreshView
												.setLoadMoreEnable(false);
									}
								} else {
									// Undoing the increment lets the next pull ask for the same
									// page again; the server's "mes" text is shown.
									_pages--;
									ToastUtils.shortShow(object
											.optString("mes"));
								}
							} catch (JSONException e) {
								_pages--;
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						_pages--;
						_mPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Only page and keyword reset; the stored dates stay, so a refresh keeps the last date
		// filter until "cancelorder" clears it.
		_pages = 1;
		_keyWords = "";
		RequestParams param = new RequestParams();
		param = MakeJson.getOrderList(getActivity(), _comPanyId, _beginTime,
				_endTime, "Go", _pages + "", "");
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://orderapi.example/?", param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The header spinner is stopped before parsing, whatever the body holds.
						_mPullToRefreshView.onHeaderRefreshFinish();
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									_orderList = Order.getOrderList(result);
									// The adapter gets the new list before the visibility checks,
									// so old rows are replaced even when the list is empty.
									_processOrderAdapter.setData(_orderList);
									_processOrderAdapter.notifyDataSetChanged();
									if (_orderList != null
											&& !_orderList.isEmpty()) { // 是否显示加载更多
										if (_rl_no_processOrder.getVisibility() == View.VISIBLE) {
											_rl_no_processOrder
													.setVisibility(View.GONE);
											_processOrder_list
													.setVisibility(View.VISIBLE);
										}
										// Same 10-order threshold as the other two requests.
										if (_orderList.size() >= 10) {
											_mPullToRefreshView
													.setLoadMoreEnable(true);
										} else {
											_mPullToRefreshView
													.setLoadMoreEnable(false);
										}
									}
								} else {
									if (_rl_no_processOrder.getVisibility() == View.GONE) {
										_rl_no_processOrder
												.setVisibility(View.VISIBLE);
										_processOrder_list
												.setVisibility(View.GONE);
									}
									// With no usable data there is no next page to load.
									_mPullToRefreshView.setLoadMoreEnable(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						_mPullToRefreshView.onHeaderRefreshFinish();
					}
				});
	}

	/**
	 * Handles three broadcast actions; each branch checks the action on its own.
	 */
	public class OrderProcessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("filterOrder1")) {
				// With no orders loaded, the filter panel is not opened.
				if (_orderList == null || _orderList.isEmpty()) {
					return;
				}
				// Only switches when the list is showing and the panel is hidden, so a repeated
				// broadcast does not switch back.
				if (_ll_processOrder_filter.getVisibility() == View.GONE
						&& _rl_processOrder_list.getVisibility() == View.VISIBLE) {
					_ll_processOrder_filter.setVisibility(View.VISIBLE);
					_rl_processOrder_list.setVisibility(View.GONE);
				}
			}
			// 当前代加工公司
			if (intent.getAction().equals(OrderManageActivity._COMPANY)) {
				// Stores the id only; the next list, refresh or load request sends it, and no
				// reload starts here.
				_comPanyId = intent.getStringExtra("id");
			}
			// 取消订单筛选
			if (intent.getAction().equals("cancelorder")) {
				// Closing the filter shows the list again and clears the date range, so later
				// refreshes and loads are unfiltered.
				_ll_processOrder_filter.setVisibility(View.GONE);
				_rl_processOrder_list.setVisibility(View.VISIBLE);
				_beginTime = null;
				_endTime = null;
			}
		}
	}

}
