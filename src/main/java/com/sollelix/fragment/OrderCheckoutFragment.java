/*
 * Lists orders in the "Checkout" state for the current company, lets the user tick some of them
 * and opens a payment popup with the ticked ones. onCreateView loads page 1 through
 * getAllCheekoutOrderList. Pull-down (onHeaderRefresh) reloads page 1 and pull-up (onFooterLoad)
 * appends the next page. All three post the parameters from MakeJson.getOrderList to the same
 * endpoint and share _pages, _keyWords, _beginTime, _endTime and _orderList. OrderPayReceiver
 * switches between the date filter panel and the list, stores the company id and clears the date
 * range. PayOrderAdapter draws each order and keeps its checkbox state on the Order, where onClick
 * collects it.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.activity.OrderManageActivity;
import com.sollelix.activity.ReasonActivity;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.view.PullToRefreshView;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.widget.BeginPayPopuWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the pull view's refresh and load-more listener. initView
 * must run before any request, because every request callback touches the views and mDialog that
 * initView creates.
 */
public class OrderCheckoutFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {

    /**
     * One date picker serves both date fields; isBegin decides which text view receives the picked
     * date.
     */
    private TimePopupWindow _timePopuWindow;
    private TextView _tv_begintime, _tv_finishtime;
    private RelativeLayout _rl_beginTime, _rl_endTime, _rl_payOrder_list, _rl_begin_pay, _rl_no_payOrder;
    private LinearLayout _rl_payOrder_filter;
    private Button _btn_statistics;
    private PullToRefreshView _mPullToRefreshView;
    /**
     * Stays null until OrderPayReceiver receives the company broadcast, so the first load in
     * onCreateView sends a null company. The begin-pay button refuses to continue while it is null
     * or empty.
     */
    private String _comPanyId = null;
    /**
     * _orderList is the same list object the adapter shows, so appending to it in onFooterLoad
     * changes the adapter's data directly. _payOrderList is rebuilt with the checked orders on
     * each begin-pay click.
     */
    private ArrayList<Order> _payOrderList, _orderList;
    /**
     * 1-based number of the last page requested. onFooterLoad raises it before sending and lowers
     * it again when the request fails.
     */
    private int _pages = 1;
    private String _keyWords = "";// 当前搜索关键字，加载更多沿用
    private ListView _payorder_list;
    private PayOrderAdapter _payOrderAdapter;
    private TextView _tv_payOrder_total;
    private CheckBox _check_allOrder;
    /**
     * Date range of the last full query, which refresh and load-more reuse. It is null at first
     * and again after the "cancelorder" broadcast.
     */
    private String _beginTime, _endTime;
    private BeginPayPopuWindow beginPayPopuWindow;
    /**
     * True while the begin-date field is the one that opened the picker.
     */
    private boolean isBegin;
    /**
     * Progress dialog shown only by getAllCheekoutOrderList; refresh and load-more rely on the
     * pull view's own indicator instead.
     */
    private Dialog mDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_order, null);
        initView(view);
        // The first load uses the fields' starting values: null company, no dates, page 1 and an
        // empty query.
        getAllCheekoutOrderList(_comPanyId, _beginTime, _endTime, _pages+"", "");
        return view;
    }

    public void initView(View view) {
    	// Created first because getAllCheekoutOrderList, called right after initView, shows this
    	// dialog.
    	mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
        _payOrderList = new ArrayList<Order>();
        _orderList = new ArrayList<Order>();
        _timePopuWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
        // Picking a date only fills the text view. No query starts until the statistics button
        // reads both texts.
        _timePopuWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                if (isBegin) {
                    _tv_begintime.setText(ViewUtils.getTime(date));
                } else {
                    _tv_finishtime.setText(ViewUtils.getTime(date));
                }
            }
        });
        _mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);

        // 订单筛选
        _rl_payOrder_filter = (LinearLayout) view.findViewById(R.id.payOrder_filter);
        _rl_payOrder_list = (RelativeLayout) view.findViewById(R.id.rl_payOrder_list);

        _check_allOrder = (CheckBox) view.findViewById(R.id.check_allOrder);
        _tv_payOrder_total = (TextView) view.findViewById(R.id.tv_payOrder_total);
        _tv_begintime = (TextView) view.findViewById(R.id.tv_begintime);
        _tv_finishtime = (TextView) view.findViewById(R.id.tv_finishtime);
        _rl_beginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
        _rl_endTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);
        _btn_statistics = (Button) view.findViewById(R.id.btn_statistics);
        _rl_beginTime.setOnClickListener(this);
        _rl_endTime.setOnClickListener(this);
        _btn_statistics.setOnClickListener(this);
        _rl_begin_pay = (RelativeLayout) view.findViewById(R.id.rl_begin_pay);
        _rl_begin_pay.setOnClickListener(this);
        _rl_no_payOrder = (RelativeLayout) view.findViewById(R.id.rl_no_payOrder);

        _mPullToRefreshView.setOnHeaderRefreshListener(this);
        _mPullToRefreshView.setOnFooterLoadListener(this);
        _mPullToRefreshView.setPullRefreshEnable(true);
        _mPullToRefreshView.setLoadMoreEnable(true);
        _payorder_list = (ListView) view.findViewById(R.id.payorder_list);
        // A single popup is created here and shared with the adapter; onClick later shows it and
        // passes it the checked orders.
        beginPayPopuWindow = new BeginPayPopuWindow(getActivity(), null);
        _payOrderAdapter = new PayOrderAdapter(getActivity(), beginPayPopuWindow);
        _payorder_list.setAdapter(_payOrderAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end analytics are reported under the name "OrderProcessFragment".
        MobclickAgent.onPageStart("OrderProcessFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderProcessFragment");
    }

    /**
     * Full load that replaces the list. It records the page, query and dates in the fields so that
     * refresh and load-more repeat the same query. page must be a decimal integer string, or
     * parseInt throws NumberFormatException before any request is sent. Dismissing before showing
     * keeps only one spinner up when calls overlap.
     */
    public void getAllCheekoutOrderList(String comPanyId, String begintime, String finishTime, String page, String query) {
    	 if(mDialog.isShowing()){
         	mDialog.dismiss();
         }
 		mDialog.show();
        _pages = Integer.parseInt(page);
        _keyWords = query;
        _beginTime = begintime;
        _endTime = finishTime;
        RequestParams params = new RequestParams();
        // The empty RequestParams is replaced by MakeJson's result; "Checkout" selects the order
        // state to list.
        params = MakeJson.getOrderList(getActivity(), comPanyId, begintime, finishTime, "Checkout", page, query);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/?", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	mDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	// Dismissed before any parsing, so the spinner goes away even for an empty body or
            	// invalid JSON.
            	mDialog.dismiss();
                String result = responseInfo.result;
                if (result == null || result.equals("")) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // A "state" of "1" marks success. Any other value shows the server's "mes"
                    // text as a toast.
                    if (json.optString("state").equals("1")) {
                        _orderList = Order.getOrderList(result);
                        if (!_orderList.isEmpty()) {
                            // The empty view is visible only after an earlier empty or failed
                            // load, so the list views are brought back only in that case.
                            if (_rl_no_payOrder.getVisibility() == View.VISIBLE) {
                                _rl_no_payOrder.setVisibility(View.GONE);
                                _payorder_list.setVisibility(View.VISIBLE);
                                _mPullToRefreshView.setVisibility(View.VISIBLE);
                            }
                            // Ten is the page size. A full page enables pull-up and a short page
                            // disables it: 10 orders allow another page, 7 do not.
                            if (_orderList.size() >= 10) {
                                _mPullToRefreshView.setLoadMoreEnable(true);
                            } else {
                                _mPullToRefreshView.setLoadMoreEnable(false);
                            }
                            _payOrderAdapter.setData(_orderList);
                            _payOrderAdapter.notifyDataSetChanged();
                            // A non-empty result always closes the filter panel and shows the list
                            // container.
                            _rl_payOrder_filter.setVisibility(View.GONE);
                            _rl_payOrder_list.setVisibility(View.VISIBLE);
                        } else {
                            _mPullToRefreshView.setLoadMoreEnable(false);
                            // No orders: the empty view takes the list's place; an open filter
                            // panel stays for another range.
                            _rl_no_payOrder.setVisibility(View.VISIBLE);
                            _payorder_list.setVisibility(View.GONE);
                            _mPullToRefreshView.setVisibility(View.GONE);
                            _rl_payOrder_list.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.shortShow(json.optString("mes"));
                        // A failed state shows the empty view and hides the list, unless the empty
                        // view is already showing.
                        if (_rl_no_payOrder.getVisibility() == View.GONE) {
                            _rl_no_payOrder.setVisibility(View.VISIBLE);
                            _mPullToRefreshView.setVisibility(View.GONE);
                            _payorder_list.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and the screen keeps its previous state.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        _pages++;
        RequestParams params = new RequestParams();
        params = MakeJson.getOrderList(getActivity(), _comPanyId, _beginTime, _endTime, "Checkout", _pages + "", _keyWords);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/?", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                _pages--;
                _mPullToRefreshView.onFooterLoadFinish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The footer indicator is finished before any early return, so it never stays
                // spinning.
                _mPullToRefreshView.onFooterLoadFinish();
                String result = responseInfo.result;
                // An empty body returns with _pages still raised.
                if (result == null || result.equals("")) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optString("state").equals("1")) {
                        ArrayList<Order> list = Order.getOrderList(result);
                        if (list == null || list.isEmpty()) {
                            _mPullToRefreshView.setLoadMoreEnable(false);
                        } else {
                            // Appends to the same list the adapter already holds, so the following
                            // setData passes the same reference.
                            _orderList.addAll(list);
                            // A page with fewer than 10 orders is taken as the last one and turns
                            // pull-up off.
                            if (list.size() < 10) {
                                _mPullToRefreshView.setLoadMoreEnable(false);
                            } else {
                                _mPullToRefreshView.setLoadMoreEnable(true);
                            }
                            _payOrderAdapter.setData(_orderList);
                            _payOrderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        _pages--;
                        ToastUtils.shortShow(json.optString("mes"));
                    }

                } catch (JSONException e) {
                    _pages--;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        _pages = 1;
        _keyWords = "";
        RequestParams params = new RequestParams();
        params = MakeJson.getOrderList(getActivity(), _comPanyId, _beginTime, _endTime, "Checkout", _pages + "", "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/?", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                _mPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // As soon as any response arrives, the total label is reset to 0.00 and the
                // select-all box is unchecked, before the body is checked.
                _tv_payOrder_total.setText("合计:0.00元");
                _check_allOrder.setChecked(false);
                _mPullToRefreshView.onHeaderRefreshFinish();
                if (result == null || result.equals("")) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optString("state").equals("1")) {
                        // Replaces the list and hands the adapter the new reference. An empty
                        // result leaves the load-more setting and the empty view as they were.
                        _orderList = Order.getOrderList(result);
                        _payOrderAdapter.setData(_orderList);
                        _payOrderAdapter.notifyDataSetChanged();
                        if (_orderList != null && !_orderList.isEmpty()) {
                            if (_orderList.size() >= 10) {
                                _mPullToRefreshView.setLoadMoreEnable(true);
                            } else {
                                _mPullToRefreshView.setLoadMoreEnable(false);
                            }
                        }
                    } else {
                        // A failed state turns pull-up off and shows the empty view. Unlike the
                        // full load, no toast is shown here.
                        _mPullToRefreshView.setLoadMoreEnable(false);
                        if (_rl_no_payOrder.getVisibility() == View.GONE) {
                            _rl_no_payOrder.setVisibility(View.VISIBLE);
                            _mPullToRefreshView.setVisibility(View.GONE);
                            _payorder_list.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles three broadcast actions. Each action is tested separately, and none of them starts a
     * request.
     */
    public class OrderPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // "filterOrder1" puts the date filter panel in place of the list. It does so only when
            // orders are loaded and the list container is currently visible.
            if (intent.getAction().equals("filterOrder1")) {
                if (_orderList == null || _orderList.isEmpty()) {
                    return;
                }
                if (_rl_payOrder_filter.getVisibility() == View.GONE && _rl_payOrder_list.getVisibility() == View.VISIBLE) {
                    _rl_payOrder_filter.setVisibility(View.VISIBLE);
                    _rl_payOrder_list.setVisibility(View.GONE);

                }
            }

            // Stores the chosen company id. The list is not reloaded here; the next query picks up
            // the id.
            if (intent.getAction().equals(OrderManageActivity._COMPANY)) {
                _comPanyId = intent.getStringExtra("id");
            }

            // "cancelorder" closes the filter panel and clears the date range, so later refresh
            // and load-more requests run without dates.
            if (intent.getAction().equals("cancelorder")) {
                _rl_payOrder_filter.setVisibility(View.GONE);
                _rl_payOrder_list.setVisibility(View.VISIBLE);
                _beginTime = null;
                _endTime = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_begin_pay:
                // Cleared on every press so that pressing again does not add the same orders
                // twice.
                _payOrderList.clear();
                if (_comPanyId != null && !_comPanyId.equals("")) {
                    for (Order order : _orderList) {
                        if (order.getIsChecked()) {
                            _payOrderList.add(order);
                        }
                    }
                    // The popup is shown first and receives the checked orders right after; with
                    // no order checked it gets an empty list.
                    beginPayPopuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                    beginPayPopuWindow.setOrder(_payOrderList);
                } else {
                    ToastUtils.shortShow("请先选择加工厂！");
                }
                break;

            case R.id.rl_beginTime:
                // isBegin is set before the picker opens so that its listener writes to the begin
                // field.
                isBegin = true;
                _timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;

            case R.id.rl_finishTime:
                isBegin = false;
                _timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;

            case R.id.btn_statistics:
                // The dates are the texts written by ViewUtils.getTime in the picker listener.
                // Only emptiness is checked, not whether the begin date comes before the end date.
                String beginTime = _tv_begintime.getText().toString().trim();
                String endTime = _tv_finishtime.getText().toString().trim();
                if (beginTime == null || beginTime.equals("")) {
                    ToastUtils.shortShow("请输入起始时间");
                    return;
                }
                if (endTime == null || endTime.equals("")) {
                    ToastUtils.shortShow("请输入结束时间");
                    return;
                }
                // A statistics query always starts on page 1 with no keyword and uses the current
                // company id.
                getAllCheekoutOrderList(_comPanyId, beginTime, endTime, "1", "");
                break;
        }
    }

    /**
     * Shows the list reference last passed to setData, without copying it. productList is
     * overwritten for every row it draws.
     */
    public class PayOrderAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Order> orderList;
        private ArrayList<OrderProduct> productList;
        private BeginPayPopuWindow beginPayPopuWindow;

        public PayOrderAdapter(Context context, BeginPayPopuWindow beginPayPopuWindow) {
            this.context = context;
            this.beginPayPopuWindow = beginPayPopuWindow;
            this.productList = new ArrayList<OrderProduct>();
        }

        public void setData(ArrayList<Order> orderList) {
            this.orderList = orderList;
        }

        @Override
        public int getCount() {
            // Returns 0 before the first setData, so the ListView can be attached while no data
            // exists yet.
            return orderList == null ? 0 : orderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads straight from the list passed to setData.
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row total is the sum of the product subtotals, recomputed each time the row is
            // drawn.
            float subTotalPrice = 0;
            // orderId is captured for the return dialog, and order for the detail, reason and
            // checkbox listeners.
            final String orderId = orderList.get(position).getBillId();
            final Order order = orderList.get(position);
            ViewHolder holder;
            // New row views are inflated once, and their child views are cached in a ViewHolder
            // stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.checkoutorder_item_layout, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_pay);
                // Starts unchecked; the order's real checked state is applied further down.
                holder.checkBox.setChecked(false);
                holder.btn_pay = (Button) convertView.findViewById(R.id.btn_payOrder);
                holder.btn_back_payOrder = (Button) convertView.findViewById(R.id.btn_back_payOrder);
                holder.btn_return_payOrder = (Button) convertView.findViewById(R.id.btn_return_payOrder);
                holder.ll_category = (LinearLayout) convertView.findViewById(R.id.ll_category);
                holder.ll_categoryCount = (LinearLayout) convertView.findViewById(R.id.ll_categoryCount);
                holder.ll_categoryPrice = (LinearLayout) convertView.findViewById(R.id.ll_categoryPrice);
                holder.tv_patient_name = (TextView) convertView.findViewById(R.id.tv_patient_name);
                holder.tv_parFcName = (TextView) convertView.findViewById(R.id.tv_parFcName);
                holder.tv_model_totalPrice = (TextView) convertView.findViewById(R.id.tv_model_totalPrice);
                holder.iv_order_image = (ImageView) convertView.findViewById(R.id.iv_order_image);
                holder.rl_orderDetail = (RelativeLayout) convertView.findViewById(R.id.rl_order_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_parFcName.setText(orderList.get(position).getFullName());
            ImageLoader.getInstance().displayImage(orderList.get(position).getImg(), holder.iv_order_image,
                    DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
            holder.tv_patient_name.setText("患者姓名:" + orderList.get(position).getSuffererName());
            productList = orderList.get(position).getProductList();
			int size = productList.size();
			// rows is the number of product lines the layout provides, the smallest child count of
			// the three columns. Products beyond it still count toward the total: with 7 products
			// and 5 rows, all 7 subtotals are summed but only the first 5 are shown.
			int rows = Math.min(holder.ll_category.getChildCount(),
					Math.min(holder.ll_categoryCount.getChildCount(), holder.ll_categoryPrice.getChildCount()));
			for (int index = 0; index < size; index++) {
				// getSubTotal returns text. A non-numeric value makes parseFloat throw
				// NumberFormatException, and null throws NullPointerException. Subtotals "12.5"
				// and "3" add up to 15.5.
				subTotalPrice += Float.parseFloat(productList.get(index).getSubTotal());
				if (index >= rows) {
					continue;
				}
				((TextView) holder.ll_category.getChildAt(index)).setText(productList.get(index).getProductName());
				((TextView) holder.ll_categoryCount.getChildAt(index)).setText("X"+ productList.get(index).getAmount());
				((TextView) holder.ll_categoryPrice.getChildAt(index)).setText("¥" + productList.get(index).getPrice());
			}
            // clear the unused rows of the five-row product table
            for(int i=size;i<5;i++){
            	((TextView) holder.ll_category.getChildAt(i)).setText("");
				((TextView) holder.ll_categoryCount.getChildAt(i)).setText("");
				((TextView) holder.ll_categoryPrice.getChildAt(i)).setText("");
            }
            // The float is concatenated as is, so 15.5 shows as "合计:15.5元" rather than with two
            // decimals.
            holder.tv_model_totalPrice.setText("合计:" + subTotalPrice + "元");
            holder.rl_orderDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the order detail with the bill id, the app state and the return state
                    // of this row's order.
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderId", order.getBillId());
					intent.putExtra("state", order.getStateApp());
					intent.putExtra("return", order.getReturnState());
                    context.startActivity(intent);
                }
            });

            // Stores the computed total on the Order object. It is set only once the row has been
            // drawn.
            order.setSubTotal(subTotalPrice);
            // The pay button is always hidden in this list; payment runs only through the
            // begin-pay popup.
            holder.btn_pay.setVisibility(View.GONE);
            holder.btn_back_payOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReasonActivity.class);
                    // The Order is put into the intent as an extra, so it must be Serializable or
                    // Parcelable. This startActivity is the fragment's own method, not the
                    // context's.
                    intent.putExtra("order", order);
                    startActivity(intent);
                }
            });
            holder.btn_return_payOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the return dialog for the bill id captured when the row was drawn.
                    DialogUtils.returnFcDialog(context, orderId);
                }
            });
            // 勾选要结账的订单（结算时收集 getIsChecked() 的订单）
            holder.checkBox.setOnCheckedChangeListener(null);
            // The old listener is removed first. Otherwise, restoring this order's state on a
            // recycled row would fire the previous order's listener and overwrite that order's
            // flag.
            holder.checkBox.setChecked(order.getIsChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checked flag lives on the Order itself, which is what the begin-pay
                    // click in onClick reads.
                    order.setIsChecked(isChecked);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so that recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            TextView tv_parFcName, tv_model_totalPrice, tv_patient_name;
            LinearLayout ll_category, ll_categoryCount, ll_categoryPrice;
            ImageView iv_order_image;
            RelativeLayout rl_orderDetail;
            Button btn_pay, btn_back_payOrder, btn_return_payOrder;
            CheckBox checkBox;
        }
    }
}
