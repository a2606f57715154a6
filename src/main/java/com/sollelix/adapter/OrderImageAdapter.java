/*
 * Feeds a photo grid: one cell per bitmap, plus a trailing "add" cell while there are fewer than
 * five photos. Deleting a photo removes the same index from PhotoActivity.bitmap, list, listDir
 * (when one was given) and listUrl, so these lists must stay aligned index for index. The
 * InitGridListener is then asked to rebuild the grid.
 */
package com.sollelix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldarel.soya.R;
import com.sollelix.activity.PhotoActivity;

import java.util.ArrayList;

/**
 * 订单详情图片
 */
public class OrderImageAdapter extends BaseAdapter {
	private int selectedPosition = -1;// 选中的位置

	private Activity context;
	private LayoutInflater listContainer; // 视图容器
	private ArrayList<Bitmap> list;
	private ArrayList<String> listDir;
	private ArrayList<String> listUrl;
	private ArrayList<String> hasUrlList;

	public OrderImageAdapter(Activity c, ArrayList<Bitmap> list,
			ArrayList<String> listDir, ArrayList<String> listUrl) {
		this.list = list;
		this.context = c;
		this.listDir = listDir;
		this.listUrl = listUrl;
		listContainer = LayoutInflater.from(c);
	}

	/**
	 * Without listDir, deletes update only the bitmap and URL lists.
	 */
	public OrderImageAdapter(Activity c, ArrayList<Bitmap> list,
			ArrayList<String> listUrl) {
		this.list = list;
		this.context = c;
		this.listUrl = listUrl;
		listContainer = LayoutInflater.from(c);
	}

	public int getCount() {
		// For example, 3 bitmaps give 4 cells, with position 3 as the add cell; 5 bitmaps give 5
		// cells and no add cell.
		return (list.size() < 5 ? (list.size() + 1) : list.size());
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int sign = position;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_published_grid,
					null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			holder.bt = (ImageView) convertView.findViewById(R.id.item_grida_bt);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The add cell is always the position just past the last bitmap.
		if (position == list.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.child_image_normal));
			holder.bt.setVisibility(View.GONE);
			convertView.findViewById(R.id.item_grida_word).setVisibility(View.GONE);
			if (position == 5) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			// 复用的格子可能是原来的添加格，删除按钮和图片要重新显示
			holder.image.setVisibility(View.VISIBLE);
			holder.bt.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.item_grida_word).setVisibility(View.VISIBLE);
			holder.image.setImageBitmap(list.get(position));
			holder.bt.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// sign is the cell's index; the bitmap is recycled before it leaves the list,
					// so it must not be drawn afterwards.
					PhotoActivity.bitmap.remove(sign);
					list.get(sign).recycle();
					list.remove(sign);
					if (listDir!=null) {						
						listDir.remove(sign);
					}
					listUrl.remove(sign);
					// Throws if no listener has been registered, so setmInitGridListener must be
					// called before any delete.
					mInitGridListener.gridViewInit();
				}
			});

		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public ImageView bt;
	}

	private InitGridListener mInitGridListener;

	public void setmInitGridListener(InitGridListener l) {
		mInitGridListener = l;
	}

	public interface InitGridListener {
		void gridViewInit();
	}
}
