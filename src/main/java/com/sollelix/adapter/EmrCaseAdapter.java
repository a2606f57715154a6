/*
 * Adapts medical records for a ListView, each row showing the case's name and created time from
 * its EmrCase. The caller owns the list: it appends pages to it and notifies the adapter. A null
 * list shows no rows.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.bean.EmrCase;

import java.util.ArrayList;

/**
 * Medical records: the patient's name and the date the record was made.
 */
public class EmrCaseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<EmrCase> caseList;

	public EmrCaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is shared, not copied: the caller appends to it and calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<EmrCase> list) {
		this.caseList = list;
	}

	@Override
	public int getCount() {
		// Zero rows until setData supplies a list.
		return caseList == null ? 0 : caseList.size();
	}

	@Override
	public Object getItem(int position) {
		return caseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused through the ViewHolder tag, so both fields must be set
		// again on every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_emr_case, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_case_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_case_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EmrCase emrCase = caseList.get(position);
		holder.name.setText(emrCase.getName());
		holder.time.setText(emrCase.getCreatedTime());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
	}
}
