/*
 * Adapts the user's bound factories for a ListView, each row showing the full name, address and
 * first phone number. setData only replaces the list reference, so the caller must notify the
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
import com.sollelix.bean.Factory;

import java.util.ArrayList;

/**
 * The factories bound to the user: name, address and phone.
 */
public class FactoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Factory> factoryList;

	public FactoryAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<Factory> list) {
		this.factoryList = list;
	}

	@Override
	public int getCount() {
		return factoryList == null ? 0 : factoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return factoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused, with their views cached in the ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_factory, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_factory_name);
			holder.addr = (TextView) convertView.findViewById(R.id.tv_factory_addr);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_factory_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Factory factory = factoryList.get(position);
		holder.name.setText(factory.getFullName());
		// The labels are added in code, so a missing value still shows its label. Joining a Java
		// null into the string shows it as the text "null".
		holder.addr.setText("地址：" + factory.getAddr());
		holder.phone.setText("电话：" + factory.getPhone1());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView addr;
		TextView phone;
	}
}
