/*
 * Shows the signed-in user's orders that are waiting for payment in a pull-to-refresh list, lets
 * the user tick orders and pay for them together or one at a time, and reloads after a pay or
 * cancel screen reports success. getOrderList loads page 1 and replaces the list. onHeaderRefresh
 * reloads page 1, and onFooterLoad appends the next page. All three share mOrderList, mCurrentPage
 * and the company and time filters. PaymentOrderAdapter draws each order and writes tick changes
 * back into the same Order objects, which the select-all box and the pay button then read.
 * AllOrderReceiver changes the filter fields from broadcasts.
 */
package com.sollelix.fragment;

import android.app.Activity;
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
import com.sollelix.activity.BeginPayActivity;
import com.sollelix.activity.OrderCancelActivity;
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.activity.OrderManageActivity;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages are 1-based. A response with 10 or more orders keeps load-more on, and a shorter one turns
 * it off.
 */
public class PaymentOrderFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {

	/**
	 * Label reported to MobclickAgent. onResume starts it and onPause ends it, so the two calls
	 * always use the same name.
	 */
	private static final String TAG = "AllOrderPage";
	/**
	 * Passed in the same argument position to every MakeJson.getUserOrderList call, so page 1,
	 * refresh and load-more all ask for the same kind of order.
	 */
	public static final String stateApp = "payment";

	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private PaymentOrderAdapter mPaymentAdapter;
	private ArrayList<Order> mOrderList;

	private RelativeLayout mBeginPayOrder, mRlOrderDetail;
	private CheckBox mAllCheckbox;
	private TextView mTotalPrice,mTvBeginTime, mTvFinishTime;
	private LinearLayout mFilterLayout;
	private RelativeLayout mRlBeginTime, mRlFinishTime;// 起始时间、结束时间
	private Button _btn_statistics;
	private TimePopupWindow mTimepopuWindow; // 显示时间
	/**
	 * Set by the click on rl_beginTime or rl_finishTime just before the shared popup opens, and
	 * read when a date is picked to decide which TextView gets the date.
	 */
	private boolean isBegin; // 区别为起始时间或结束时间

	private RelativeLayout mRlnoOrder;// 没有订单时提示
	private Dialog mDialog;

	/**
	 * Null until btn_statistics accepts both dates, and set back to null by the cancelorder
	 * broadcast. Picking a date in the popup only changes the TextViews.
	 */
	private String mBeginTime, mEndTime;
	/**
	 * Starts null and is only assigned from the company broadcast, so the first request goes out
	 * with a null company ID.
	 */
	private String mCompanyId;// 公司ID

	/**
	 * Request codes for startActivityForResult, so onActivityResult can tell a returning cancel
	 * screen from a returning pay screen.
	 */
	private static final int FLAG_CANCEL = 0x01;
	private static final int FLAG_PAY = 0x02;

