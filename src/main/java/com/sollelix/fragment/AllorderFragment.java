/*
 * Shows a paged list of all orders for a company, optionally limited to a date range picked with a
 * bottom time picker. onResume and the statistics button request page 1 through getAllOrderList,
 * and pull-down refresh does the same in onHeaderRefresh; each of these replaces the list, while
 * pulling up in onFooterLoad appends the next page. The page number, keyword and date range are
 * kept in fields, so later page and refresh requests reuse the last query. A nested receiver
 * switches between the filter panel and the list, clears the range, or stores the company id that
 * later requests send.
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
import com.sollelix.adapter.AllOrderAdapter;
import com.sollelix.bean.Order;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.view.PullToRefreshView;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request posts the parameters built by MakeJson.getOrderList with order type "All". A reply
 * counts as success only when its "state" field is "1"; the failure branches of the first load and
 * of paging show the reply's "mes" text as a toast.
 */
public class AllorderFragment extends Fragment implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {
	// 统计界面数据
	private LinearLayout _ll_allOrder_filter;
	private RelativeLayout _rl_beginTime, _rl_finishTime,_rl_allorder_list;
	private TextView _tv_begintime, _tv_finishTime;
	private Button _btn_statistics;
	/**
	 * True while the picker was opened from the begin-time row, so onTimeSelect writes the chosen
	 * date into the begin text view; false sends it to the finish text view.
	 */
	private boolean isBegin;
	/**
	 * Date range of the last query; it stays null until a range is submitted, and the
	 * "cancelorder" broadcast sets it back to null so later loads run without a range.
	 */
	private String _beginTime, _endTime;
	private static String TAG ="AllOrderPage";
	
