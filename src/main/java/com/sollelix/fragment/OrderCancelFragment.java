/*
 * Shows orders fetched with the "ReturnGoods" order type, one page per POST request, in a
 * pull-to-refresh list. onCreateView builds the views and loads page 1 with no filter. The
 * statistics button reloads page 1 for a chosen date range, pull-down reloads page 1 with every
 * filter cleared, and the footer loads the next page. Every first-page request stores its page,
 * keywords and date range in fields that later footer loads reuse. An inner receiver switches
 * between the filter panel and the list, and sets the company id that later requests send.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.sollelix.adapter.CancelOrderAdapter;
import com.sollelix.bean.Order;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.datepic.TimePopupWindow.OnTimeSelectListener;
import com.sollelix.datepic.TimePopupWindow.Type;
import com.sollelix.view.PullToRefreshView;
import com.sollelix.view.PullToRefreshView.OnFooterLoadListener;
import com.sollelix.view.PullToRefreshView.OnHeaderRefreshListener;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelFragment extends Fragment implements OnHeaderRefreshListener,OnFooterLoadListener,OnClickListener{
	
	private PullToRefreshView _mPullToRefreshView;
	private ListView _cancelOrder_list;
	private LinearLayout _cancelOrder_filter;
	private RelativeLayout _rl_cancelOrder_list,_rl_beginTime,_rl_endTime;
	private CancelOrderAdapter _cancelOrderAdapter;
	private ArrayList<Order> _orderList;
	@SuppressWarnings("unused")
	private ImageView _iv_no_order;
	private TextView _tv_no_order,_tv_begintime,_tv_finishtime;
	private RelativeLayout _rl_no_order;
	/**
	 * Number of the last page requested. A first-page load sets it to 1 and a footer load adds one
	 * to it. It goes back by one when that load fails or the server rejects it, so the next pull
	 * asks for the same page again.
	 */
	private int _pages=1;
	private String _keyWords = "";// 当前搜索关键字，加载更多沿用
	/**
	 * Stays null until the receiver gets the company action, so the load in onCreateView sends it
	 * as null.
	 */
	private String _companyId = null;
	private Button _btn_statistics;
	private TimePopupWindow _timePopuWindow;
	/**
	 * Chooses which text view the next picked date fills. Each date row sets it just before it
	 * opens the shared popup.
	 */
	private boolean isBegin;
	/**
	 * Date range of the last first-page request; null when that request had no range, as after a
	 * pull-down refresh.
	 */
	private String _beginTime,_endTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cancel_order, null);
		initView(view);
		// Initial load: page "1", no date range and null keywords, and the footer loads that
		// follow reuse all three.
		getCancelOrderList(_companyId, null, null, "1", null);
		return view;
	}

	public void initView(View view)
	{   
		_cancelOrderAdapter = new CancelOrderAdapter(getActivity());
		_orderList = new ArrayList<Order>();
		_rl_cancelOrder_list = (RelativeLayout) view.findViewById(R.id.rl_cancelOrder_list);
		_rl_no_order = (RelativeLayout) view.findViewById(R.id.rl_no_order);
		_iv_no_order = (ImageView) view.findViewById(R.id.iv_no_order);
		_tv_no_order = (TextView) view.findViewById(R.id.tv_no_order);
		_cancelOrder_list = (ListView) view.findViewById(R.id.cancelOrder_list);
		_cancelOrder_list.setAdapter(_cancelOrderAdapter);
		_mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		_cancelOrder_filter = (LinearLayout) view.findViewById(R.id.cancelOrder_filter);
		
		_mPullToRefreshView.setOnFooterLoadListener(this);
		_mPullToRefreshView.setOnHeaderRefreshListener(this);
		_mPullToRefreshView.setPullRefreshEnable(true);
		_mPullToRefreshView.setLoadMoreEnable(true);
		
		// One popup serves both date rows; isBegin sends each picked date to the begin or the end
		// field.
		_timePopuWindow = new TimePopupWindow(getActivity(), Type.YEAR_MONTH_DAY);
		_tv_begintime = (TextView) view.findViewById(R.id.tv_begintime);
		_tv_finishtime = (TextView) view.findViewById(R.id.tv_finishtime);
		_btn_statistics = (Button) view.findViewById(R.id.btn_statistics);
		_rl_beginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
		_rl_endTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);
		_timePopuWindow.setOnTimeSelectListener(new OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// For example, tapping the end row sets isBegin to false, so the date picked next
				// is formatted into the finish field.
				if(isBegin)
				{
					_tv_begintime.setText(ViewUtils.getTime(date));
				}else {
					_tv_finishtime.setText(ViewUtils.getTime(date));
				}
			}
		});
		
		_rl_beginTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isBegin = true;
				_timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			}
		});
		
		_rl_endTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isBegin = false;
				_timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			}
		});
		
		_btn_statistics.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String beginTime = _tv_begintime.getText().toString().trim();
				String endTime = _tv_finishtime.getText().toString().trim();
				// Both fields must be non-blank after trimming, or a toast is shown and no request
				// is sent. With both filled, page 1 of that range is requested with empty
				// keywords.
				if(beginTime != null && !beginTime.equals(""))
				{
					if(endTime != null && !endTime.equals(""))
					{
						getCancelOrderList(_companyId, beginTime, endTime, "1", "");
					}else {
						ToastUtils.shortShow("\u8bf7\u8f93\u5165\u7ed3\u675f\u65f6\u95f4");
					}
				}else {
					ToastUtils.shortShow("\u8bf7\u8f93\u5165\u8d77\u59cb\u65f6\u95f4");
				}
			}
		});
	}
	
	public OrderCancelFragment() {}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("OrderCancelFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderCancelFragment");
	}
	/**
	 * 获取已取消订单
	 * @param comPanyId 
	 * @param startTime
	 * @param endTime
	 * @param pages
	 * @param keyWords
	 */
	public void getCancelOrderList(String comPanyId, String startTime,String endTime,String pages,String keyWords) 
	{
		// The page string becomes the counter that onFooterLoad increments, for example "1"
		// becomes 1.
		_pages = Integer.parseInt(pages);
		_keyWords = keyWords;
		_beginTime = startTime;
		_endTime = endTime;
		RequestParams param = new  RequestParams();
		param = MakeJson.getOrderList(getActivity(),comPanyId,startTime, endTime, "ReturnGoods", pages, keyWords);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "https://api.shop.example/?", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String Json = info.result;
				// A null or empty body is ignored, and the views are not changed.
				if(Json == null || Json.equals(""))
					return;
				try {
					JSONObject jsonObject = new JSONObject(Json);
					String state = jsonObject.optString("state");
						// A state of "1" means success. Any other state shows the server's "mes"
						// text and switches to the empty view.
						if(state.equals("1"))
						{
							// Replaces the whole list, so later footer loads append to this first
							// page.
							_orderList = Order.getOrderList(Json);
							if(!_orderList.isEmpty())
							{
								// Visibility changes only when the empty view is showing, which
								// restores the list after an earlier empty result.
								if(_rl_no_order.getVisibility() == View.VISIBLE)
								{
									_rl_no_order.setVisibility(View.GONE);
									_cancelOrder_list.setVisibility(View.VISIBLE);
									_mPullToRefreshView.setVisibility(View.VISIBLE);
								}
								// The code treats 10 rows as a full page: 10 or more keeps
								// load-more on, while 7 turns it off because no further page is
								// expected.
								if(_orderList.size() >= 10)
								{
									_mPullToRefreshView.setLoadMoreEnable(true);
								}else {
									_mPullToRefreshView.setLoadMoreEnable(false);
								}
								_cancelOrderAdapter.setData(_orderList);
								_cancelOrderAdapter.notifyDataSetChanged();
								// Closes the filter panel and shows the list container, so a date
								// search returns to the list.
								_cancelOrder_filter.setVisibility(View.GONE);
								_rl_cancelOrder_list.setVisibility(View.VISIBLE);
							}else {
								_mPullToRefreshView.setLoadMoreEnable(false);
								// No orders: the empty view takes the list's place; an open
								// filter panel stays for another range.
								_rl_no_order.setVisibility(View.VISIBLE);
								_cancelOrder_list.setVisibility(View.GONE);
								_mPullToRefreshView.setVisibility(View.GONE);
								_rl_cancelOrder_list.setVisibility(View.VISIBLE);
							}
						}else {
							ToastUtils.shortShow(jsonObject.optString("mes"));
							// Switches to the empty view only if it is not already visible; the
							// list from earlier results stays in the adapter.
							if(_rl_no_order.getVisibility() == View.GONE)
							{
								_rl_no_order.setVisibility(View.VISIBLE);
								_mPullToRefreshView.setVisibility(View.GONE);
								_cancelOrder_list.setVisibility(View.GONE);
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

     /**
      * 加载更多
      */
	@Override
	public void onFooterLoad(PullToRefreshView view) {

		// The counter is raised before the request so the parameters carry the new page, for
		// example "2" after a first load.
		_pages++;
		// Later pages are requested with the date range and the keywords of the first page.
		RequestParams param = MakeJson.getOrderList(getActivity(),_companyId, _beginTime, _endTime, "ReturnGoods", _pages+"", _keyWords);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "https://api.shop.example/?", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Rolls the page back so the next footer pull retries it, and stops the footer
				// indicator.
				_pages--;
				_mPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The indicator is stopped first, so it also ends when the body is empty.
				_mPullToRefreshView.onFooterLoadFinish();
				String Json = info.result;
				if(Json == null || Json.equals(""))
					return;
				try {
					JSONObject jsonObject = new JSONObject(Json);
					String state = jsonObject.optString("state");
					if(state.equals("1"))
					{
						ArrayList<Order>  arrayList = Order.getOrderList(Json);
						if(arrayList != null && !arrayList.isEmpty())
						{
							// This appends to the list from an earlier first-page load (empty
							// until one has succeeded).
							_orderList.addAll(arrayList);
							// A short page ends paging: 4 new rows turn load-more off, while 10 or
							// more keep it on.
							if(arrayList.size() < 10)
							{
								_mPullToRefreshView.setLoadMoreEnable(false);
							}else {
								_mPullToRefreshView.setLoadMoreEnable(true);
							}
							_cancelOrderAdapter.setData(_orderList);
							_cancelOrderAdapter.notifyDataSetChanged();
						}else {
							// An empty page turns load-more off, and _pages stays at the number
							// just requested.
							_mPullToRefreshView.setLoadMoreEnable(false);
						}
					}else {
						// A rejected page is rolled back so the same page number can be requested
						// again.
						_pages--;
						ToastUtils.shortShow(jsonObject.optString("mes"));
					}
				} catch (JSONException e) {
					_pages--;
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears every filter, so this request and the footer loads after it are unfiltered.
		_pages = 1;
		_keyWords = "";
		_beginTime = null;
		_endTime = null;
		RequestParams param = new RequestParams();
		param = MakeJson.getOrderList(getActivity(),_companyId, null, null, "ReturnGoods", _pages+"", "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "https://api.shop.example/?", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				_mPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String Json = info.result;
				// Stops the refresh indicator before the body is checked, so an empty body cannot
				// leave it spinning.
				_mPullToRefreshView.onHeaderRefreshFinish();
				if(Json == null || Json.equals(""))
					return;
				try {
					JSONObject jsonObject = new JSONObject(Json);
					String state = jsonObject.optString("state");
					if(state.equals("1"))
					{
						// On success the list and adapter are replaced even when empty; this
						// branch changes only the data and the load-more flag, not the visibility
						// of any view.
						_orderList =  Order.getOrderList(Json);
						_cancelOrderAdapter.setData(_orderList);
						_cancelOrderAdapter.notifyDataSetChanged();
						if(_orderList != null && !_orderList.isEmpty())
						{
							if(_orderList.size() >= 10)
							{
								_mPullToRefreshView.setLoadMoreEnable(true);
							}else {
								_mPullToRefreshView.setLoadMoreEnable(false);
							}
						}else {
							_mPullToRefreshView.setLoadMoreEnable(false);
						}
					}else {
						// A non-success state shows the empty view and turns load-more off; unlike
						// the first-page load, no message is shown.
						_rl_no_order.setVisibility(View.VISIBLE);
						_cancelOrder_list.setVisibility(View.GONE);
						_mPullToRefreshView.setVisibility(View.GONE);
						_mPullToRefreshView.setLoadMoreEnable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The date rows and the statistics button use the anonymous listeners set in initView, and
	 * this method does nothing.
	 */
	@Override
	public void onClick(View v) 
	{
		
	}
	
	/**
	 * OrderCancelFragment中的广播
	 *
	 */
	public class OrderCancelReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Opens the filter panel in place of the list only when orders have loaded, the panel
			// is hidden and the list container is showing.
			if(intent.getAction().equals("filterOrder1"))
			{
				if(_orderList == null || _orderList.isEmpty())
				{
					return;
				}
				if(_cancelOrder_filter.getVisibility() == View.GONE && _rl_cancelOrder_list.getVisibility() == View.VISIBLE)
				{
					_cancelOrder_filter.setVisibility(View.VISIBLE);
					_rl_cancelOrder_list.setVisibility(View.GONE);
				}
			}
			
			// Only stores the company id, and the next request of any kind sends it; the rows
			// already shown are not reloaded.
			if(intent.getAction().equals(OrderManageActivity._COMPANY))
			{
				_companyId = intent.getStringExtra("id");
			}
			
			// Closes the filter panel and shows the list container again, without loading
			// anything.
			if(intent.getAction().equals("cancelorder"))
			{
				_cancelOrder_filter.setVisibility(View.GONE);
				_rl_cancelOrder_list.setVisibility(View.VISIBLE);
			}
		}
	}
}