	/**
	 * Page most recently asked for. Load-more raises it before sending and lowers it again when
	 * the request fails, so a retry asks for the same page.
	 */
	private int mCurrentPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payment_order, null);
		initView(view);
		mCurrentPage = 1;

		// The first load always uses page 1 and null type and keywords.
		getOrderList(mCompanyId, mBeginTime, mEndTime, mCurrentPage + "", null, null);

		return view;
	}

	public void initView(View view) {

		// One progress dialog is reused for every getOrderList call. It is shown before the
		// request and dismissed in both callbacks.
		mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);

		// Starts empty so the select-all and commit handlers can iterate before any response
		// arrives. Later responses replace it or append to it.
		mOrderList = new ArrayList<Order>();
		mPaymentAdapter = new PaymentOrderAdapter(getActivity());

		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setLoadMoreEnable(true);

		mRlnoOrder = (RelativeLayout) view.findViewById(R.id.rl_no_order);

		mBeginPayOrder = (RelativeLayout) view.findViewById(R.id.rl_commit_order);
		_btn_statistics = (Button) view.findViewById(R.id.btn_statistics);
		mRlBeginTime = (RelativeLayout) view.findViewById(R.id.rl_beginTime);
		mRlFinishTime = (RelativeLayout) view.findViewById(R.id.rl_finishTime);

		_btn_statistics.setOnClickListener(this);

		mBeginPayOrder.setOnClickListener(this);
		mRlFinishTime.setOnClickListener(this);
		mRlBeginTime.setOnClickListener(this);

		mFilterLayout = (LinearLayout) view.findViewById(R.id.allOrder_filter);
		mRlOrderDetail = (RelativeLayout) view.findViewById(R.id.rl_allorder_list);
		
		mTvBeginTime = (TextView) view.findViewById(R.id.beginTime);// 开始时间
		mTvFinishTime = (TextView) view.findViewById(R.id.finishTime);// 结束时间
	
		mAllCheckbox =  (CheckBox) view.findViewById(R.id.all_checkBox);
		mTotalPrice = (TextView) view.findViewById(R.id.tv_payOrder_total);

		// 设置弹出窗口 时间 选择器
		mTimepopuWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);

		// Only writes the picked date as text. The query itself runs when btn_statistics is
		// pressed.
		mTimepopuWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				if (isBegin) {
					mTvBeginTime.setText(ViewUtils.getTime(date));
				} else {
					mTvFinishTime.setText(ViewUtils.getTime(date));
				}
			}
		});


		mListView = (ListView) view.findViewById(R.id.allorder_list);

		// Ticks every order whose price the factory has confirmed and totals their products.
		// Orders without a confirmed price stay unticked, so after select-all a row recount can
		// still find fewer ticked orders than there are rows.
		mAllCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox check = (CheckBox)v;
				mAllCheckbox.setChecked(check.isChecked());
				
				// With no orders or no company chosen, the box is forced back to unticked and a
				// hint is shown instead.
				if(mOrderList.size() < 1){
					mAllCheckbox.setChecked(false);
					ToastUtils.shortShow(R.string.tip_no_order);
				}
				else if(mCompanyId == null || mCompanyId.equals("")){
					ToastUtils.shortShow(R.string.tip_choose_factory);
					mAllCheckbox.setChecked(false);
				}else{

					double total_price = 0.0;
					if (check.isChecked()) {
						
						mAllCheckbox.setChecked(true);
						// Total is the sum of price times amount over each product. A product
						// whose price fails Utils.isValue is skipped. For example, price 2.5 and
						// amount 3 add 7.5.
						for (Order order : mOrderList) {
							if (order.getIsDefineTotal()) {
								order.setIsChecked(true);//全选
								ArrayList<OrderProduct> list_product = order.getProductList();
								for (OrderProduct product : list_product) {
									String num = product.getAmount();
									String price = product.getPrice();
									if(Utils.isValue(price))
										total_price +=  Double.parseDouble(price)* Integer.parseInt(num);
								}
							}
						}
					} else {// 如果全选以后 不是全选 取消全选
						mAllCheckbox.setChecked(false);
						for(Order o:mOrderList){
							o.setIsChecked(false);
						}
					}

					mPaymentAdapter.setData(mOrderList);
					mPaymentAdapter.notifyDataSetChanged();
					
					// Rounds half-up to two places and then prints the float. For example, 7.5
					// prints as ￥7.5, not ￥7.50, and 0.125 rounds to ￥0.13.
					BigDecimal b = new BigDecimal(total_price);
					mTotalPrice.setText("￥"+b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_commit_order:
			// Collects the bill IDs of ticked orders into a JSON array and sums their fact money,
			// not the product price totals shown in mTotalPrice.
			JSONArray array = new JSONArray();
			double total_price = 0.0;
			
			// Double.parseDouble needs each ticked order's fact money to be numeric text.
			for (Order order : mOrderList) {
				if (order.getIsChecked()) {
					String price = order.getFactMoney();
					total_price +=  Double.parseDouble(price);
					array.put(order.getBillId());
				}
			}
			
			// Nothing ticked gives only a hint. No screen opens.
			if(array.length() <= 0){
				ToastUtils.shortShow(R.string.tip_choose_order);
			}else{
				// A throwaway Order carries the bill ID array string in its billId field and the
				// float total to the pay screen. It is started without a request code, so
				// onActivityResult does not reload the list for this path.
				Order order = new Order();
				order.setBillId(array.toString());
				order.setSubTotal((float)total_price);
				Intent intent = new Intent(getActivity(), BeginPayActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
			break;

		case R.id.rl_beginTime:
			// 选择时间
			isBegin = true;
			mTimepopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			break;
		case R.id.rl_finishTime:
			// 选择时间
			isBegin = false;
			mTimepopuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			break;
		// Both dates must be non-empty. Only then do they become the active filter, and the list
		// reloads from page 1.
		case R.id.btn_statistics:// 按时间查询

			// 两个时间都填了才换成新的时间段，从第一页查
			String beginTime = mTvBeginTime.getText().toString().trim();
			String endTime = mTvFinishTime.getText().toString().trim();
			if (beginTime == null || beginTime.equals("")) {
				ToastUtils.shortShow("请输入起始时间");
			} else if (endTime == null || endTime.equals("")) {
				ToastUtils.shortShow("请输入结束时间");
			} else {
				mCurrentPage = 1;
				mBeginTime = beginTime;
				mEndTime = endTime;
				getOrderList(mCompanyId, mBeginTime, mEndTime, mCurrentPage + "", null, null);
			}
			break;
		}
	}


	/**
	 * 获取待付款订单
	 * 
	 * @param companyId
	 *            公司ID
	 * @param startTime
	 *            as formart yyyy-mm-dd
	 * @param endTime
	 * @param pages
	 * @param type
	 * @param keywords
	 */
	public void getOrderList(String companyId, String startTime, String endTime, String pages, String type,
			String keywords) {

		// Dismissing first means repeated calls never stack dialogs: there is always one visible
		// dialog per request.
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog.show();

		RequestParams params = MakeJson.getUserOrderList(getActivity(), companyId, startTime,
				endTime, stateApp, pages, type, keywords);
		HttpUtils httpUtils = new HttpUtils();
		// On failure the dialog closes and the current list stays as it was.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						mDialog.dismiss();
						String result = resInfo.result;

						if (result != null && !result.equals("")) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								// getString throws when state is missing. The catch below then
								// leaves the screen unchanged. The refresh and load-more callbacks
								// use optString instead, so a missing state counts there as a
								// non-1 state.
								String statecode = json.getString("state");
								if (statecode.equals("1")) {

									// Replaces the whole list, hides the filter panel and shows
									// the order area. The adapter is set again, so the list
									// rebinds from scratch.
									mOrderList = Order.getOrderList(result);
									mRlOrderDetail.setVisibility(View.VISIBLE);
									mFilterLayout.setVisibility(View.GONE);
									
									if (mOrderList != null && !mOrderList.isEmpty()) {
										mRlnoOrder.setVisibility(View.GONE);
										mPullToRefreshView.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.VISIBLE);
										// A full page of 10 suggests more may follow. For example,
										// 7 orders switch load-more off.
										if (mOrderList.size() >= 10) {
											mPullToRefreshView.setLoadMoreEnable(true);
										} else {
											mPullToRefreshView.setLoadMoreEnable(false);
										}
										mPaymentAdapter.setData(mOrderList);

										mListView.setAdapter(mPaymentAdapter);
									} else {
										mRlnoOrder.setVisibility(View.VISIBLE);
										mPullToRefreshView.setVisibility(View.GONE);
									}

								} else {
									// A non-1 state shows the no-order hint and hides the list.
									mRlnoOrder.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
									mListView.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								// A malformed response body is only logged, and the dialog has
								// already been dismissed.
								e.printStackTrace();
							}

						}

					}
				});
	}


	@Override
	public void onFooterLoad(PullToRefreshView view) {

		// Raised before the request. For example, going from page 2 asks for page 3, and a failure
		// puts the counter back to 2.
		mCurrentPage++;
		RequestParams params = MakeJson.getUserOrderList(getActivity(), mCompanyId, mBeginTime, mEndTime, stateApp,
				mCurrentPage + "", "", null);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The footer spinner must be finished on every outcome, or the view stays
						// in its loading state.
						mPullToRefreshView.onFooterLoadFinish();
						mCurrentPage--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						// Any successful reply clears the select-all box and the total text. Ticks
						// already stored on orders are kept.
						mAllCheckbox.setChecked(false);
						mTotalPrice.setText("");
						mPullToRefreshView.onFooterLoadFinish();
						String result = resInfo.result;
						if (result != null && !result.equals("")) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								String statecode = json.optString("state");

								if (statecode.equals("1")) {
									ArrayList<Order> tempOrder = Order.getOrderList(result);
									if (tempOrder != null && !tempOrder.isEmpty()) {
										// New orders are appended to the same list object the
										// adapter holds, so notifyDataSetChanged is enough to show
										// them.
										mOrderList.addAll(tempOrder);
										// A short page means this was the last one. An empty page
										// also switches load-more off, but leaves the page counter
										// raised.
										if (tempOrder.size() < 10) {
											mPullToRefreshView.setLoadMoreEnable(false);
										} else {
											mPullToRefreshView.setLoadMoreEnable(true);
										}
										mPaymentAdapter.setData(mOrderList);
										mPaymentAdapter.notifyDataSetChanged();
									} else {
										mPullToRefreshView.setLoadMoreEnable(false);
									}
								} else {
									// The server message is shown and the page counter is undone,
									// so the next pull asks again for the same page.
									String msg = json.optString("message");
									ToastUtils.shortShow(msg);
									mCurrentPage--;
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
		// Keeps the current company and time filter and starts again from page 1.
		mCurrentPage = 1;
		RequestParams params = MakeJson.getUserOrderList(getActivity(), mCompanyId, mBeginTime, mEndTime,
				stateApp, mCurrentPage + "", "", null);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						// Clears the select-all box but not mTotalPrice. A freshly parsed list
						// holds new Order objects, so earlier row ticks do not carry over.
						mAllCheckbox.setChecked(false);
						String result = resInfo.result;
						mPullToRefreshView.onHeaderRefreshFinish();
						if (result != null && !result.equals("")) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								String statecode = json.optString("state");
								if (statecode.equals("1")) {

									// The new list is handed to the adapter even when it is empty,
									// which then shows zero rows.
									mOrderList = Order.getOrderList(result);
									if (mOrderList != null && !mOrderList.isEmpty()) {
										if (mOrderList.size() >= 10) {
											mPullToRefreshView.setLoadMoreEnable(true);
										} else {
											mPullToRefreshView.setLoadMoreEnable(false);
										}
									}
									mPaymentAdapter.setData(mOrderList);
									mPaymentAdapter.notifyDataSetChanged();
								}  else {
									// The no-order hint is switched on only if it is currently
									// hidden, so repeated failures do not toggle visibility again.
									mPullToRefreshView.setLoadMoreEnable(false);
									if (mRlnoOrder.getVisibility() == View.GONE) {
										mRlnoOrder.setVisibility(View.VISIBLE);
										mPullToRefreshView.setVisibility(View.GONE);
										mListView.setVisibility(View.GONE);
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
	 * 
	 * 取消订单、支付以后 刷新订单
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads page 1 with the current filters only when the cancel or pay screen returns
		// RESULT_OK with a non-null Intent.
		if (data != null) {
			if (requestCode == FLAG_CANCEL) {
				if (resultCode == Activity.RESULT_OK) {
					mCurrentPage = 1;
					getOrderList(mCompanyId, mBeginTime, mEndTime, mCurrentPage + "", null, null);
				}
			}

			if (requestCode == FLAG_PAY) {
				if (resultCode == Activity.RESULT_OK) {
					mCurrentPage = 1;
					getOrderList(mCompanyId, mBeginTime, mEndTime, mCurrentPage + "", null, null);
				}
			}
		}

	}

	/**
	 * 
	 * 可付款订单适配器
	 *
	 */
	public class PaymentOrderAdapter extends BaseAdapter {
		/**
		 * Holds the Activity so rows can inflate layouts, read resources and start screens.
		 */
		private Activity context;
		private ArrayList<Order> orderList;
		/**
		 * Overwritten by each getView call with the current row's products.
		 */
		private ArrayList<OrderProduct> productList;

		public PaymentOrderAdapter(Activity activity) {
			this.context = activity;// Activity context
			productList = new ArrayList<OrderProduct>();
		}

		/**
		 * Stores the caller's list itself, so changes the fragment makes to mOrderList show up
		 * after notifyDataSetChanged without another setData.
		 */
		public void setData(ArrayList<Order> orderList) {

			this.orderList = orderList;
		}

		@Override
		public int getCount() {
			return orderList == null ? 0 : orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// order and isDefinePrice are final so the click listeners created below keep the
			// order of this binding. A recycled view gets new listeners on every bind.
			final Order order = orderList.get(index);
			final boolean isDefinePrice = order.getIsDefineTotal(); // 工厂确价

			// The holder is built once per inflated view and reused through the tag when the
			// ListView recycles the view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.checkoutorder_item_layout, null);

				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_pay);
				holder.checkBox.setChecked(false);

				holder.btn_pay = (Button) convertView.findViewById(R.id.btn_payOrder);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel_order);
				holder.ll_category = (LinearLayout) convertView.findViewById(R.id.ll_category);
				holder.ll_categoryCount = (LinearLayout) convertView
						.findViewById(R.id.ll_categoryCount);
				holder.tv_patient_name = (TextView) convertView.findViewById(R.id.tv_patient_name);
				holder.tv_parFcName = (TextView) convertView.findViewById(R.id.tv_parFcName);
				holder.order_status = (TextView) convertView.findViewById(R.id.tv_payOrder_status);
				holder.tv_model_totalPrice = (TextView) convertView
						.findViewById(R.id.tv_model_totalPrice);
				holder.iv_order_image = (ImageView) convertView.findViewById(R.id.iv_order_image);
				holder.rl_orderDetail = (RelativeLayout) convertView
						.findViewById(R.id.rl_order_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_parFcName.setText(orderList.get(index).getFullName());

			// iv_model is the image option passed for this row's picture.
			ImageLoader.getInstance().displayImage(orderList.get(index).getImg(),
					holder.iv_order_image,
					DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));

			holder.tv_patient_name.setText(orderList.get(index).getSuffererName());

			productList = orderList.get(index).getProductList();

			// Fills one TextView pair in ll_category and ll_categoryCount per product. The loop
			// below blanks the remaining pairs up to index 4, so a recycled row does not show the
			// product names of an earlier order.
			int length = productList.size();
			for (int i = 0; i < length; i++) {
				((TextView) holder.ll_category.getChildAt(i)).setText(productList.get(i)
						.getProductName());
				((TextView) holder.ll_categoryCount.getChildAt(i)).setText(productList.get(i)
						.getAmount());
			}

			/**
			 * 当当前订单的production 的值少于5 时 给这些textview 赋值为空
			 * 
			 */
			for (int i = length; i < 5; i++) {
				((TextView) holder.ll_category.getChildAt(i)).setText("");
				((TextView) holder.ll_categoryCount.getChildAt(i)).setText("");
			}

			// 显示总价

			float subtotal = Utils.parseFloat(order.getFactMoney());
			// Stores fact money on the order as its subtotal. The row shows it only once the
			// factory has confirmed the price. Otherwise it shows ¥0.0.
			order.setSubTotal(subtotal);
			if (isDefinePrice) { // 如果工厂确认了价格 即 付款单。
				holder.tv_model_totalPrice.setText("¥" + subtotal);
			} else {
				holder.tv_model_totalPrice.setText("¥" + "0.0");
			}

			holder.rl_orderDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				}
			});

			order.setSubTotal(subtotal);
			if (!isDefinePrice) {// 工厂未确价
				holder.btn_pay.setText(R.string.contact_factory);
				holder.order_status.setText(R.string.confirm_price);
				order.setState(context.getResources().getString(
						R.string.confirm_price));
			} else {
				holder.btn_pay.setText(R.string.pay);
				// A confirmed order gets a status text and state only when getOrderState is
				// non-null. Otherwise the status TextView keeps whatever text it had before.
				if(order.getOrderState() != null){
					holder.order_status.setText(R.string.checkout_order);
					order.setState(context.getResources().getString(
							R.string.checkout_order));
				}
			}

			// Without a confirmed price the button opens the contact dialog with the order's
			// service phone. With one, it pays for this single order.
			holder.btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isDefinePrice) {
						DialogUtils.contactsFcDialog(context, order
								.getServicePhone());
					} else {
						// Even a single bill is wrapped in a JSON array string, matching what the
						// multi-order commit sends. The screen is started from the fragment, so
						// its result comes back to onActivityResult as FLAG_PAY.
						Intent intent = new Intent(context,
								BeginPayActivity.class);
						JSONArray array = new JSONArray();
						array.put(order.getBillId());
						order.setBillIdArray(array.toString());
						intent.putExtra("order", order);
						PaymentOrderFragment.this.startActivityForResult(intent, FLAG_PAY);
					}
				}
			});

			// Sends only the bill ID. The fragment reloads when the screen returns with
			// FLAG_CANCEL and RESULT_OK.
			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OrderCancelActivity.class);
					intent.putExtra("orderId", order.getBillId());
					PaymentOrderFragment.this.startActivityForResult(intent, FLAG_CANCEL);
				}
			});

			// The tick shown comes from the Order, not the recycled view, so scrolling keeps each
			// order's tick.
			holder.checkBox.setChecked(order.getIsChecked());

			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A click on an order without a confirmed price is undone with a toast.
					// Otherwise the tick is stored on the order and the select-all box and total
					// are recomputed.
					CheckBox check = (CheckBox) v;
					if (!isDefinePrice) {
						ToastUtils.longShow(R.string.order_no_price);
						check.setChecked(false);
					} else {
						// mOrderList and orderList are the same object once setData has run, so
						// this writes to the row's own Order.
						mOrderList.get(index).setIsChecked(check.isChecked());
						int check_num = 0;
						for (Order order : orderList) {
							if (order.getIsChecked()) {
								check_num ++;
							}
						}
						
						// The select-all box is ticked only when every row is ticked. For example,
						// 3 of 4 ticked rows leave it unticked.
						if (orderList.size() > 0) {
							if (check_num == orderList.size()) {
								mAllCheckbox.setChecked(true);
							} else {
								mAllCheckbox.setChecked(false);
							}
						} else {
							mAllCheckbox.setChecked(false);
						}

						// Same price times amount sum as select-all, but over the ticked orders
						// only.
						double total_price = 0.0;
						for (Order order : orderList) {
							if (order.getIsChecked()) {

								ArrayList<OrderProduct> list_product = order.getProductList();
								for (OrderProduct product : list_product) {
									String num = product.getAmount();
									String price = product.getPrice();
									if(Utils.isValue(price))
										total_price +=  Double.parseDouble(price) * Integer.parseInt(num);
								}
							}
						}

						// Same half-up two-place rounding and float display as in the select-all
						// handler.
						BigDecimal b = new BigDecimal(total_price);
						mTotalPrice.setText("￥"+b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a new row view is inflated.
		 */
		class ViewHolder {
			TextView tv_patient_name;
			TextView tv_parFcName;
			TextView tv_model_totalPrice;// 总价
			TextView order_status;
			
			CheckBox checkBox;

			Button btn_pay; // 支付
			Button btn_cancel;// 取消订单
			ImageView iv_order_image;
			RelativeLayout rl_orderDetail; // 订单详情
			LinearLayout ll_category;
			LinearLayout ll_categoryCount;
		}
	}



	/**
	 * 
	 * @description BroadcastReceiver to receive order filters 来接收订单过滤的广播
	 * 
	 */
	public class AllOrderReceiver extends BroadcastReceiver {

		/**
		 * Each action is checked on its own, so one Intent is matched against all three.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// The filter panel opens only when orders are loaded, and it hides the order area
			// while open.
			if (intent.getAction().equals("filterOrder1")) {
				if (mOrderList == null || mOrderList.isEmpty()) {
					return;
				}
				mFilterLayout.setVisibility(View.VISIBLE);
				mRlOrderDetail.setVisibility(View.GONE);
			}

			// Closes the filter panel and clears the active dates, but does not reload. The next
			// request goes out without dates.
			if (intent.getAction().equals("cancelorder")) {
				mFilterLayout.setVisibility(View.GONE);
				mRlOrderDetail.setVisibility(View.VISIBLE);
				mBeginTime = null;
				mEndTime = null;
			}
			// Only stores the company ID. It takes effect on the next request.
			if (intent.getAction().equals(OrderManageActivity._COMPANY)) {
				mCompanyId = intent.getStringExtra("id");
			}

		}

	}

}
