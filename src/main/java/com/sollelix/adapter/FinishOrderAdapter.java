/*
 * Binds Order items into rows of finishorder_item_layout with image, patient name, factory name,
 * up to five product lines and a summed total, and wires four click targets per row. The status
 * and doback buttons each pass the whole Order as the "order" extra, to OrderStatusActivity and
 * ReasonActivity respectively; the return button hands the bill id to DialogUtils.returnFcDialog;
 * the detail area opens OrderDetailActivity with bill id, app state and return state. A ViewHolder
 * cached in each row's tag avoids repeated view lookups when rows are recycled. setData supplies
 * the list, and getCount treats a null list as empty.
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
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.activity.OrderStatusActivity;
import com.sollelix.activity.ReasonActivity;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;

import java.util.ArrayList;

public class FinishOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Order> orderList;
	/**
	 * Holds the product list of whichever order was bound last; it is overwritten at the start of
	 * every getView call.
	 */
	private ArrayList<OrderProduct> productList;

	public FinishOrderAdapter(Context context) {
		this.context = context;
		productList = new ArrayList<OrderProduct>();
	}

	public void setData(ArrayList<Order> orderList) {
		this.orderList = orderList;
	}

	public int getCount() {
		return (null == orderList ? 0 : orderList.size());
	}

	public Object getItem(int position) {
		return orderList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Captured as final so every listener created below refers to this row's order, not to
		// whatever the recycled view shows later.
		final Order order = orderList.get(position);
		productList = order.getProductList();
		ViewHolder viewHolder = null;
		// The holder is created only when a new view is inflated; a null parent means the root's
		// layout_ attributes from XML are ignored.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.finishorder_item_layout, null);
			viewHolder.tv_patient_name = (TextView) convertView
					.findViewById(R.id.tv_patient_name);
			viewHolder.order_fc_name = (TextView) convertView
					.findViewById(R.id.finishorder_fc_name);
			viewHolder.ll_category = (LinearLayout) convertView
					.findViewById(R.id.ll_category);
			viewHolder.ll_categoryCount = (LinearLayout) convertView
					.findViewById(R.id.ll_categoryCount);
			viewHolder.ll_categoryPrice = (LinearLayout) convertView
					.findViewById(R.id.ll_categoryPrice);
			viewHolder.tv_model_totalPrice = (TextView) convertView
					.findViewById(R.id.tv_model_totalPrice);
			viewHolder.iv_order_image = (ImageView) convertView
					.findViewById(R.id.iv_order_image);
			viewHolder.btn_lookStatus = (Button) convertView
					.findViewById(R.id.btn_lookStatus);
			viewHolder.btn_doback = (Button) convertView
					.findViewById(R.id.btn_doback);
			viewHolder.btn_return = (Button) convertView
					.findViewById(R.id.btn_return);
			viewHolder.rl_orderDetail = (RelativeLayout) convertView
					.findViewById(R.id.rl_order_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				order.getImg(),
				viewHolder.iv_order_image,
				DisplayImageOptionsUtils
						.getImageOptions(R.drawable.iv_model));
		// listNum and the reassigned productList both come from the same order, so the count
		// matches the list iterated below.
		int listNum = productList.size();
		productList = orderList.get(position).getProductList();
		// 计算总价
		float totalPrice = 0;

		// Writes product i into child i of the name, count and price columns while summing parsed
		// subtotals; a subtotal that is null or not a number makes parseFloat throw. Subtotals
		// "50" and "30.5" give a total of 80.5.
		for (int i = 0; i < listNum; i++) {
			totalPrice += Float.parseFloat(productList.get(i).getSubTotal());
			((TextView) viewHolder.ll_category.getChildAt(i))
					.setText(productList.get(i).getProductName());
			((TextView) viewHolder.ll_categoryCount.getChildAt(i))
					.setText("X" + productList.get(i).getAmount());
			((TextView) viewHolder.ll_categoryPrice.getChildAt(i))
					.setText("¥" + productList.get(i).getPrice());
		}
		// Clears rows from the product count up to index 4 so a recycled row shows no products
		// from an earlier order; with three products, rows 3 and 4 are blanked.
		for (int i = listNum; i < 5; i++) {
			((TextView) viewHolder.ll_category.getChildAt(i)).setText("");
			((TextView) viewHolder.ll_categoryCount.getChildAt(i)).setText("");
			((TextView) viewHolder.ll_categoryPrice.getChildAt(i)).setText("");
		}
		// Float concatenation appends ".0" to whole totals, so a total of 80 prints as 合计:80.0元.
		viewHolder.tv_model_totalPrice.setText("合计:" + totalPrice + "元");
		// 患者姓名
		viewHolder.tv_patient_name.setText("患者姓名:"
				+ orderList.get(position).getSuffererName());
		// 矫形厂名
		viewHolder.order_fc_name.setText(orderList.get(position).getFullName());

		// 按钮点击事件
		viewHolder.btn_lookStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Putting the Order itself as an extra requires Order to implement Serializable or
				// Parcelable for this putExtra overload to apply.
				intent.putExtra("order", order);
				intent.setClass(context, OrderStatusActivity.class);
				context.startActivity(intent);
			}
		});

		viewHolder.btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the bill id is handed to the dialog, so anything the dialog does is keyed
				// on that id alone.
				DialogUtils.returnFcDialog(context, order.getBillId());
			}
		});

		viewHolder.btn_doback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("order", order);
				intent.setClass(context, ReasonActivity.class);
				context.startActivity(intent);
			}
		});

		// Listeners are replaced on every bind, which keeps each click target tied to the order
		// now shown in the row.
		viewHolder.rl_orderDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderId", order.getBillId());
				intent.putExtra("state", order.getStateApp());
				intent.putExtra("return", order.getReturnState());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		RelativeLayout rl_orderDetail;
		TextView tv_patient_name;
		TextView order_fc_name;
		TextView tv_model_totalPrice;
		LinearLayout ll_category;
		LinearLayout ll_categoryPrice;
		LinearLayout ll_categoryCount;
		ImageView iv_order_image;
		Button btn_lookStatus;
		Button btn_return;
		Button btn_doback;
	}

}
