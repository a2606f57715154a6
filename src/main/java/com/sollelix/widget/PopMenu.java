/*
 * A small drop-down menu. It wraps a PopupWindow that holds a ListView, whose adapter reads an
 * internal string list on demand. Callers fill or clear the list, set an item click listener that
 * receives row positions, then show the menu below an anchor view and dismiss it explicitly or by
 * an outside touch.
 */
package com.sollelix.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldarel.soya.R;

import java.util.ArrayList;

public class PopMenu {
	private Context _context;
	private ListView _listView;
	/**
	 * The window is created once with wrap-content size and reused for every show.
	 */
	private PopupWindow _popuWindow;
	private ArrayList<String> _itemList;
	private PopAdapter popAdapter;
	public PopMenu(Context context) {
		_context = context;
		_itemList = new ArrayList<String>();
		popAdapter = new PopAdapter();
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		_listView = (ListView) view.findViewById(R.id.listView);
		_listView.setAdapter(popAdapter);
		_listView.setFocusableInTouchMode(true);
		_listView.setFocusable(true);
		_popuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		_popuWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	/**
	 * 设置menu的item的点击监听事件
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		_listView.setOnItemClickListener(listener);
	}
	/**
	 * 添加item项
	 * @param items
	 */
	public void addItems(String[] items) {
		// These methods only edit _itemList; no change notification is sent from here, and the
		// adapter reads the list through getCount and getView.
		for (String s : items)
			_itemList.add(s);
	}

	/**
	 * 添加单个item项
	 * @param item
	 */
	public void addItem(String item) {
		_itemList.add(item);
	}
	/**
	 * 移除所有项
	 */
	public void removeAllItems(){
		 _itemList.clear();
	}
	
	/**
	 * hasItem is true for one or more entries, hasOneItem only for exactly one.
	 */
	public boolean hasItem(){
		return _itemList.size() != 0;
	}
	
	public boolean hasOneItem(){
		return _itemList.size() == 1;
	}
	/**
	 * 显示在anchor的下方
	 * @param parent
	 */
	public void showAsDropDown(View parent) {
		// Focus and outside-touch flags are set after showing, and update() applies them to the
		// window already on screen.
		_popuWindow.showAsDropDown(parent, 0, 0);
		// 使其聚集
		_popuWindow.setFocusable(true);
		// 设置允许在外点击消失
		_popuWindow.setOutsideTouchable(true);
		// 刷新状态
		_popuWindow.update();
	}

	public void dismiss() {
		_popuWindow.dismiss();
	}
	
	private final class PopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return _itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return _itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, so listener ids match indexes into _itemList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first inflation of a row caches its TextView in the tag; recycled rows read it
			// from the tag instead of searching again.
			if(convertView == null){
				convertView = LayoutInflater.from(_context).inflate(R.layout.pomenu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_item.setText(_itemList.get(position));
			return convertView;
		}
		
		private final class ViewHolder{
			TextView tv_item;
		}
		
	}
}
