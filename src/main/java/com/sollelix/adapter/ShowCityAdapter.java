/*
 * Adapts one level of area names for a picker list, one TextView per row showing the string at
 * that position. The caller keeps the list and refills it for each level, then notifies the
 * adapter. A null list shows no rows.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldarel.soya.R;

import java.util.ArrayList;

/**
 * The names of one level of areas (provinces, cities or counties) to pick from. The callers read
 * the tapped name back from R.id.tv_showCity.
 */
public class ShowCityAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> cityList;

	public ShowCityAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is shared, not copied: the caller refills it and calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<String> list) {
		this.cityList = list;
	}

	@Override
	public int getCount() {
		return cityList == null ? 0 : cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused through the ViewHolder tag. The TextView id matters
		// because callers read the tapped name back from it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_show_city, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_showCity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(cityList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
