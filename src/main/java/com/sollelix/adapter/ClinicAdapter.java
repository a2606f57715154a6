/*
 * Adapts a list of Clinic objects for a ListView, one row per clinic with its full name and
 * address. setData swaps in the list without notifying the view, so the caller must call
 * notifyDataSetChanged. A null list shows no rows.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.bean.Clinic;

import java.util.ArrayList;

/**
 * Clinics or hospitals found in one county: name and address.
 */
public class ClinicAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Clinic> clinicList;

	public ClinicAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<Clinic> list) {
		this.clinicList = list;
	}

	@Override
	public int getCount() {
		return clinicList == null ? 0 : clinicList.size();
	}

	@Override
	public Object getItem(int position) {
		return clinicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused, with their two TextViews cached in a ViewHolder
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_clinic, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_clinic_item);
			holder.addr = (TextView) convertView.findViewById(R.id.tv_clinic_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Clinic clinic = clinicList.get(position);
		holder.name.setText(clinic.getFullName());
		String addr = clinic.getAddr();
		// Clinic parsing can leave the text "null" for a JSON null. That text, an empty string or
		// a Java null all hide the address, and a reused row must be made visible again.
		if (addr == null || addr.equals("") || addr.equals("null")) {
			holder.addr.setVisibility(View.GONE);
		} else {
			holder.addr.setVisibility(View.VISIBLE);
			holder.addr.setText(addr);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView addr;
	}
}
