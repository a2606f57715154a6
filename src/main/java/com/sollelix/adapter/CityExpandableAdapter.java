/*
 * Backs a two-level expandable list. Group rows show strings from a one-dimensional array, and
 * child rows show strings from a two-dimensional array indexed by group, then child. The arrays
 * are supplied through separate setters after construction, and row views are inflated once and
 * then reused through a holder kept in each view's tag.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.teldarel.soya.R;

public class CityExpandableAdapter extends BaseExpandableListAdapter{

	private Context context;
	private String[] arrGrounp;
	/**
	 * The first index lines up with group positions, so arrChild[2] holds the children of the
	 * group whose name is arrGrounp[2].
	 */
	private String[][] arrChild;
	
	public CityExpandableAdapter(Context context) {
		this.context = context;
	}
	
	public void setCityData(String[] arr) {
		arrGrounp = arr;
	}
	
	public void setCountData(String[][] arr) {
		arrChild = arr;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return arrGrounp[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// Before setCityData is called, the list reports zero groups.
		return arrGrounp == null ? 0 : arrGrounp.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		ViewHolderGrounp holder = null;
		
		// A null convertView means no recycled row is available, so one is inflated and its
		// TextView is cached in the tag; a recycled row reuses the cached holder and skips
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolderGrounp();
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item_layout, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.city_textView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGrounp) convertView.getTag();
		}
		
		// Arrow icon reflects the expanded state of the group
		if (isExpanded) {
			holder.cityName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_down, 0);
		} else {
			holder.cityName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_up, 0);
		}
		
		holder.cityName.setText(arrGrounp[groupPosition]);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return arrChild[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids restart in each group, so the first child of groups 0 and 1 both get id 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder = null;
		
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_county_layout, null);
			holder.countyName = (TextView) convertView.findViewById(R.id.child_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		
		holder.countyName.setText(arrChild[groupPosition][childPosition]);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns zero before setCountData; otherwise it returns the length of that group's inner
		// array.
		return arrChild == null ? 0 : arrChild[groupPosition].length;
	}

	class ViewHolderChild {
		TextView countyName;
	}
	
	class ViewHolderGrounp {
		TextView cityName;
	}
}
