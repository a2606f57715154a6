/*
 * Shows the completed orders for a company in a pull-to-refresh list, fetched by POST with the
 * status "Complete". getFinishOrderList runs the first load and date-range queries, and stores the
 * page, keyword and range it used. onFooterLoad reuses those stored values to fetch the next page,
 * and onHeaderRefresh resets them to an unfiltered page 1. A response with fewer than 10 orders
 * turns load-more off. OrderFinishReceiver switches between the filter panel and the list, and
 * sets the company id that later requests send. initView must run before any request because the
 * requests use the dialog, the adapter and the views it sets up.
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
import com.sollelix.adapter.FinishOrderAdapter;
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
 * 已完成
 */
@SuppressLint("NewApi")
public class OrderFinishFragment extends Fragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener
{

    /**
     * Filter panel holding the date pickers; it and the list container below are shown one at a
     * time.
     */
    private LinearLayout _ll_finishOrder_filter;
    private RelativeLayout _ll_finishOrder_list;
    private Button _btn_statistics;
    private RelativeLayout _rl_beginTime;
    private RelativeLayout _rl_endTime;
    /**
     * Orders currently in the adapter. A page-1 response replaces the list, and load-more appends
     * to it.
     */
    private ArrayList<Order> _orderList;
    private FinishOrderAdapter _finishOrderAdapter;
    private PullToRefreshView _mPullToRefreshView;
    private RelativeLayout _rl_no_order;
    private ListView _finishorder_list;
    private TimePopupWindow _timePopuWindow;
    /**
     * Tells the shared time picker which field to fill; each row's click sets it just before
     * opening the picker.
     */
    private boolean isBegin;
    private TextView _tv_begintime;
    private TextView _tv_finishtime;
    /**
     * Date range of the last list request, reused by load-more; null means no range.
     */
    private String _beginTime;
    private String _endTime;
    /**
     * Sent with every request; stays null until the receiver gets a company broadcast.
     */
    private String _companyId = null;
    /**
     * Pages start at 1. A list request sets it to the page it asks for;
     * load-more raises it, and lowers it again when its request fails.
     */
    private int _pages = 1;
    private String _keyWords = "";// 当前搜索关键字，加载更多沿用
    /**
     * Progress dialog shown only by getFinishOrderList; refresh and load-more use the pull view's
     * own indicators.
     */
    private Dialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.finish_order, null);
        initView(view);
        // Initial load of page 1 with no date range and no keyword.
        getFinishOrderList(_companyId, null, null, String.valueOf(_pages), "");
        return view;
    }

    private void initView(View view)
    {
        mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
        mDialog.setContentView(R.layout.progressbarcir);// 自己写的提示框布局
        _orderList = new ArrayList<Order>();

        // One popup in year-month-day mode serves both the begin and end fields.
        _timePopuWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
        _tv_begintime = (TextView) view.findViewById(R.id.tv_begintime);
        _tv_finishtime = (TextView) view.findViewById(R.id.tv_finishtime);
        _btn_statistics = (Button) view.findViewById(R.id.btn_statistics);

        _rl_beginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
        _rl_endTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);

        _timePopuWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener()
        {

            @Override
            public void onTimeSelect(Date date)
            {
                // Writes the picked date, formatted by ViewUtils.getTime, into whichever field's
                // row was tapped last.
                if (isBegin)
                {
                    _tv_begintime.setText(ViewUtils.getTime(date));
                } else
                {
                    _tv_finishtime.setText(ViewUtils.getTime(date));
                }

            }
        });

        _rl_beginTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isBegin = true;
                // The picker opens on the current date.
                _timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
            }
        });

        _rl_endTime.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                isBegin = false;
                _timePopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
            }
        });

        _btn_statistics.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String beginTime = _tv_begintime.getText().toString().trim();
                String endTime = _tv_finishtime.getText().toString().trim();
                // Both dates must be filled in before a request is sent; a range query always
                // starts again at page 1 with an empty keyword.
                if (beginTime != null && !beginTime.equals(""))
                {
                    if (endTime != null && !endTime.equals(""))
                    {
                        getFinishOrderList(_companyId, beginTime, endTime, "1", "");
                    } else
                    {
                        ToastUtils.shortShow("请输入结束时间");
                    }
                } else
                {
                    ToastUtils.shortShow("请输入起始时间");
                }
            }
        });

        _finishOrderAdapter = new FinishOrderAdapter(getActivity());// 适配器
        _ll_finishOrder_filter = (LinearLayout) view.findViewById(R.id.finishOrder_filter);
        _ll_finishOrder_list = (RelativeLayout) view.findViewById(R.id.rl_finishorder_list);
        // Both gestures start enabled; each response then turns load-more on or off by its page
        // size.
        _mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
        _mPullToRefreshView.setOnHeaderRefreshListener(this);
        _mPullToRefreshView.setOnFooterLoadListener(this);
        _mPullToRefreshView.setPullRefreshEnable(true);
        _mPullToRefreshView.setLoadMoreEnable(true);
        _rl_no_order = (RelativeLayout) view.findViewById(R.id.rl_no_order);

        _finishorder_list = (ListView) view.findViewById(R.id.finishorder_list);
        _finishorder_list.setAdapter(_finishOrderAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Page start and end are reported to analytics under the same page name, so the two calls
        // form one visit.
        MobclickAgent.onPageStart("OrderCheckoutFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("OrderCheckoutFragment");
    }

    /**
     * 从网络获取已完成的订单列表，商家id可以为null
     */
    public void getFinishOrderList(String companyId, String beginTime, String endTime, String pages, String keyword)
    {
        // The shared dialog is closed and shown again for the new request; the first response to
        // arrive closes it.
        if (mDialog.isShowing())
        {
            mDialog.dismiss();
        }
        mDialog.show();
        // Stores the query so load-more continues it. For example, after a range query, _pages is
        // 1 and the next pull-up asks for page 2 with the same range. A non-numeric pages string
        // throws here, before any request is sent.
        _pages = Integer.parseInt(pages);
        _keyWords = keyword;
        _beginTime = beginTime;
        _endTime = endTime;

        // 设置网络请求参数
        RequestParams params = new RequestParams();
        // MakeJson builds the POST parameters, with the status fixed to "Complete".
        params = MakeJson.getOrderList(getActivity(), companyId, beginTime, endTime, "Complete", pages, keyword);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/?", params, new RequestCallBack<String>()
        {

            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                // A network failure only closes the dialog; the list and all visibility stay as
                // they were.
                mDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info)
            {
                mDialog.dismiss();
                String response = info.result;
                // A null or empty body is ignored after the dialog closes.
                if (response != null && !response.equals(""))
                {
                    try
                    {
                        JSONObject mResponse = new JSONObject(response);
                        String state = mResponse.optString("state");
                        // The state "1" marks success; any other state shows the server's "mes"
                        // text and the no-order view.
                        if (state.equals("1"))
                        {
                            // A new query replaces the whole list instead of appending to it.
                            _orderList = Order.getOrderList(response);
                            if (_orderList != null && !_orderList.isEmpty())
                            {
                                // Brings the list back if an earlier empty result had swapped in
                                // the no-order view.
                                if(_rl_no_order.getVisibility() == View.VISIBLE){
                                    _rl_no_order.setVisibility(View.GONE);
                                    _finishorder_list.setVisibility(View.VISIBLE);
                                    _mPullToRefreshView.setVisibility(View.VISIBLE);
                                }
                                // Ten orders count as a full page. For example, 10 results keep
                                // load-more on, while 7 results mean this is the last page.
                                if (_orderList.size() >= 10)
                                {
                                    _mPullToRefreshView.setLoadMoreEnable(true);
                                } else{
                                    _mPullToRefreshView.setLoadMoreEnable(false);
                                }
                                _finishOrderAdapter.setData(_orderList);
                                _finishOrderAdapter.notifyDataSetChanged();
                                // A result hides the filter panel and shows the list, which undoes
                                // the receiver's switch.
                                _ll_finishOrder_filter.setVisibility(View.GONE);
                                _ll_finishOrder_list.setVisibility(View.VISIBLE);
                            }else{
                                // An empty result turns off load-more, and the no-order view
                                // takes the place of the list; an open filter panel stays.
                                _mPullToRefreshView.setLoadMoreEnable(false);
                                _rl_no_order.setVisibility(View.VISIBLE);
                                _finishorder_list.setVisibility(View.GONE);
                                _mPullToRefreshView.setVisibility(View.GONE);
                                _ll_finishOrder_list.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ToastUtils.shortShow(mResponse.optString("mes"));
                            _rl_no_order.setVisibility(View.VISIBLE);
                            _finishorder_list.setVisibility(View.GONE);
                            _mPullToRefreshView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e)
                    {
                        // Malformed JSON is only logged; the list and views keep their previous
                        // state.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Handles three broadcast actions: "filterOrder1" opens the filter panel, the company action
     * sets the company id, and "cancelorder" shows the list again.
     */
    public class OrderFinishReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("filterOrder1"))
            {
                // The filter panel cannot be opened while no orders are loaded.
                if (_orderList == null || _orderList.isEmpty())
                {
                    return;
                }
                // Switches only from the list to the filter; a repeated "filterOrder1" does not
                // switch back, but "cancelorder" does.
                if (_ll_finishOrder_filter.getVisibility() == View.GONE
                        && _ll_finishOrder_list.getVisibility() == View.VISIBLE)
                {
                    _ll_finishOrder_filter.setVisibility(View.VISIBLE);
                    _ll_finishOrder_list.setVisibility(View.GONE);
                }
            }

            if (intent.getAction().equals(OrderManageActivity._COMPANY))
            {
                // Stored for the next request; receiving it does not reload the list by itself.
                _companyId = intent.getStringExtra("id");
            }

            if (intent.getAction().equals("cancelorder"))
            {
                _ll_finishOrder_filter.setVisibility(View.GONE);
                _ll_finishOrder_list.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onFooterLoad(final PullToRefreshView view)
    {
        // Raised before the request; the failure paths below lower it again, so a retry asks for
        // the same page. For example, with page 2 shown, a pull-up asks for page 3, and if it
        // fails _pages returns to 2.
        _pages++;
        RequestParams params = MakeJson.getOrderList(getActivity(), _companyId, _beginTime, _endTime, "Complete", String.valueOf(_pages), _keyWords);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/?", params, new RequestCallBack<String>()
        {

            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                _pages--;
                // The footer indicator is stopped on both failure and success.
                _mPullToRefreshView.onFooterLoadFinish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info)
            {
                _mPullToRefreshView.onFooterLoadFinish();
                String response = info.result;
                if( response != null && !response.equals("")){
                    try
                    {
                        JSONObject mResponse = new JSONObject(response);
                        String state = mResponse.optString("state");
                        if(state.equals("1")){
                            ArrayList<Order> mList = Order.getOrderList(response);
                            if(mList != null && !mList.isEmpty()){
                                // New orders are added after the shown ones. For example, 10
                                // orders plus a page of 4 gives 14, and load-more turns off
                                // because 4 is less than 10.
                                _orderList.addAll(mList);
                                if(mList.size()<10){
                                    _mPullToRefreshView.setLoadMoreEnable(false);
                                }else{
                                    _mPullToRefreshView.setLoadMoreEnable(true);
                                }
                                _finishOrderAdapter.setData(_orderList);
                                _finishOrderAdapter.notifyDataSetChanged();
                            }else{
                                // An empty page turns load-more off, and _pages keeps the page
                                // number it asked for.
                                _mPullToRefreshView.setLoadMoreEnable(false);
                            }
                        }else{
                            // A refusal from the server rolls the page back and shows its "mes"
                            // text.
                            _pages--;
                            ToastUtils.shortShow(mResponse.optString("mes"));
                        }
                        
                    } catch (JSONException e)
                    {
                        // A response that cannot be parsed also rolls the page back.
                        _pages--;
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view)
    {
        // Refresh resets the stored query to an unfiltered page 1, so a later load-more follows
        // the unfiltered list; the company id is kept.
        _pages = 1;
        _keyWords = "";
        _beginTime = null;
        _endTime = null;
        RequestParams params = new RequestParams();
        params = MakeJson.getOrderList(getActivity(),_companyId, null, null, 
                "Complete", String.valueOf(_pages), "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/?", params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                _mPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info)
            {
                String response = info.result;
                // The header indicator is stopped before the body is checked, so it stops even
                // when the body is empty.
                _mPullToRefreshView.onHeaderRefreshFinish();
                if (response != null && !response.equals(""))
                {

                    try
                    {
                        JSONObject mResponse = new JSONObject(response);
                        String state = mResponse.optString("state");
                        if (state.equals("1"))
                        {
                            // The adapter gets the new list whether or not it is empty; only a
                            // non-empty list sets load-more by its size.
                            _orderList = Order.getOrderList(response);
                            _finishOrderAdapter.setData(_orderList);
                            _finishOrderAdapter.notifyDataSetChanged();
                            if (_orderList != null && !_orderList.isEmpty())
                            {
                                if (_orderList.size() >= 10)
                                {
                                    _mPullToRefreshView.setLoadMoreEnable(true);
                                } else{
                                    _mPullToRefreshView.setLoadMoreEnable(false);
                                }
                            } 
                        }else{
                            // Any state other than "1" swaps the list for the no-order view and
                            // turns load-more off, without a toast.
                            _rl_no_order.setVisibility(View.VISIBLE);
                            _finishorder_list.setVisibility(View.GONE);
                            _mPullToRefreshView.setLoadMoreEnable(false);
                            _mPullToRefreshView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
