/*
 * Shows the processing history of one order. The Order passed as the "order" extra fills the
 * header (image, patient name, order number, date) and supplies the bill id for a single progress
 * request sent from onCreate. A successful reply is parsed into status entries, filtered and
 * reversed into _statusList, and handed to the adapter, which initView has already bound to the
 * ListView.
 */
package com.sollelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.sollelix.adapter.OrderStatusAdapter;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.bean.OrderStatus;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.MakeJson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusActivity extends BaseActivity {

    private OrderStatusAdapter _orderStatusAdapter;
    private ArrayList<OrderStatus> _list;
    private ListView _list_order_status;
    private String _orderId;
    private TextView _tv_orderNum, _tv_orderTime;
    /**
     * Not read anywhere in this class.
     */
    private int _length;
    private ArrayList<OrderStatus> _statusList;
    private Order _order;
    private RelativeLayout _rl_imageback;
    private ImageView _iv_order_image;
    private TextView _tv_patient_name;
    private ArrayList<OrderProduct> _productList;
    private double _totalPrice = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_status);
        initView();
        getOrderProgress();
    }

    public void initView() {
        // May be null, for example when the detail screen opened this one before its own load
        // finished. In that case the header stays empty and _orderId stays null for the request.
        _order = (Order) getIntent().getSerializableExtra("order");
        _statusList = new ArrayList<OrderStatus>();
        _list_order_status = (ListView) findViewById(R.id.list_order_status);
        _tv_orderNum = (TextView) findViewById(R.id.orderNum);
        _tv_orderTime = (TextView) findViewById(R.id.orderTime);
        _orderStatusAdapter = new OrderStatusAdapter(this);
        _iv_order_image = (ImageView) findViewById(R.id.iv_orderImage);
        _tv_patient_name = (TextView) findViewById(R.id.tv_patientName);

        _list_order_status.setAdapter(_orderStatusAdapter);

        if (_order != null) {
            String time = _order.getCreatedTime();
            //图片
            ImageLoader.getInstance().displayImage(_order.getImg(), _iv_order_image,
                    DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
            //病人姓名
            _tv_patient_name.setText(_order.getSuffererName());
            //订单编号
            _tv_orderNum.setText(_order.getGlideNo());
            //订单时间
            if (time != null && !time.equals("")) {
                // Only the first ten characters of the creation time are shown; a null or empty
                // time leaves the view as laid out.
                _tv_orderTime.setText(time.substring(0, 10));
            }

        }
        _rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
        _rl_imageback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getOrderProgress() {
        if (_order != null) {
            _orderId = _order.getBillId();
        }
        // Sent after initView has bound the adapter and filled the header, so the callback only
        // needs to supply the list.
        RequestParams params = MakeJson.getOrderProcess(OrderStatusActivity.this, _orderId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/?", params,
                new RequestCallBack<String>() {
                    // A failed request leaves the list empty and shows no message.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {


                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        if (result != null && !result.equals("")) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // Entries are shown only for state "1"; any other state, or a body
                                // that is not JSON, leaves the list empty.
                                if (jsonObject.optString("state").equals("1")) {
                                    _list = OrderStatus.getOrderStatusList(result);
                                    //去掉"未知"订单（过滤，倒序）
                                    int length = _list.size();
                                    // Walks the parsed list from last to first and skips entries
                                    // whose time is "未知". For example, [A, B("未知"), C] becomes [C,
                                    // A].
                                    for (int i = length - 1; i >= 0; i--) {
                                        if (!_list.get(i).getOperatorTime().equals("未知")) {
                                            // _statusList starts empty in initView, and this
                                            // callback, which runs once per screen, is the only
                                            // code that fills it.
                                            _statusList.add(_list.get(i));
                                        }
                                    }
                                    _orderStatusAdapter.setData(_statusList);
                                    _orderStatusAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
    }
}
