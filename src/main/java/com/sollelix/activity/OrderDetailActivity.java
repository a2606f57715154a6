/*
 * Shows the details of one order. initView reads the order state and the return flag from the
 * launching intent and uses them to set the status label and which buttons are visible. Every
 * onResume posts a detail request, and its reply fills the address, contact, factory, patient,
 * order number, date, image and per-product rows. The parsed Order is kept in _order, and the
 * cancel, progress and contact-factory actions use it. A static reference to the live instance is
 * kept for outside callers and cleared when that instance is destroyed.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView _tv_ordertime, _tv_order_status, _tv_location, _tv_receiverName,
            _tv_receiverPhone, _tv_address_detail, _order_fc_name, _tv_patient_name, _tv_orderNum;
    private Button _btn_cancel_order, _btn_contactFc, _btn_contact_custom, _btn_lookStatus;
    private ImageView _iv_detailordr_image;
    /**
     * These are raw intent extras: _orderState picks the status label and buttons in initView, and
     * _returnState picks the request type in onResume.
     */
    private String _orderState, _returnState;
    /**
     * Set from the intent each time getOrderInfo runs, and forwarded to OrderCancelActivity when
     * the cancel button is tapped.
     */
    private String _orderId;
    /**
     * Stays null until a detail reply with state "1" parses into an Order. While it is null, the
     * contact-factory button does nothing and the progress screen receives null.
     */
    private Order _order;
    private RelativeLayout _rl_imageback;
    private ArrayList<OrderProduct> _productList;
    /**
     * These layouts form parallel rows: child i of each holds the name, count or price of product
     * i. Each layout therefore needs at least as many TextView children as the order has products.
     */
    private LinearLayout _ll_category, _ll_categoryCount, _ll_categoryPrice;
    private TextView _tv_model_num;
    /**
     * Circular progress dialog, shown for the length of each detail request.
     */
    private Dialog mDialog;
    private static OrderDetailActivity instance;

    /**
     * Returns the most recently created detail screen, or null once that screen has been
     * destroyed.
     */
    public static OrderDetailActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the layout is built, so instance() points at this screen while its first
        // load runs.
        instance = this;
        setContentView(R.layout.order_detail);
        initView();

    }

    private void initView() {
        //progressBar
        mDialog = new Dialog(this, R.style.Theme_billing_dialog);
        mDialog.setContentView(R.layout.progressbarcir);

        _tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
        _tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        _btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
        _tv_location = (TextView) findViewById(R.id.tv_location);
        _tv_receiverName = (TextView) findViewById(R.id.tv_receiverName);
        _tv_receiverPhone = (TextView) findViewById(R.id.tv_receiverPhone);
        _tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
        _order_fc_name = (TextView) findViewById(R.id.order_fc_name);
        _tv_patient_name = (TextView) findViewById(R.id.tv_patient_name);
        _tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
        _iv_detailordr_image = (ImageView) findViewById(R.id.iv_detailordr_image);
        _tv_model_num = (TextView) findViewById(R.id.tv_model_num);
        _btn_contactFc = (Button) findViewById(R.id.btn_contactFc);
        _btn_contact_custom = (Button) findViewById(R.id.btn_contact_custom);
        _rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
        _btn_lookStatus = (Button) findViewById(R.id.btn_lookStatus);
        _btn_contactFc.setOnClickListener(this);
        _btn_contact_custom.setOnClickListener(this);
        _btn_cancel_order.setOnClickListener(this);
        _btn_lookStatus.setOnClickListener(this);
        _rl_imageback.setOnClickListener(this);

        _ll_category = (LinearLayout) findViewById(R.id.ll_category);
        _ll_categoryCount = (LinearLayout) findViewById(R.id.ll_categoryCount);
        _ll_categoryPrice = (LinearLayout) findViewById(R.id.ll_categoryPrice);

        _orderState = getIntent().getStringExtra("state");
        _returnState = getIntent().getStringExtra("return");

        //判断状态，修改订单页面
        if (!_orderState.equals("0")) {
            // Only state "0" keeps the cancel button as the layout defines it; every other state
            // hides it.
            _btn_cancel_order.setVisibility(View.GONE);
            if (_orderState.equals("1")) {
                _tv_order_status.setText("进行中");
            } else if (_orderState.equals("2")) {
                _tv_order_status.setText("待结账");
                // Only state "2" reveals the progress button, which opens OrderStatusActivity with
                // the loaded order.
                _btn_lookStatus.setVisibility(View.VISIBLE);
            } else if (_orderState.equals("3")) {
                _tv_order_status.setText("已完成");
            } else if (_orderState.equals("4")) {
                _tv_order_status.setText("未确认退货");
            } else {
                // Any state outside "0" to "4", for example "5", falls through to this label.
                _tv_order_status.setText("确认退货");
            }
        } else {
            _tv_order_status.setText("未确认生产");
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen reloads the order. A null flag,
        // or any flag other than "1", requests "NormalOrder".
        if (_returnState != null && _returnState.equals("1")) {
            getOrderInfo("ReturnOrder");
        } else {
            getOrderInfo("NormalOrder");
        }
    }

    //获取网络订单
    public void getOrderInfo(String type) {
        //取消上层进度条样式
        if (mDialog.isShowing())
            mDialog.dismiss();
        // Any dialog still showing from an earlier request is dismissed first, then the dialog is
        // shown again for this one.
        mDialog.show();

        // Read here rather than in initView, so _orderId is set only once a load has started.
        // onResume always runs this before the user can tap cancel.
        _orderId = getIntent().getStringExtra("orderId");
        RequestParams params = MakeJson.getOrderDetail(OrderDetailActivity.this, type, _orderId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/?", params,
                new RequestCallBack<String>() {
                    // A failed request only hides the dialog, and the fields keep whatever the
                    // previous load put there.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        //取消上层进度条样式
                       mDialog.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        //取消上层进度条样式
                        mDialog.dismiss();


                        String result = arg0.result;
                        // A null or empty body is ignored silently, and a body that is not JSON
                        // ends in the catch below.
                        if (result != null && !result.equals("")) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                // State "1" means success; any other value shows the server's
                                // "mes" text as a short toast.
                                if (jsonObject.optString("state").equals("1")) {
                                    // The whole body is parsed again into an Order. A null result
                                    // leaves the screen untouched, but the dialog has already been
                                    // dismissed.
                                    _order = Order.getOrderListDetail(result);

                                    if (_order != null) {
                                        ImageLoader.getInstance().displayImage(_order.getImg(),
                                                _iv_detailordr_image);

                                        //地址
                                        _tv_address_detail.setText(_order.getAddress());
                                        //联系人
                                        _tv_receiverName.setText(_order.getLinkmanName());
                                        //联系方式
                                        _tv_receiverPhone.setText(_order.getMobilePhone());
                                        //接单工厂
                                        _order_fc_name.setText(_order.getFullName());
                                        //病人姓名
                                        _tv_patient_name.setText(_order.getSuffererName());
                                        //订单编号
                                        _tv_orderNum.setText(_order.getGlideNo());
                                        // Keeps the first ten characters of the creation time,
                                        // which for a timestamp that starts with a yyyy-MM-dd date
                                        // is the date alone.
                                        _tv_ordertime.setText(_order.getCreatedTime().substring(0, 10));
                                        //假体类型
                                        ImageLoader.getInstance().displayImage(_order.getImg(),
                                                _iv_detailordr_image, DisplayImageOptionsUtils
                                                        .getImageOptions(R.drawable.iv_model));
                                        // The same product list that OrderStatusActivity later
                                        // receives inside _order.
                                        _productList = _order.getProductList();

                                        //每次加载重新计算合计
                                        _subTotal = 0;
                                        // With no products, the rows keep their layout text and
                                        // the total shows "合计:0.0".
                                        if (_productList != null && !_productList.isEmpty()) {

                                            int length = _productList.size();
                                            for (int i = 0; i < length; i++) {
                                                // Each product's subtotal string is parsed as a
                                                // float and added to the sum. For example, subtotals
                                                // "12.5" and "30" give 42.5, which is shown below as
                                                // "合计:42.5".
                                                _subTotal = _subTotal
                                                        + Float.parseFloat(_productList.get(i)
                                                                .getSubTotal());
                                                ((TextView) _ll_category.getChildAt(i))
                                                        .setText(_productList.get(i)
                                                                .getProductName());
                                                ((TextView) _ll_categoryPrice.getChildAt(i))
                                                        .setText(_productList.get(i).getPrice());
                                                ((TextView) _ll_categoryCount.getChildAt(i))
                                                        .setText("X"
                                                                + _productList.get(i).getAmount());
                                            }

                                        }

                                        // The total is written even when the loop did not run, so
                                        // a reload always replaces the previous figure.
                                        _tv_model_num.setText("合计:" + _subTotal);

                                    }
                                } else {
                                    ToastUtils.shortShow(jsonObject.optString("mes"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * Running sum for the current load. It is a field because the anonymous callback cannot
     * reassign a captured local variable; it is reset to 0 before each sum.
     */
    private float _subTotal = 0;


    @Override
    public void onClick(View v) {
        // Dispatches by view id for the back area and the four buttons registered in initView;
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.rl_imageback:
                finish();
                break;
            case R.id.btn_cancel_order:
                //取消订单
                Intent _intent = new Intent(OrderDetailActivity.this, OrderCancelActivity.class);
                _intent.putExtra("orderId", _orderId);
                this.startActivity(_intent);
                // Finishes after opening the cancel screen, so pressing back from there skips this
                // detail screen.
                finish();
                break;
            case R.id.btn_lookStatus:
                //查看订单进度
                Intent intent = new Intent(OrderDetailActivity.this, OrderStatusActivity.class);
                // Passes _order as an extra that OrderStatusActivity reads with
                // getSerializableExtra. If no load has finished, the extra is null and that screen
                // leaves its header empty.
                intent.putExtra("order", _order);
                this.startActivity(intent);
                break;
            case R.id.btn_contactFc:
                //联系接单工厂
                if (_order != null) {
                    // Uses the service phone from the loaded order; until a load succeeds, the tap
                    // does nothing.
                    DialogUtils.contactsFcDialog(OrderDetailActivity.this, _order.getServicePhone());
                }
                break;
            case R.id.btn_contact_custom:
                //联系客服中心
                DialogUtils.contactsFcDialog(OrderDetailActivity.this, "4000000000");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here. A newer instance created before this one
        // is destroyed therefore keeps its reference.
        if (instance == this) instance = null;
        super.onDestroy();
    }

}
