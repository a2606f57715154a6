/*
 * Binds a list of orders to list rows and picks one of four row layouts for each order from its
 * app state string: in progress, awaiting settlement, settled, or any other state. setData
 * supplies the list, and getCount and getItemViewType read it. The first time a row of a given
 * type is needed, getView inflates its layout and fills a view holder; when the list hands back a
 * recycled view, getView fills that same holder again. Each row shows up to five products in three
 * parallel columns and sums their subtotal strings into a total. Taps open order detail, order
 * status or reason screens, or show dialogs.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.activity.OrderStatusActivity;
import com.sollelix.activity.ReasonActivity;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 全部订单Adapter
 */
public class AllOrderAdapter extends BaseAdapter {
	// 下订单后，不同类型的订单，有不同的操作
	private static final int ORDER_TYPE1 = 0;	// 进行中的订单
	/**
	 * The four type values run from 0 to 3 with no gaps. A ListView requires getItemViewType to
	 * return a value from 0 up to, but not including, getViewTypeCount.
	 */
	private static final int ORDER_TYPE2 = 1;	// 已完成，待结算的订单
	private static final int ORDER_TYPE3 = 2; 	// 已结算的订单   
	private static final int ORDER_TYPE4 = 3;	// 取消代工的订单
	
	/**
	 * Used both to inflate the row layouts and to start every activity the row listeners launch.
	 */
	private Context context;
	/**
	 * Stored by reference in setData, not copied. Changes made to the caller's list show up here
	 * once the list redraws.
	 */
	private ArrayList<Order> orderList; //全部订单数据
	/**
	 * Replaced at the start of every getView call with the products of the order being bound.
	 * Outside getView it holds the products of the last row bound, and the empty list created in
	 * the constructor is discarded on the first call.
	 */
	private ArrayList<OrderProduct> productList;

	public AllOrderAdapter(Context context) {
		this.context = context;
		productList = new ArrayList<OrderProduct>();
	}

