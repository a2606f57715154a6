/*
 * Renders a list of OrderStatus steps as rows of order_track_item, each showing the process name,
 * the first ten characters of the operator time, the operator name and a fixed finished label. The
 * row at position 0 is styled apart: its dashed line is hidden and it uses soya_cor5 colors with
 * the new_status icon, while every other row shows the dashed line with soya_cor9 colors and the
 * new_status_finish icon. Rows are recycled through a ViewHolder stored in each view's tag, so
 * styling must be reset on each bind.
 */
package com.sollelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.bean.OrderStatus;
import com.sollelix.view.DashedLine;

import java.util.ArrayList;

public class OrderStatusAdapter extends BaseAdapter {
	private Context _context;

	/**
	 * Set through setData; getCount treats null as an empty list, but getView assumes it is
	 * present.
	 */
	private ArrayList<OrderStatus> statusList;

	public OrderStatusAdapter(Context context) {
		this._context = context;
	}

	public void setData(ArrayList<OrderStatus> statusList) {
		this.statusList = statusList;
	}

	@Override
	public int getCount() {
		return (null == statusList ? 0 : statusList.size());
	}

	@Override
	public Object getItem(int position) {
		// With no list this returns the boxed Integer 0 instead of a status object; otherwise the
		// OrderStatus at that position.
		return (statusList == null ? 0 : statusList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Colors are resolved from resource ids through getResources().getColor before being passed to
	 * setTextColor.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.order_track_item, null);
			viewHolder.view_1 = (DashedLine) convertView
					.findViewById(R.id.view_1);
			viewHolder.tv_product_location = (TextView) convertView
					.findViewById(R.id.tv_product_location);
			viewHolder.tv_product_time = (TextView) convertView
					.findViewById(R.id.tv_status_time);
			viewHolder.tv_product_status = (TextView) convertView
					.findViewById(R.id.tv_product_status);
			viewHolder.tv_product_worker = (TextView) convertView
					.findViewById(R.id.tv_product_worker);
			viewHolder.rl_statusInfo = (RelativeLayout) convertView
					.findViewById(R.id.rl_statusInfo);
			viewHolder.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_product_location.setText(statusList.get(positon)
				.getProcessName());
		// substring(0, 10) keeps only the first ten characters; a time string shorter than ten
		// characters throws StringIndexOutOfBoundsException, and a null one throws
		// NullPointerException.
		viewHolder.tv_product_time.setText(statusList.get(positon)
				.getOperatorTime().substring(0, 10));
		viewHolder.tv_product_worker.setText(statusList.get(positon)
				.getOperatorName());
		viewHolder.tv_product_status.setText("已完毕");

		// The first-row colors and icon are applied only while the dashed line is visible; if it
		// is already hidden, as on a view last bound at position 0, colors and icon are left as
		// they were.
		if (positon == 0) {
			if (viewHolder.view_1.getVisibility() == View.VISIBLE) {
				viewHolder.view_1.setVisibility(View.GONE);
				viewHolder.tv_product_location.setTextColor(_context
						.getResources().getColor(R.color.soya_cor5));
				viewHolder.tv_product_time.setTextColor(_context.getResources()
						.getColor(R.color.soya_cor5));
				viewHolder.tv_product_worker.setTextColor(_context
						.getResources().getColor(R.color.soya_cor5));
				viewHolder.tv_product_status.setTextColor(_context
						.getResources().getColor(R.color.soya_cor5));
				viewHolder.iv_status.setImageResource(R.drawable.new_status);
			}
		} else {
			// Every other row resets all four text colors, the icon and the dashed line, undoing
			// first-row styling when a view bound at position 0 is recycled further down.
			viewHolder.tv_product_location.setTextColor(_context
					.getResources().getColor(R.color.soya_cor9));
			viewHolder.tv_product_time.setTextColor(_context.getResources()
					.getColor(R.color.soya_cor9));
			viewHolder.tv_product_worker.setTextColor(_context
					.getResources().getColor(R.color.soya_cor9));
			viewHolder.tv_product_status.setTextColor(_context
					.getResources().getColor(R.color.soya_cor9));
			viewHolder.iv_status.setImageResource(R.drawable.new_status_finish);
			viewHolder.view_1.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		DashedLine view_1;
		TextView tv_product_location;
		ImageView iv_status;
		TextView tv_product_time;
		TextView tv_product_status;
		TextView tv_product_worker;
		RelativeLayout rl_statusInfo;
	}
}
