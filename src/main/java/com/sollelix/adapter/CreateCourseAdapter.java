/*
 * Shows a grid of picked bitmaps plus a trailing add cell while fewer than five are present, so
 * five is the most the grid shows. Each bitmap cell has a delete button that reports the cell's
 * position to the InitGridListener, which must be set through setmInitGridListener before any
 * delete is tapped. The adapter keeps the caller's list itself, so the caller changes the list and
 * the grid shows the change on its next redraw.
 */
package com.sollelix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldarel.soya.R;

import java.util.ArrayList;

public class CreateCourseAdapter extends BaseAdapter {
	
	private Activity context;
	private LayoutInflater listContainer;
	private ArrayList<Bitmap> list;
	private InitGridListener mInitGridListener;
	
	public CreateCourseAdapter(Activity context,ArrayList<Bitmap> list) {
        this.list = list;
        this.context = context;
        listContainer = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		// With three bitmaps the grid has four cells, the last being the add cell; with five it
		// has five cells and no add cell.
		return list.size() < 5 ? list.size() + 1 : list.size(); // 比list多1个，显示加载图
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	/**
	 * Only read and written through its getter and setter; getView does not use it.
	 */
	private int selectedPosition = -1;// 选中的位置

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
        final int sign = position;
        if (view == null) {
            // 获取item_published_grid布局文件的视图
        	holder = new ViewHolder();
        	view = listContainer.inflate(R.layout.item_published_grid, null);

            // 获取控件对象
            holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
            holder.bt = (ImageView) view.findViewById(R.id.item_grida_bt);

            // 设置控件集到convertView
            view.setTag(holder);
        } else{
        	holder = (ViewHolder) view.getTag();
        }
		// The cell one past the last bitmap is the add cell.
		if (position == list.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(
	                context.getResources(), R.drawable.child_image_normal));
				// The add cell hides the delete button and the word label that bitmap cells show.
				holder.bt.setVisibility(View.GONE);
				view.findViewById(R.id.item_grida_word).setVisibility(View.GONE);
			if (position == 5) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			holder.image.setImageBitmap(list.get(position));
			holder.bt.setVisibility(View.VISIBLE);
			view.findViewById(R.id.item_grida_word).setVisibility(View.VISIBLE);
			// sign is the cell position, which equals the bitmap's index in the list.
			holder.bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mInitGridListener.deleteImage(sign);
				}
			});
		} 
		return view;
	}
	
	public void setmInitGridListener(InitGridListener mInitGridListener) {
		this.mInitGridListener = mInitGridListener;
	}

	public interface InitGridListener{
		public void gridViewInit();
		public void deleteImage(int sign);
	}
	
	public class ViewHolder {
        public ImageView image;
        public ImageView bt;
    }

}
