/*
 * Shows the orders in the "comment" state for one company as a paged list, fetched by POST
 * requests built by MakeJson.getUserOrderList. onCreateView loads page 1 right away. After that,
 * the statistics button, pull-down refresh and pull-up load-more query again through the shared
 * fields mCompanyId, mBeginTime, mEndTime and mPage. Every response is read the same way: a state
 * of "1" means success, Order.getOrderList turns the body into orders, and a page of fewer than 10
 * orders turns load-more off. OrderFinishReceiver lets broadcasts switch between the filter panel
 * and the list, set the company id, or clear the time range.
 */
package com.sollelix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.teldarel.soya.R;
import com.sollelix.activity.OrderManageActivity;
import com.sollelix.adapter.AssessOrderAdapter;
import com.sollelix.bean.Order;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价
 */
@SuppressLint("NewApi")
public class OrderAssessFragment extends Fragment implements OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterLoadListener {

	/**
	 * Orders shown in the list. A page-1 load replaces it, onFooterLoad appends to it, and each
	 * change is handed to the adapter again.
	 */
	private ArrayList<Order> mOrderList;
	private AssessOrderAdapter mAssessOrderAdapter;
	private ListView mListView;
	private LinearLayout mFilterLayout;
	private RelativeLayout mAssessOrderLayout;
	/**
	 * Company id sent with every request. Only OrderFinishReceiver sets it, so it stays null until
	 * that broadcast arrives.
	 */
	private String mCompanyId;
	/**
	 * Order state sent as the stateApp argument of every request, which keeps all three loaders on
	 * the same set of orders.
	 */
	private static final String stateApp = "comment";
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout mLayoutNoOrder;
	// 分页
	private int mPage = 1;

	private Button mBtnStatistics;
	private RelativeLayout mRlBeginTime;
	private RelativeLayout mRlFinishTime;

	/** 起始时间 */
	private String mBeginTime;

	/** 统计时间 */
	private String mEndTime;

	/** 起始时间 */
	private TextView mTvBeginTime;

	/** 统计时间 */
	private TextView mTvFinishTime;
	/**
	 * 时间填充器
	 */
	private TimePopupWindow mTimePopuWindow;

