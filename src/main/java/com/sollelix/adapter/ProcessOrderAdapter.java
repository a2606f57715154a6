/*
 * Binds in-progress Orders to rows of processorder_item_layout showing factory name, image,
 * patient name, up to five product lines and their summed total. Three click targets per row: the
 * contact button passes the order's service phone to DialogUtils.contactsFcDialog, the status
 * button sends the Order as the "order" extra to OrderStatusActivity, and the detail area opens
 * OrderDetailActivity with app state, bill id and return state. Bill id and return state are
 * captured when the row is bound, whereas other values used by the listeners are read from
 * processOrderlist by position when clicked. Views are cached per row in a ViewHolder tag.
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
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;

import java.util.ArrayList;

public class ProcessOrderAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<Order> processOrderlist;

	/**
	 * Overwritten with the bound order's products on every getView call; the constructor's empty
	 * list is never read before that.
	 */
	private ArrayList<OrderProduct> productList;

	public ProcessOrderAdapter(Context context) {
		this.context = context;
		productList = new ArrayList<OrderProduct>();
	}

	public void setData(ArrayList<Order> list) {
		this.processOrderlist = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty so the adapter can be attached before setData is called.
		return (null == processOrderlist ? 0 : processOrderlist.size());
	}

	@Override
	public Object getItem(int position) {
		return processOrderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured as finals at bind time so the detail listener keeps this row's id and return
		// state.
		final String orderId = processOrderlist.get(position).getBillId();
		final String rState = processOrderlist.get(position).getReturnState();
		ViewHolder viewHolder = null;
		// A new view is inflated and its children looked up only once; recycled views reuse the
		// ViewHolder from their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.processorder_item_layout, null);
			viewHolder.rl_order_detail = (RelativeLayout) convertView
					.findViewById(R.id.rl_order_detail);
			viewHolder.ll_category = (LinearLayout) convertView
					.findViewById(R.id.ll_category);
			viewHolder.ll_categoryCount = (LinearLayout) convertView
					.findViewById(R.id.ll_categoryCount);
			viewHolder.ll_categoryPrice = (LinearLayout) convertView
					.findViewById(R.id.ll_categoryPrice);
			viewHolder.tv_patient_name = (TextView) convertView
					.findViewById(R.id.tv_patient_name);
			viewHolder.processorder_fc_name = (TextView) convertView
					.findViewById(R.id.processorder_fc_name);
			viewHolder.tv_processorder_model = (TextView) convertView
					.findViewById(R.id.tv_processorder_model);
			viewHolder.tv_model_totalPrice = (TextView) convertView
					.findViewById(R.id.tv_model_totalPrice);
			viewHolder.btn_contact_factory = (Button) convertView
					.findViewById(R.id.btn_contact_factory);
			viewHolder.btn_orderStatus = (Button) convertView
					.findViewById(R.id.btn_process_status);
			viewHolder.iv_order_image = (ImageView) convertView
					.findViewById(R.id.iv_order_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.processorder_fc_name.setText(processOrderlist.get(position)
				.getFullName());
		ImageLoader.getInstance().displayImage(
				processOrderlist.get(position).getImg(),
				viewHolder.iv_order_image,
				DisplayImageOptionsUtils
						.getImageOptions(R.drawable.iv_model));
		// 患者姓名
		viewHolder.tv_patient_name.setText("患者姓名:"
				+ processOrderlist.get(position).getSuffererName());
		// 产品列表填入固定的5行
		productList = processOrderlist.get(position).getProductList();
		float totalPrice = 0;
		int num = productList.size();
		// Product j goes into child j of the name, count and price columns while subtotals are
		// parsed and summed; "99.9" and "0.1" sum to 100.0 within float rounding. A null or
		// non-numeric subtotal makes parseFloat throw.
		for (int j = 0; j < num; j++) {
			totalPrice = totalPrice
					+ Float.parseFloat(productList.get(j).getSubTotal());
			((TextView) viewHolder.ll_category.getChildAt(j)).setText(productList
					.get(j).getProductName());
			((TextView) viewHolder.ll_categoryCount.getChildAt(j))
					.setText("X" + productList.get(j).getAmount());
			((TextView) viewHolder.ll_categoryPrice.getChildAt(j))
					.setText("¥" + productList.get(j).getPrice());
		}
		// Blanks rows from the product count up to index 4 so a recycled row does not keep
		// products of the order it showed before.
		for (int i = productList.size(); i < 5; i++) {
			((TextView) viewHolder.ll_category.getChildAt(i)).setText("");
			((TextView) viewHolder.ll_categoryCount.getChildAt(i)).setText("");
			((TextView) viewHolder.ll_categoryPrice.getChildAt(i)).setText("");
		}
		// Float concatenation prints whole totals with ".0", e.g. 合计:100.0元.
		viewHolder.tv_model_totalPrice.setText("合计:" + totalPrice + "元");
		// 按钮点击事件
		viewHolder.btn_contact_factory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is looked up when clicked, so if setData has swapped the list since
				// binding, it comes from whatever order now sits at this position.
				DialogUtils.contactsFcDialog(context, processOrderlist.get(
						position).getServicePhone());
			}
		});

		viewHolder.btn_orderStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The Order is read at click time and put as an extra, which requires Order to
				// implement Serializable or Parcelable.
				intent.putExtra("order",
						processOrderlist.get(position));
				intent.setClass(context, OrderStatusActivity.class);
				context.startActivity(intent);
			}
		});

		viewHolder.rl_order_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				// The app state is read from the list at click time, while the bill id and return
				// state were fixed when the row was bound.
				intent.putExtra("state", processOrderlist.get(position).getStateApp());	
				intent.putExtra("orderId", orderId);
				intent.putExtra("return", rState);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds each row's child views so getView can rebind without repeated findViewById calls.
	 */
	class ViewHolder {
		RelativeLayout rl_order_detail;
		TextView tv_patient_name;
		TextView processorder_fc_name;
		TextView tv_processorder_model;
		TextView tv_model_totalPrice;
		LinearLayout ll_category;
		LinearLayout ll_categoryCount;
		LinearLayout ll_categoryPrice;
		ImageView iv_order_image;
		Button btn_contact_factory;
		Button btn_orderStatus;
	}
}
