/*
 * Builds one list row per returned order, showing its name, image, patient name, up to five
 * product name and amount pairs, a price and a status label, and wiring four click targets.
 * setData must be called before the list can show rows; until then getCount reports zero. A return
 * state of "1" selects the contact and status buttons and opens OrderDetailActivity from the
 * detail area; any other value shows the payment button and opens BackDetailActivity. getView
 * writes the displayed status label back into the Order through setState, so the Order put in each
 * intent carries the label shown in the row.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.BackDetailActivity;
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.activity.OrderStatusActivity;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;

import java.util.ArrayList;

public class BackOrderAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself; setData does not copy it.
	 */
	private ArrayList<Order> orderList;
	/**
	 * Reassigned on every getView to the list of the row being bound, so it only ever holds the
	 * most recently bound order's products.
	 */
	private ArrayList<OrderProduct> productList;
	private Context context;

	class ViewHolder {
		TextView factoryName;
		TextView orderModel;
		RelativeLayout rl_order_detail;
		ImageView iv_order_image;
		TextView tv_patient_name;
		TextView tv_model_totalPrice;
		LinearLayout ll_category;
		LinearLayout ll_categoryCount;
		Button btnContactFc;
		Button btnLookStatus;
		Button btnMoney;
	}

	public BackOrderAdapter(Context context) {
		this.context = context;
		productList = new ArrayList<OrderProduct>();
	}

	public void setData(ArrayList<Order> orderlist) {
		orderList = orderlist;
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
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		final Order order = orderList.get(position);

		// Read before binding; it decides whether the row shows the order's own amount or a zero
		// price.
		boolean isDefinePrice = order.getIsDefineTotal();

		// Rows are recycled: a fresh layout is inflated and its views cached in a ViewHolder only
		// when there is no view to reuse; otherwise the cached holder is taken from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.back_order_item_layout, null);
			holder.factoryName = (TextView) view.findViewById(R.id.factoryName);
			holder.orderModel = (TextView) view.findViewById(R.id.orderModel);
			holder.rl_order_detail = (RelativeLayout) view.findViewById(R.id.rl_order_detail);
			holder.iv_order_image = (ImageView) view.findViewById(R.id.iv_order_image);
			holder.tv_patient_name = (TextView) view.findViewById(R.id.tv_patient_name);
			holder.tv_model_totalPrice = (TextView) view.findViewById(R.id.tv_model_totalPrice);
			holder.ll_category = (LinearLayout) view.findViewById(R.id.ll_category);
			holder.ll_categoryCount = (LinearLayout) view.findViewById(R.id.ll_categoryCount);

			holder.btnContactFc = (Button) view.findViewById(R.id.btn_contact_factory);
			holder.btnLookStatus = (Button) view.findViewById(R.id.btn_process_status);
			holder.btnMoney = (Button) view.findViewById(R.id.btn_guidePay);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.factoryName.setText(order.getFullName());

		ImageLoader.getInstance().displayImage(order.getImg(),
				holder.iv_order_image, DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));

		holder.tv_patient_name.setText(order.getSuffererName());

		productList = order.getProductList();
		int productSize = productList.size();
		// Product i goes into the i-th child of both columns, so the layout must hold a TextView
		// at every index written here.
		for (int i = 0; i < productSize; i++) {
			TextView categoryName = (TextView) holder.ll_category.getChildAt(i);
			categoryName.setText(productList.get(i).getProductName());

			TextView count = (TextView) holder.ll_categoryCount.getChildAt(i);
			count.setText(productList.get(i).getAmount());
		}

		// Blanks the unused slots up to the fifth so a recycled row shows none of its previous
		// order's products; with two products, slots 2, 3 and 4 are cleared.
		for (int i = productSize; i < 5; i++) {
			TextView categoryName = (TextView) holder.ll_category.getChildAt(i);
			categoryName.setText("");

			TextView count = (TextView) holder.ll_categoryCount.getChildAt(i);
			count.setText("");
		}

		// Without a defined total the row shows a fixed zero price instead of the order's amount.
		if(isDefinePrice) {
			holder.tv_model_totalPrice.setText("¥" + Utils.parseFloat(order.getFactMoney()));
		} else {
			holder.tv_model_totalPrice.setText("¥0.0");
		}
		
		// getReturnState must not be null, since equals is called on it.
		if(order.getReturnState().equals("1")) {
			
			holder.btnContactFc.setVisibility(View.VISIBLE);
			holder.btnMoney.setVisibility(View.GONE);
			holder.btnLookStatus.setVisibility(View.VISIBLE);
			holder.orderModel.setText(R.string.again_product);
			// The localized label is stored in the order so the detail and status screens receive
			// it with the order.
			order.setState(context.getResources().getString(R.string.again_product));
		} else {
			
			holder.btnContactFc.setVisibility(View.GONE);
			holder.btnMoney.setVisibility(View.VISIBLE);
			holder.btnLookStatus.setVisibility(View.GONE);
			
			// Only order states "4" and "5" set a label; other states leave the label text
			// unchanged.
			if(order.getOrderState().equals("4")) {      //待处理
				
				holder.orderModel.setText(R.string.no_confirm_back);
				order.setState(context.getResources().getString(R.string.no_confirm_back));
			} else if(order.getOrderState().equals("5")) {   // 退单成功，已退款
				
				holder.orderModel.setText(R.string.back_success);
				order.setState(context.getResources().getString(R.string.back_success));
			}
			
			
		}
		
		// Listeners are set again on every bind because the holder is reused; each one captures
		// the order of the row being bound, so a tap acts on the row's current order.
		holder.btnContactFc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogUtils.contactsFcDialog(context, order.getServicePhone());
			}
		});
		

		holder.btnLookStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// The order travels to OrderStatusActivity as an intent extra under the key
				// "order".
				intent.putExtra("order", order);
				intent.setClass(context, OrderStatusActivity.class);
				context.startActivity(intent);
			}
		});

		holder.btnMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ToastUtils.shortShow(R.string.tip_relate_money);
				
			}
		});

		holder.rl_order_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses the same return-state test as the button setup, so the screen opened
				// matches the buttons shown.
				if (!order.getReturnState().equals("1")) {
					
					Intent intent = new Intent(context,BackDetailActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				} else {

					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				}
			}
		});

		return view;
	}

}