	/**
	 * Tells the shared popup which time field to fill. The begin or finish row sets it just before
	 * opening the popup, and the date listener reads it when a date is picked.
	 */
	private boolean isBegin;
	/**
	 * Single progress dialog reused by getAssessOrderList; pull refresh and load-more do not show
	 * it.
	 */
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.assess_order, null);
		// initView must run first, because getAssessOrderList uses mDialog and its callback
		// touches the views that initView finds. The times are null here unless an earlier
		// statistics query stored them.
		initView(view);
		getAssessOrderList(mCompanyId, mBeginTime, mEndTime, mPage + "", null,
				null);

		return view;
	}

	private void initView(View view) {
		// The dialog shows only the circular progress layout and is shown and dismissed around
		// each getAssessOrderList request.
		mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		mOrderList = new ArrayList<Order>();

		// One popup serves both time fields, and isBegin decides which TextView gets the picked
		// date.
		mTimePopuWindow = new TimePopupWindow(getActivity(),
				TimePopupWindow.Type.YEAR_MONTH_DAY);
		mTvBeginTime = (TextView) view.findViewById(R.id.beginTime);
		mTvFinishTime = (TextView) view.findViewById(R.id.finishTime);
		mBtnStatistics = (Button) view.findViewById(R.id.btn_statistics);
		mRlBeginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
		mRlFinishTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);

		// 设置选择后监听器
		mTimePopuWindow
				.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						if (isBegin) { // 起始时间
							mTvBeginTime.setText(ViewUtils.getTime(date));
						} else { // 统计时间
							mTvFinishTime.setText(ViewUtils.getTime(date));
						}

					}
				});

		mRlBeginTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBegin = true;
				// The popup opens at the bottom of the screen, starting at today's date.
				mTimePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0,
						new Date());
			}
		});

		mRlFinishTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBegin = false;
				mTimePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0,
						new Date());
			}
		});

		// 统计
		mBtnStatistics.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 两个时间都填了才换成新的时间段，从第一页查
				String beginTime = mTvBeginTime.getText().toString().trim();
				String endTime = mTvFinishTime.getText().toString().trim();

				// The times are read from the TextViews. A picked date is used by refresh and
				// load-more only after this button copies it into mBeginTime and mEndTime.
				if (beginTime == null || beginTime.equals("")) {
					ToastUtils.shortShow("请输入起始时间");
				} else if (endTime == null || endTime.equals("")) {
					ToastUtils.shortShow("请输入结束时间");
				} else {
					// A new range starts over at page 1. For example, after three load-more pulls
					// mPage is 4; pressing the button sends page 1 and replaces the list.
					mPage = 1;
					mBeginTime = beginTime;
					mEndTime = endTime;
					getAssessOrderList(mCompanyId, mBeginTime, mEndTime, mPage
							+ "", null, null);
				}
			}
		});

		mAssessOrderAdapter = new AssessOrderAdapter(getActivity());
		mFilterLayout = (LinearLayout) view.findViewById(R.id.finishOrder_filter);
		mAssessOrderLayout = (RelativeLayout) view
				.findViewById(R.id.rl_assessOrder_list);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pullToRefreshView);
		// This fragment handles both pull-down and pull-up callbacks. Load-more starts enabled and
		// is turned off by responses with fewer than 10 orders.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setLoadMoreEnable(true);

		mLayoutNoOrder = (RelativeLayout) view
				.findViewById(R.id.rl_no_order);
		mListView = (ListView) view.findViewById(R.id.assessOrder_list);
		mListView.setAdapter(mAssessOrderAdapter);

	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void getAssessOrderList(String companyId, String startTime,
			String endTime, String pages, String type, String keywords) {
		// Closes the dialog if an earlier load left it open, then shows it for this request; both
		// the failure and success callbacks dismiss it.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();

		// type and keywords are passed through to MakeJson; every caller in this class passes null
		// for both.
		RequestParams params = MakeJson.getUserOrderList(getActivity(), companyId,
				startTime, endTime, stateApp, pages, type, keywords);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "https://api.orders.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						String result = responseInfo.result;
						// A null or empty body leaves the list and the views as they were.
						if (result != null && !result.equals("")) {
							try {
								JSONObject js = new JSONObject(result);
								String state = js.optString("state");
								if (state.equals("1")) {
									// A successful page-1 load replaces the whole list and hides
									// the filter panel so the list area shows.
									mOrderList = Order.getOrderList(result);
									mFilterLayout.setVisibility(View.GONE);
									mAssessOrderLayout.setVisibility(View.VISIBLE);
									
									if (mOrderList != null
											&& !mOrderList.isEmpty()) {
										mLayoutNoOrder.setVisibility(View.GONE);
										mPullToRefreshView.setVisibility(View.VISIBLE);
										// The code treats 10 as the page size. With 10 or more
										// orders load-more stays on; with 7 orders it turns off,
										// since no further page is expected.
										if (mOrderList.size() >= 10) {
											mPullToRefreshView
													.setLoadMoreEnable(true);
										} else {
											mPullToRefreshView
													.setLoadMoreEnable(false);
										}
										mAssessOrderAdapter.setData(mOrderList);
										mAssessOrderAdapter
												.notifyDataSetChanged();
									} else {
										// An empty result and a state other than "1" both show the
										// no-order layout in place of the pull view.
										mLayoutNoOrder.setVisibility(View.VISIBLE);
										mPullToRefreshView.setVisibility(View.GONE);
									}

								} else {
									mLayoutNoOrder.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								// A malformed body is only logged, and the views keep their
								// previous state.
								e.printStackTrace();
							}
						}
					}

				});
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// mPage is advanced before the request and stepped back on failure or a non-"1" state. So
		// a failed load of page 3 leaves mPage at 2, and the next pull asks for page 3 again.
		mPage++;
		RequestParams params = MakeJson.getUserOrderList(getActivity(), mCompanyId,
				mBeginTime, mEndTime, stateApp, mPage + "", null, null);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "https://api.orders.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mPullToRefreshView.onFooterLoadFinish();
						mPage--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mPullToRefreshView.onFooterLoadFinish();
						String result = responseInfo.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject js = new JSONObject(result);
								String state = js.optString("state");
								if (state.equals("1")) {
									ArrayList<Order> pullUporderList = Order
											.getOrderList(result);
									if (pullUporderList != null
											&& !pullUporderList.isEmpty()) {
										// New orders are appended to the same list, so the adapter
										// always gets all pages loaded so far.
										mOrderList.addAll(pullUporderList);
										if (pullUporderList.size() < 10) {
											mPullToRefreshView
													.setLoadMoreEnable(false);
										} else {
											mPullToRefreshView
													.setLoadMoreEnable(true);
										}
										mAssessOrderAdapter.setData(mOrderList);
										mAssessOrderAdapter
												.notifyDataSetChanged();
									} else {
										// A successful but empty page turns load-more off, and
										// mPage is not stepped back in this case.
										mPullToRefreshView
												.setLoadMoreEnable(false);
									}

								} else {
									// Shows the server's message field and restores the page
									// counter.
									ToastUtils.shortShow(js.optString("message"));
									mPage--;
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
		// Refresh always reloads page 1 with the stored range, drops the pages loaded so far, and
		// does not show mDialog.
		mPage = 1;
		RequestParams params = MakeJson.getUserOrderList(getActivity(), mCompanyId,
				mBeginTime, mEndTime, stateApp, mPage + "", null, null);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "https://api.orders.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						mPullToRefreshView.onHeaderRefreshFinish();
						if (result != null && !result.equals("")) {
							try {
								JSONObject js = new JSONObject(result);
								String state = js.optString("state");
								if (state.equals("1")) {
									mOrderList = Order.getOrderList(result);
									// Unlike getAssessOrderList, the adapter gets the new list
									// before the code checks whether it holds any orders.
									mAssessOrderAdapter.setData(mOrderList);
									mAssessOrderAdapter.notifyDataSetChanged();

									if (mOrderList != null
											&& !mOrderList.isEmpty()) {
										if (mOrderList.size() >= 10) {
											mPullToRefreshView
													.setLoadMoreEnable(true);
										} else {
											mPullToRefreshView
													.setLoadMoreEnable(false);
										}
									} else {
										mPullToRefreshView.setLoadMoreEnable(false);
										if (mLayoutNoOrder.getVisibility() == View.GONE) {
											mLayoutNoOrder.setVisibility(View.VISIBLE);
											mPullToRefreshView.setVisibility(View.GONE);
										}
									}
								} else {
									mLayoutNoOrder.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Handles broadcasts with three separate action checks, each changing the shared fields or
	 * layouts of the enclosing fragment.
	 */
	public class OrderFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("filterOrder1")) {
				// The filter panel is shown only when orders are loaded; with none, this broadcast
				// is ignored.
				if (mOrderList == null || mOrderList.isEmpty())
					return;
				mFilterLayout.setVisibility(View.VISIBLE);
				mAssessOrderLayout.setVisibility(View.GONE);
			}
			if (intent.getAction().equals(OrderManageActivity._COMPANY)) {
				// Only stores the id. The list is not reloaded until the next statistics query,
				// refresh or load-more.
				mCompanyId = intent.getStringExtra("id");
			}
			if (intent.getAction().equals("cancelorder")) {
				mFilterLayout.setVisibility(View.GONE);
				mAssessOrderLayout.setVisibility(View.VISIBLE);
				// Clearing the range makes later refresh and load-more requests send null times,
				// while the TextViews keep their text.
				mBeginTime = null;
				mEndTime = null;
			}
		}

	}

}
