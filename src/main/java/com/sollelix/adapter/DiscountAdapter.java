/*
 * Adapts one enterprise's activities for a grid, one cell per EnterPriseInfo showing its activity
 * content. The list comes in through the constructor and is kept as given; a null list gives no
 * cells.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.bean.EnterPriseInfo;

import java.util.ArrayList;

/**
 * The current activities (discounts) of one lab enterprise, one cell each in its row's grid.
 */
public class DiscountAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<EnterPriseInfo> activityList;

	public DiscountAdapter(Context context, ArrayList<EnterPriseInfo> list) {
		this.context = context;
		this.activityList = list;
	}

	@Override
	public int getCount() {
		return activityList == null ? 0 : activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are inflated once and reused, and the ViewHolder tag caches the content TextView
		// so that each bind only calls setText.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discount, null);
			holder.content = (TextView) convertView.findViewById(R.id.tv_discount_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(activityList.get(position).getActivityContent());
		return convertView;
	}

	class ViewHolder {
		TextView content;
	}
}