	/**
	 * Only swaps the reference and does not refresh the list. A caller that wants the new orders
	 * shown has to trigger a redraw itself.
	 */
	public void setData(ArrayList<Order> orderList) {
		this.orderList = orderList;
	}

	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setData runs
		// without getItem or getView being reached.
		return orderList == null ? 0 : orderList.size();
	}

	public Object getItem(int position) {
		// Returns the Order itself; getView reads the same list directly instead of going through
		// this method.
		return orderList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is replaced or
		// reordered.
		return position;
	}

	/**
	 * 获取样式类型的数量
	 */
	public int getViewTypeCount() {
		// Must equal the number of ORDER_TYPE constants. The list keeps a separate pool of
		// recycled views for each type, so getView never receives a view inflated from another
		// layout.
		return 4;
	}

	/**
	 * 根据position获得样式的类型
	 */
	public int getItemViewType(int position) {
		// stateApp must be non-null, since every branch calls equals on it.
		Order order = orderList.get(position);
		// The mapping is: state "0" or "1" gives type 0, "2" gives type 1, "3" gives type 2, and
		// anything else gives type 3. For example, "4" and "5" both land in type 3, and getView
		// labels those two states in that layout.
		if (order.getStateApp().equals("0") || order.getStateApp().equals("1")) {
			return ORDER_TYPE1;
		} else if (order.getStateApp().equals("2")) {// 待结算
			return ORDER_TYPE2;
		} else {
			if (order.getStateApp().equals("3")) {// 已结算
				return ORDER_TYPE3;
			} else {// 取消的订单
				return ORDER_TYPE4;
			}
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reset on every call so the total covers only this row. It is a float, so the label
		// prints a decimal, for example 42.5 or 0.0.
		float subTotal = 0;
		// The type is computed before inflating because it selects both the layout and the holder
		// class. The recycled branch relies on it matching the type the view was created with.
		int type = getItemViewType(position);
		final Order order = orderList.get(position);
		ViewHolder holder ;
		final String state = order.getStateApp();
		// 产品列表
		productList = order.getProductList();
		// With zero products the fill loops are skipped and all five slots are cleared. The total
		// then reads "合计:0.0元".
		final int count = productList.size();
		// These finals are captured by the click listeners created below. Because the listeners
		// are created again on every bind, a tap always reports the row most recently bound to the
		// view.
		final String orderId = order.getBillId(); 
		final String isReturn = order.getReturnState();
		
		// A null convertView means no recycled row is available. Each case inflates its layout,
		// looks up its views once, stores them in a holder via setTag, and then binds the data.
		if (convertView == null) {
			switch (type) {
			case ORDER_TYPE1:
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.processorder_item_layout, null);
				// Each lookup result is kept in the holder so that later binds of a recycled view
				// skip findViewById.
				holder.btn_contact_factory = (Button) convertView.findViewById(R.id.btn_contact_factory);
				holder.btn_orderStatus = (Button) convertView.findViewById(R.id.btn_process_status);
				holder.iv_order_image = (ImageView) convertView.findViewById(R.id.iv_order_image);
				holder.order_fc_name = (TextView) convertView.findViewById(R.id.processorder_fc_name);
				holder.tv_patient_name = (TextView) convertView.findViewById(R.id.tv_patient_name);
				holder.ll_category = (LinearLayout) convertView.findViewById(R.id.ll_category);
				holder.ll_categoryCount = (LinearLayout) convertView.findViewById(R.id.ll_categoryCount);
				holder.ll_categoryPrice = (LinearLayout) convertView.findViewById(R.id.ll_categoryPrice);
				holder.tv_model_totalPrice = (TextView) convertView.findViewById(R.id.tv_model_totalPrice);
				holder.tv_processorder_model = (TextView) convertView.findViewById(R.id.tv_processorder_model);
				holder.rl_order_detail = (RelativeLayout) convertView.findViewById(R.id.rl_order_detail);
				convertView.setTag(holder);
				ImageLoader.getInstance().displayImage(orderList.get(position).getImg(),
				 holder.iv_order_image, DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
				// Child i of each of the three column layouts belongs to product i. A subTotal
				// string that is not a number makes parseFloat throw NumberFormatException and
				// aborts the bind. Example: subtotals "12.5" and "30" sum to 42.5, and the label
				// reads "合计:42.5元".
				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
					((TextView) holder.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder.ll_categoryPrice.getChildAt(i)).setText("¥"+ productList.get(i).getPrice());
				}

				// Clears slots count to 4, so for three products slots 3 and 4 are emptied. Each
				// column layout must hold at least five TextView children, and count must not
				// exceed that number, because getChildAt returns null past the last child.
				for (int i = count; i < 5; i++) {
					((TextView) holder.ll_category.getChildAt(i)).setText("");
					((TextView) holder.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder.ll_categoryPrice.getChildAt(i)).setText("");
				}
			
				// returnState must be non-null. Any value other than "0" shows "返工" whatever the
				// state. With returnState "0", state "0" shows "未确认生产", and any other state in
				// this type, such as "1", shows "进行中".
				if (isReturn.equals("0")) {
					if (state.equals("0")) {
						
						holder.tv_processorder_model.setText("未确认生产");
					} else {
						holder.tv_processorder_model.setText("进行中");
					}
					
				} else {
					holder.tv_processorder_model.setText("返工");
				}
				
				holder.tv_model_totalPrice.setText("合计:" + subTotal + "元");
				holder.order_fc_name.setText(orderList.get(position).getFullName());
				holder.tv_patient_name.setText("患者姓名:"
						+ orderList.get(position).getSuffererName());
				
				// Opens the detail screen with three extras: orderId, state, and the return flag
				// under the key "return".
				holder.rl_order_detail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,	OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("state", state);
						intent.putExtra("return", isReturn);
						context.startActivity(intent);
					}
				});

				/** 联系厂家 */
				holder.btn_contact_factory.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads orderList at click time rather than using the captured order, so
						// the phone number comes from whatever order is at this position when the
						// button is pressed.
						DialogUtils.contactsFcDialog(context,orderList.get(position).getServicePhone());
					}
				});
		//查看代工流程菜单
		holder.btn_orderStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// State "0" does not open the status screen; it only shows a short toast.
				if (!state.equals("0")) {
					Intent intent = new Intent();
					// The order is looked up when the button is
					// pressed, so it is whichever order sits at this position at that moment.
					intent.putExtra("order", orderList.get(position));
					intent.setClass(context, OrderStatusActivity.class);
					context.startActivity(intent);
				} else {
					ToastUtils.shortShow("未确认生产状态不可查看流程！");
				}
			
			}
		});		
				break;

			case ORDER_TYPE2:
				final ViewHolder2 holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.checkoutorder_item_layout, null);
				holder2.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_pay);
				// The checkbox is reset to unchecked here and then hidden a few lines below,
				// together with the pay button.
				holder2.checkBox.setChecked(false);
				holder2.btn_pay = (Button) convertView.findViewById(R.id.btn_payOrder);
				holder2.btn_back_payOrder = (Button) convertView.findViewById(R.id.btn_back_payOrder);
				holder2.btn_return_payOrder = (Button) convertView.findViewById(R.id.btn_return_payOrder);
				holder2.ll_category = (LinearLayout) convertView.findViewById(R.id.ll_category);
				holder2.ll_categoryCount = (LinearLayout) convertView.findViewById(R.id.ll_categoryCount);
				holder2.ll_categoryPrice = (LinearLayout) convertView.findViewById(R.id.ll_categoryPrice);
				holder2.rl_order_detail = (RelativeLayout) convertView.findViewById(R.id.rl_order_detail);
				holder2.tv_patient_name = (TextView) convertView.findViewById(R.id.tv_patient_name);
				holder2.tv_parFcName = (TextView) convertView.findViewById(R.id.tv_parFcName);
				holder2.tv_model_totalPrice = (TextView) convertView.findViewById(R.id.tv_model_totalPrice);
				holder2.iv_order_image = (ImageView) convertView.findViewById(R.id.iv_order_image);
				convertView.setTag(holder2);
				// This layout puts the order's full name in tv_parFcName, while the other layouts
				// use their own name TextViews.
				holder2.tv_parFcName.setText(orderList.get(position).getFullName());
				ImageLoader.getInstance().displayImage(orderList.get(position).getImg(), holder2.iv_order_image,
				 DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));

				holder2.tv_patient_name.setText("患者姓名:"+ orderList.get(position).getSuffererName());
				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder2.ll_category.getChildAt(i))
							.setText(productList.get(i).getProductName());
					((TextView) holder2.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder2.ll_categoryPrice.getChildAt(i)).setText("¥"+ productList.get(i).getPrice());
				}
				for (int i = count; i < 5; i++) {
					((TextView) holder2.ll_category.getChildAt(i)).setText("");
					((TextView) holder2.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder2.ll_categoryPrice.getChildAt(i)).setText("");
				}
				holder2.tv_model_totalPrice.setText("合计:" + subTotal + "元");
				// Writes the computed total back into the Order held in orderList. The same object
				// is passed to ReasonActivity by the back button, so it carries this total.
				order.setSubTotal(subTotal);
				// Hidden on every bind, including in the recycled branch, so neither the checkbox
				// nor the pay button ever shows in this adapter.
				holder2.checkBox.setVisibility(View.GONE);
				holder2.btn_pay.setVisibility(View.GONE);
				
				holder2.rl_order_detail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("state", state);
						intent.putExtra("return", isReturn);
						context.startActivity(intent);
					}
				});
				
				// Sends the whole Order, not just its id, to ReasonActivity.
				holder2.btn_back_payOrder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ReasonActivity.class);
						intent.putExtra("order", order);
						context.startActivity(intent);
					}
				});
				holder2.btn_return_payOrder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog receives only the order id captured above.
						DialogUtils.returnFcDialog(context,orderId);
					}
				});
				break;

			case ORDER_TYPE3:
				final ViewHolder3 holder3 = new ViewHolder3();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.finishorder_item_layout, null);
				holder3.tv_patient_name = (TextView) convertView.findViewById(R.id.tv_patient_name);
				holder3.order_fc_name = (TextView) convertView.findViewById(R.id.finishorder_fc_name);
				holder3.ll_category = (LinearLayout) convertView.findViewById(R.id.ll_category);
				holder3.ll_categoryCount = (LinearLayout) convertView.findViewById(R.id.ll_categoryCount);
				holder3.ll_categoryPrice = (LinearLayout) convertView.findViewById(R.id.ll_categoryPrice);
				holder3.tv_model_totalPrice = (TextView) convertView.findViewById(R.id.tv_model_totalPrice);
				holder3.iv_order_image = (ImageView) convertView.findViewById(R.id.iv_order_image);
				holder3.btn_lookStatus = (Button) convertView.findViewById(R.id.btn_lookStatus);
				holder3.btn_doback = (Button) convertView.findViewById(R.id.btn_doback);
				holder3.btn_return = (Button) convertView.findViewById(R.id.btn_return);
				holder3.rl_order_detail = (RelativeLayout) convertView.findViewById(R.id.rl_order_detail);
				convertView.setTag(holder3);
				// Reads the image from the captured order, which is the same object as
				// orderList.get(position) in this call.
				ImageLoader.getInstance().displayImage(order.getImg(), holder3.iv_order_image,
				 DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));

				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder3.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
					((TextView) holder3.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder3.ll_categoryPrice.getChildAt(i)).setText("¥"+ productList.get(i).getPrice());
				}
				for (int i = count; i < 5; i++) {
					((TextView) holder3.ll_category.getChildAt(i)).setText("");
					((TextView) holder3.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder3.ll_categoryPrice.getChildAt(i)).setText("");
				}
				holder3.tv_model_totalPrice.setText("合计:" + subTotal + "元");
				holder3.tv_patient_name.setText("患者姓名:"	+ orderList.get(position).getSuffererName());
				holder3.order_fc_name.setText(orderList.get(position).getFullName());

				// Passes the bill id read from the captured order, the same value held in orderId.
				holder3.btn_return.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.returnFcDialog(context,order.getBillId());
					}
				});
				
				// Opens ReasonActivity with the full Order, in the same way the
				// awaiting-settlement layout's back button does.
				holder3.btn_doback.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("order", order);
						intent.setClass(context, ReasonActivity.class);
						context.startActivity(intent);
					}
				});
				
				holder3.rl_order_detail.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,OrderDetailActivity.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("state", state);
								intent.putExtra("return", isReturn);
								context.startActivity(intent);
							}
				});
				break;

			case ORDER_TYPE4:
				final ViewHolder4 holder4 = new ViewHolder4();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cancelorder_item_layout, null);
				// Views are looked up in a different order than in the other layouts; the order
				// has no effect because each lookup is by id.
				holder4.cancelorder_fc_name = (TextView) convertView.findViewById(R.id.cancelorder_fc_name);
				holder4.tv_cancelorder_model = (TextView) convertView.findViewById(R.id.tv_cancelorder_model);
				holder4.rl_order_detail = (RelativeLayout) convertView.findViewById(R.id.rl_order_detail);
				holder4.iv_order_image = (ImageView) convertView.findViewById(R.id.iv_order_image);
				holder4.tv_patient_name = (TextView) convertView.findViewById(R.id.tv_patient_name);
				holder4.tv_model_totalPrice = (TextView) convertView.findViewById(R.id.tv_model_totalPrice);
				holder4.ll_category = (LinearLayout) convertView.findViewById(R.id.ll_category);
				holder4.ll_categoryCount = (LinearLayout) convertView.findViewById(R.id.ll_categoryCount);
				holder4.ll_categoryPrice = (LinearLayout) convertView.findViewById(R.id.ll_categoryPrice);
				
				convertView.setTag(holder4);
				holder4.cancelorder_fc_name.setText(order.getFullName());
				ImageLoader.getInstance().displayImage(order.getImg(),
				holder4.iv_order_image, DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
				
				holder4.tv_patient_name.setText("患者姓名:" + order.getSuffererName());

				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder4.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
					((TextView) holder4.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder4.ll_categoryPrice.getChildAt(i)).setText("¥" + productList.get(i).getPrice());
				}
				for (int i = count; i < 5; i++) {
					((TextView) holder4.ll_category.getChildAt(i)).setText("");
					((TextView) holder4.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder4.ll_categoryPrice.getChildAt(i)).setText("");
				}
				// Only states "4" and "5" set this label. Any other state in this type leaves the
				// TextView's current text as it is.
				if (state.equals("4")) {
					holder4.tv_cancelorder_model.setText("未确认退货");
				} else if (state.equals("5")) {
					holder4.tv_cancelorder_model.setText("确认退货");
				}
				holder4.tv_model_totalPrice.setText("合计:" + subTotal + "元");

				holder4.rl_order_detail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("state", state);
						intent.putExtra("return", isReturn);
						context.startActivity(intent);
					}
				});
				break;
			}
		} else {
			// A recycled view already carries the holder for this type. Every field that depends
			// on the order is written again so nothing from the row it last showed remains.
			switch (type) {
			case ORDER_TYPE1:
				// The cast matches because a recycled view is only offered for rows with the same
				// view type.
				holder = (ViewHolder) convertView.getTag();
				ImageLoader.getInstance().displayImage(orderList.get(position).getImg(),
				 holder.iv_order_image, DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
				
				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
					((TextView) holder.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder.ll_categoryPrice.getChildAt(i)).setText("¥"+ productList.get(i).getPrice());
				}
				for (int i = count; i < 5; i++) {
					((TextView) holder.ll_category.getChildAt(i)).setText("");
					((TextView) holder.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder.ll_categoryPrice.getChildAt(i)).setText("");
				}
				holder.tv_model_totalPrice.setText("合计:" + subTotal+ "元");
				holder.order_fc_name.setText(orderList.get(position).getFullName());
				holder.tv_patient_name.setText("患者姓名:"+ orderList.get(position).getSuffererName());

				// Reads the return state again from the order; it is the same value captured as
				// isReturn, so the label rules match the new-view branch.
				if (order.getReturnState().equals("0")) {
					if (state.equals("0")) {
						holder.tv_processorder_model.setText("未确认生产");
					} else {
						holder.tv_processorder_model.setText("进行中");
					}

				} else {
					holder.tv_processorder_model.setText("返工");
				}

				// The listeners are registered again so they capture this row's position, state
				// and ids instead of those of the row the view was created for.
				holder.btn_contact_factory.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							DialogUtils.contactsFcDialog(context,orderList.get(position).getServicePhone());
					}
				});
				
				holder.rl_order_detail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("state", state);
						intent.putExtra("return", isReturn);
						context.startActivity(intent);
					}
				});
		//查看代工流程菜单
		holder.btn_orderStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same check as when the row is first created: state "0" shows the toast
				// instead of opening OrderStatusActivity.
				if (!state.equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("order", orderList.get(position));
					intent.setClass(context, OrderStatusActivity.class);
					context.startActivity(intent);
				} else {
					ToastUtils.shortShow("未确认生产状态不可查看流程！");
				}
			}
		});				
				break;
				
			case ORDER_TYPE2:
				// This branch does not reset the checkbox's checked state; the checkbox stays
				// hidden either way.
				ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
				holder2.tv_parFcName.setText(orderList.get(position)
						.getFullName());
				
				ImageLoader.getInstance().displayImage(orderList.get(position).getImg(),holder2.iv_order_image, DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
				holder2.tv_patient_name.setText("患者姓名:"	+ orderList.get(position).getSuffererName());
				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder2.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
					((TextView) holder2.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder2.ll_categoryPrice.getChildAt(i)).setText("¥"+ productList.get(i).getPrice());
				}
				for (int i = count; i < 5; i++) {
					((TextView) holder2.ll_category.getChildAt(i)).setText("");
					((TextView) holder2.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder2.ll_categoryPrice.getChildAt(i)).setText("");
				}
				holder2.tv_model_totalPrice.setText("合计:" +subTotal + "元");
				
				// Stores the total on the Order again on each bind, so the value given to
				// ReasonActivity reflects the products at the time of the latest bind.
				order.setSubTotal(subTotal);
				holder2.checkBox.setVisibility(View.GONE);
				holder2.btn_pay.setVisibility(View.GONE);
				
				holder2.rl_order_detail.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,OrderDetailActivity.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("state", state);
								intent.putExtra("return", isReturn);
								context.startActivity(intent);
							}
				});
				
				holder2.btn_back_payOrder.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,ReasonActivity.class);
								intent.putExtra("order", order);
								context.startActivity(intent);
							}
				});
				holder2.btn_return_payOrder.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtils.returnFcDialog(context,orderId);
							}
				});
				break;

			case ORDER_TYPE3:
				// Rebinds image, product columns, total, patient and factory name, and all three
				// listeners for the settled layout.
				ViewHolder3 holder3 = (ViewHolder3) convertView.getTag();
				ImageLoader.getInstance().displayImage(order.getImg(), holder3.iv_order_image,
				 DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));

				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder3.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
					((TextView) holder3.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder3.ll_categoryPrice.getChildAt(i)).setText("¥"	+ productList.get(i).getPrice());
				}
				for (int i = count; i < 5; i++) {
					((TextView) holder3.ll_category.getChildAt(i)).setText("");
					((TextView) holder3.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder3.ll_categoryPrice.getChildAt(i)).setText("");
				}
				holder3.tv_model_totalPrice.setText("合计:" + subTotal+ "元");
				holder3.tv_patient_name.setText("患者姓名:" + orderList.get(position).getSuffererName());
				holder3.order_fc_name.setText(orderList.get(position).getFullName());

				holder3.btn_return.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.returnFcDialog(context,order.getBillId());
					}
				});
				
				holder3.btn_doback.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("order", order);
						intent.setClass(context, ReasonActivity.class);
						context.startActivity(intent);
					}
				});
				
				holder3.rl_order_detail.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,	OrderDetailActivity.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("state", state);
								intent.putExtra("return", isReturn);
								context.startActivity(intent);
							}
				});
				break;
			case ORDER_TYPE4:
				// The cancelled layout has no action buttons; only the detail area gets a
				// listener.
				ViewHolder4 holder4 = (ViewHolder4) convertView.getTag();
				holder4.cancelorder_fc_name.setText(order.getFullName());
				ImageLoader.getInstance().displayImage(order.getImg(), holder4.iv_order_image,
				 DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));

				holder4.tv_patient_name.setText("患者姓名:" + order.getSuffererName());
				for (int i = 0; i < count; i++) {
					subTotal += Float.parseFloat(productList.get(i).getSubTotal());
					((TextView) holder4.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
					((TextView) holder4.ll_categoryCount.getChildAt(i)).setText("X" + productList.get(i).getAmount());
					((TextView) holder4.ll_categoryPrice.getChildAt(i)).setText("¥"	+ productList.get(i).getPrice());
				}

				for (int i = count; i < 5; i++) {
					((TextView) holder4.ll_category.getChildAt(i)).setText("");
					((TextView) holder4.ll_categoryCount.getChildAt(i)).setText("");
					((TextView) holder4.ll_categoryPrice.getChildAt(i)).setText("");
				}

				// As in the new-view branch, states other than "4" and "5" do not set this label.
				if (state.equals("4")) {
					holder4.tv_cancelorder_model.setText("未确认退货");
				} else if (state.equals("5")) {
					holder4.tv_cancelorder_model.setText("确认退货");
				}
				holder4.tv_model_totalPrice.setText("合计:" + subTotal + "元");
				holder4.rl_order_detail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("state", state);
						intent.putExtra("return", isReturn);
						context.startActivity(intent);
					}
				});
				break;
			}
		}

		// Returns either the newly inflated row or the recycled one, in both cases bound to this
		// position.
		return convertView;
	}

	/**
	 * 进行中的代工订单样式
	 */
	private class ViewHolder {
		/**
		 * Shows the production status label chosen from the return state and app state.
		 */
		TextView tv_processorder_model;
		ImageView iv_order_image;
		RelativeLayout rl_order_detail;
		TextView order_fc_name;
		TextView tv_patient_name;
		TextView tv_model_totalPrice;
		Button btn_contact_factory,btn_orderStatus;// 联系代工厂
		/**
		 * Three parallel columns for product name, quantity and price; child i of each column
		 * belongs to the same product.
		 */
		LinearLayout ll_category, ll_categoryCount, ll_categoryPrice;
	}

	/**
	 * 待结算的代工订单样式
	 */
	class ViewHolder2 {
		ImageView iv_order_image;
		RelativeLayout rl_order_detail;
		TextView tv_parFcName;
		TextView tv_patient_name;
		TextView tv_model_totalPrice;
		LinearLayout ll_category, ll_categoryCount, ll_categoryPrice;
		/**
		 * btn_pay is looked up but hidden on every bind. btn_back_payOrder opens ReasonActivity
		 * with the order.
		 */
		Button btn_pay, btn_back_payOrder; // 去结算
		/**
		 * Opens the dialog that receives the order id.
		 */
		Button btn_return_payOrder; // 去返工
		/**
		 * Reset to unchecked when the row is created and hidden on every bind.
		 */
		CheckBox checkBox;
	}

	/**
	 * 已完成的代工订单样式
	 */
	class ViewHolder3 {
		ImageView iv_order_image;
		RelativeLayout rl_order_detail;
		TextView order_fc_name;
		TextView tv_patient_name;
		TextView tv_model_totalPrice;
		/**
		 * btn_return opens the dialog with the bill id, and btn_doback opens ReasonActivity with
		 * the order.
		 */
		Button btn_return, btn_doback; // 返工
		LinearLayout ll_category, ll_categoryCount, ll_categoryPrice;
		Button btn_lookStatus;// 查看状态
	}
	
	/**
	 * 取消代工后的订单样式
	 */
	class ViewHolder4{
		TextView cancelorder_fc_name;
		RelativeLayout rl_order_detail;
		TextView tv_patient_name;
		TextView tv_model_totalPrice;
		/**
		 * Shows the state label for states "4" and "5" in the cancelled layout.
		 */
		TextView tv_cancelorder_model;
		ImageView iv_order_image;
		LinearLayout ll_category, ll_categoryCount, ll_categoryPrice;
	}
}
