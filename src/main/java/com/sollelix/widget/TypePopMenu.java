/*
 * Drop-down menu that keeps parallel lists of labels and image resource ids and shows them as rows
 * of a list inside a PopupWindow. Callers fill the lists, attach a click listener, then call
 * showAsDropDown with an anchor view. For each row, the adapter reads both lists at the same
 * position.
 */
package com.sollelix.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldarel.soya.R;

import java.util.ArrayList;

/**
 * 病历首页类型菜单弹出控件
 * 
 * 
 */
public class TypePopMenu {
	private ArrayList<String> itemList;
	/**
	 * Indexed together with itemList, so it needs at least as many entries as itemList; otherwise
	 * getView throws when it binds a row that has no image.
	 */
	private ArrayList<Integer> itemBgList;
	private Context context;
	private PopAdapter popAdapter;
	private PopupWindow popupWindow;
	private ListView mListView;

	/**
	 * @param context
	 */
	public TypePopMenu(Context context) {
		super();
		this.context = context;
		itemList = new ArrayList<String>();
		itemBgList = new ArrayList<Integer>();
		popAdapter = new PopAdapter();
		View view = LayoutInflater.from(context).inflate(
				R.layout.search_type_menu, null);
		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setAdapter(popAdapter);
		mListView.setFocusableInTouchMode(true);
		mListView.setFocusable(true);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 设置监听器事件
	 */
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener itemClickListener) {
		mListView.setOnItemClickListener(itemClickListener);
	}

	public void addItems(String[] items) {
		for (String s : items)
			itemList.add(s);
	}
	
	public void addItemBgs(Integer[] items) {
		for (Integer s : items)
			itemBgList.add(s);
	}

	public void addItem(String item) {

		// Adds only a label; a matching image must be added through addItemBgs before that row is
		// drawn.
		itemList.add(item);
	}

	public void removeAllItems() {
		// Both lists are cleared together so their positions stay aligned.
		itemList.clear();
		itemBgList.clear();
	}

	// 是否有条目
	public boolean hasItem() {
		// Counts labels only; images are not considered here or in hasOneItem.
		if (itemList.size() != 0) {
			return true;
		}
		return false;
	}

	// 是否只有一个条目
	public boolean hasOneItem() {
		if (itemList.size() == 1) {
			return true;
		}
		return false;
	}

	public void showAsDropDown(View view) {
		popupWindow.showAsDropDown(view);
		// Focus and outside-touch are set after the window is shown, so update() is needed to
		// apply them to the window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private final class PopAdapter extends BaseAdapter {

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.type_menu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.tv_item = (TextView) convertView
						.findViewById(R.id.tv_item);
				holder.iv_item_menu = (ImageView) convertView
						.findViewById(R.id.bg_type);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.tv_item.setText(itemList.get(position));
			// Example: with three labels and two images, binding position 2 throws, because
			// itemBgList has no index 2.
			holder.iv_item_menu.setImageResource(itemBgList.get(position));

			return convertView;
		}

		private final class ViewHolder {
			TextView tv_item;
			ImageView iv_item_menu;
		}
	}
}