	// 查看所有订单
	private ListView _allOrder_list;
	private ArrayList<Order> _orderList;
	private AllOrderAdapter _allOrderAdapter;
	private PullToRefreshView _mPullToRefreshView;
	private RelativeLayout _rl_no_order;
	private Dialog mDialog;
	// 下拉刷新变量
	private int _pages = 1;
	private String _keyWords = "";// 当前搜索关键字，加载更多沿用
	private String _comPanyId = null;// 公司的id
	/**
	 * One picker serves both time rows, and isBegin decides which row receives its result.
	 */
	private TimePopupWindow _timePopuWindow;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_order, null);
		initView(view);
		return view;
	}

	public void initView(View view) {
		mDialog=new Dialog(getActivity(),R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		_orderList=new ArrayList<Order>();
		_allOrderAdapter=new AllOrderAdapter(getActivity());
		_mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		_mPullToRefreshView.setOnHeaderRefreshListener(this);
		_mPullToRefreshView.setOnFooterLoadListener(this);
		_mPullToRefreshView.setPullRefreshEnable(true);
		_mPullToRefreshView.setLoadMoreEnable(true);
		_rl_no_order=(RelativeLayout) view.findViewById(R.id.rl_no_order);
		// 统计部分
		_btn_statistics=(Button) view.findViewById(R.id.btn_statistics);
		_rl_beginTime=(RelativeLayout) view.findViewById(R.id.rl_beginTime);
		_rl_finishTime=(RelativeLayout) view.findViewById(R.id.rl_finishTime);
		_btn_statistics.setOnClickListener(this);
		_rl_finishTime.setOnClickListener(this);
		_rl_beginTime.setOnClickListener(this);
		_ll_allOrder_filter=(LinearLayout) view.findViewById(R.id.allOrder_filter);
		_rl_allorder_list=(RelativeLayout) view.findViewById(R.id.rl_allorder_list);
		_tv_begintime=(TextView) view.findViewById(R.id.tv_begintime);
		_tv_finishTime=(TextView) view.findViewById(R.id.tv_finishtime);
		_timePopuWindow =new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
		_timePopuWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if (isBegin) {
					_tv_begintime.setText(ViewUtils.getTime(date));
				} else {
					_tv_finishTime.setText(ViewUtils.getTime(date));
				}
			}
		});
		_allOrder_list=(ListView) view.findViewById(R.id.allorder_list);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
		// Returning to the page restarts at page 1 with an empty keyword, but keeps the company id
		// and any date range still stored in the fields.
		_pages = 1;
		getAllOrderList(_comPanyId, _beginTime, _endTime,_pages + "", "");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_beginTime:
				isBegin=true;
				// Both rows open the same picker at today's date; only isBegin differs between
				// them.
				_timePopuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0,new Date());
				break;
			case R.id.rl_finishTime:
				isBegin=false;
				_timePopuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0,new Date());
				break;
			case R.id.btn_statistics:
				// The range is read from the text views, filled with ViewUtils.getTime.
				// getAllOrderList keeps it for later page and refresh requests.
				String beginTime = _tv_begintime.getText().toString().trim();
				String endTime = _tv_finishTime.getText().toString().trim();
				if(beginTime==null||beginTime.equals("")){
					ToastUtils.shortShow("请输入起始时间");
					return;
				}
				if(endTime==null||endTime.equals("")){
					ToastUtils.shortShow("请输入结束时间");
					return;
				}
				getAllOrderList(_comPanyId, beginTime, endTime, "1", "");
				break;

			default:
				break;
		}
	}
	/**
	 * 获取订单列表
	 * @param companyId 公司id
	 * @param beginTime 起始时间
	 * @param endTime   结束时间
	 * @param page      第几页
	 * @param keywords  关键字
	 */
	public void getAllOrderList(String companyId,String beginTime,String endTime,String page,String keywords){
		// A dialog still showing from an earlier request is dismissed before being shown again, so
		// overlapping requests leave one dialog up; both callbacks dismiss it.
		if(mDialog.isShowing()){
			mDialog.dismiss();			
		}
		mDialog.show();
		// page must be a decimal integer string, because Integer.parseInt throws
		// NumberFormatException otherwise; storing it here lets onFooterLoad continue from this
		// page.
		_pages = Integer.parseInt(page);
		_keyWords = keywords;
		_beginTime = beginTime;
		_endTime = endTime;
		RequestParams params=new RequestParams();
		params=MakeJson.getOrderList(getActivity(), companyId, beginTime, endTime,"All", page, keywords);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders-app.example/?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				String message=responseInfo.result;
				if(message!=null&&!message.equals("")){
					//解析jsonstr
					try {
						JSONObject jsonObj = new JSONObject(message);
						// getString throws JSONException when "state" is missing, which lands in
						// the catch below and leaves the list unchanged.
						String result = jsonObj.getString("state");
						if (result.equals("1")) {
							//解析数据
							_orderList= Order.getOrderList(message);
							// A successful query leaves the filter panel and returns to the list,
							// reversing what the "filterOrder1" broadcast does.
							if(_ll_allOrder_filter.getVisibility()==View.VISIBLE&&_rl_allorder_list.getVisibility()==View.GONE){
								_ll_allOrder_filter.setVisibility(View.GONE);
								_rl_allorder_list.setVisibility(View.VISIBLE);
							}
							if(_orderList.size()>0){
								if(_rl_no_order.getVisibility()==View.VISIBLE){
									_rl_no_order.setVisibility(View.GONE);
									_mPullToRefreshView.setVisibility(View.VISIBLE);
									_allOrder_list.setVisibility(View.VISIBLE);
								}
								// Ten orders is taken as a full page. A reply of 10 or more keeps
								// pull-up loading on, while a reply of, say, 7 orders means there
								// is no further page and disables it.
								if(_orderList.size()>=10){
									_mPullToRefreshView.setLoadMoreEnable(true);
								}else{
									_mPullToRefreshView.setLoadMoreEnable(false);
								}
							}else{
								// An empty result only turns off loading more; it does not switch
								// to the no-order view.
								_mPullToRefreshView.setLoadMoreEnable(false);
							}
							_allOrderAdapter.setData(_orderList);
							// The adapter is set again here instead of only being notified, which
							// binds the list to the new data.
							_allOrder_list.setAdapter(_allOrderAdapter);
						}else{
							// A non-"1" state hides the pull view and the list and shows the
							// no-order view instead.
							if(_rl_no_order.getVisibility()==View.GONE){
								_rl_no_order.setVisibility(View.VISIBLE);
								_mPullToRefreshView.setVisibility(View.GONE);
								_allOrder_list.setVisibility(View.GONE);
							}
							ToastUtils.shortShow(jsonObj.optString("mes"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * footview回调函数
	 */
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// The page counter advances before the request. A network failure, a non-"1" state and a
		// parse error each step it back, so pulling up again asks for the same page. For example,
		// with page 2 loaded a pull-up requests page 3, and on a network failure _pages returns to
		// 2.
		_pages++;
		// Reuses the keyword, company id and date range stored by the last request, so appended
		// pages match the current query.
		RequestParams requestParams=MakeJson.getOrderList(getActivity(), _comPanyId, _beginTime, _endTime, "All", _pages+"", _keyWords);
		HttpUtils httpUtil=new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.orders-app.example/?", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				_pages--;
				_mPullToRefreshView.onFooterLoadFinish();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The footer spinner is closed before parsing, so it stops even when the reply
				// cannot be parsed.
				_mPullToRefreshView.onFooterLoadFinish();
				String message=responseInfo.result;
				if(message!=null&&!message.equals("")){
					try {
						JSONObject object=new JSONObject(message);
						// optString yields "" for a missing state, which falls into the else
						// branch and steps the page back.
						String result=object.optString("state");
						if(result.equals("1")){
							ArrayList<Order> orders=Order.getOrderList(message);
							if(orders!=null&&!orders.isEmpty()){
								// New orders are appended to the same list the adapter holds, then
								// setData and notifyDataSetChanged redraw it.
								_orderList.addAll(orders);
								// As with the first page, fewer than 10 new orders (say 4) marks
								// the last page and disables further pull-up loading.
								if(orders.size()<10){
									_mPullToRefreshView.setLoadMoreEnable(false);
								}else{
									_mPullToRefreshView.setLoadMoreEnable(true);
								}
								_allOrderAdapter.setData(_orderList);
								_allOrderAdapter.notifyDataSetChanged();
							}else{
								_mPullToRefreshView.setLoadMoreEnable(false);
							}
						}else{
							_pages--;
							ToastUtils.shortShow(object.optString("mes"));
						}
					} catch (JSONException e) {
						_pages--;
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 查看订单界面下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down refresh drops the keyword and returns to page 1, but keeps the stored date
		// range and company id.
		_pages = 1;
		_keyWords = "";
		RequestParams requestParams=new RequestParams();
		requestParams=MakeJson.getOrderList(getActivity(), _comPanyId, _beginTime, _endTime, "All", _pages+"", "");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders-app.example/?", requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				_mPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String message=responseInfo.result;
				// The header spinner closes before parsing, so it stops whatever the reply holds.
				_mPullToRefreshView.onHeaderRefreshFinish();
				if(message!=null&&!message.equals("")){
					try {
						JSONObject object=new JSONObject(message);
						String result=object.optString("state");
						if(result.equals("1")){
							// The list is replaced and the adapter is notified, without calling
							// setAdapter as getAllOrderList does.
							_orderList= Order.getOrderList(message);
							_allOrderAdapter.setData(_orderList);
							_allOrderAdapter.notifyDataSetChanged();
							// Only a non-empty reply updates the load-more setting here; an empty
							// one leaves the previous setting in place.
							if(_orderList!=null&&!_orderList.isEmpty()){
								if(_orderList.size()>=10){
									_mPullToRefreshView.setLoadMoreEnable(true);
								}else{
									_mPullToRefreshView.setLoadMoreEnable(false);
								}
								
							}
							
						}else{
							// A non-"1" state disables paging and shows the no-order view, with no
							// toast, unlike the other two requests.
							_mPullToRefreshView.setLoadMoreEnable(false);
							if(_rl_no_order.getVisibility()==View.GONE){
								_rl_no_order.setVisibility(View.VISIBLE);
								_mPullToRefreshView.setVisibility(View.GONE);
								_allOrder_list.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	/**
	 * 订单广播
	 */
	public class AllOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is checked on its own. "filterOrder1" opens the filter panel only when
			// orders are loaded, so the panel replaces a list only when that list has orders.
			if (intent.getAction().equals("filterOrder1")) {
				if (_orderList == null || _orderList.isEmpty()) {
					return;
				}
				if (_ll_allOrder_filter.getVisibility() == View.GONE&&_rl_allorder_list.getVisibility() == View.VISIBLE) {
					_ll_allOrder_filter.setVisibility(View.VISIBLE);
					_rl_allorder_list.setVisibility(View.GONE);
				}
			}
			// Cancelling the filter returns to the list and forgets the range, so onResume and
			// refreshes then query without dates.
			if (intent.getAction().equals("cancelorder")) {
				_ll_allOrder_filter.setVisibility(View.GONE);
				_rl_allorder_list.setVisibility(View.VISIBLE);
				_beginTime=null;
				_endTime=null;
			}
			// The company id is only stored here; it takes effect with the next request rather
			// than triggering one.
			if (intent.getAction().equals(OrderManageActivity._COMPANY)) {
				_comPanyId = intent.getStringExtra("id");
			}
		}
	}
}
