/*
 * Fills a grid with one image per URL, loaded through ImageLoader with iv_model as the
 * placeholder. Tapping a cell loads the image again as a Bitmap and, on success, makes it the only
 * entry in the shared static list PhotoActivity.bitmap before starting PhotoActivity with index 0.
 * Bitmaps already in that list are recycled first, so nothing may still draw them afterwards.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldarel.soya.R;
import com.sollelix.activity.PhotoActivity;
import com.sollelix.utils.DisplayImageOptionsUtils;

import java.util.ArrayList;

/**
 * 显示教程下面的图片
 */
public class CourseImagAdapter extends BaseAdapter {
	
	private ArrayList<Bitmap > mListBitmap;
	private Context context;
	private ArrayList<String> urlList;

	/**
	 * Keeps the given URL list itself; a null list shows no cells.
	 */
	public CourseImagAdapter(Context context, ArrayList<String> urlList) {
		this.urlList = urlList;
		this.context = context;
		mListBitmap = new ArrayList<Bitmap>();
	}

	@Override
	public int getCount() {
		return urlList == null || urlList.isEmpty() ? 0 : urlList.size();
	}

	@Override
	public Object getItem(int i) {
		return urlList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public class ViewHolder {
        public ImageView image;
    }
	
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		
		
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_published_grid_2,null);
                holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
                
                view.setTag(holder);
			} else { 
				holder = (ViewHolder) view.getTag();
			}
			
			// Runs on every bind, so a recycled cell is pointed at the URL for its new position.
			ImageLoader.getInstance().displayImage(urlList.get(position), holder.image,DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
			
				holder.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// loadImage loads off the UI thread and calls back on it; when the load
						// fails, no viewer is opened.
						ImageLoader.getInstance().loadImage(urlList.get(position), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
								// Only a decoded bitmap replaces the shared list; a null result
								// leaves PhotoActivity.bitmap as it was.
								if(bitmap!=null) {
									// Recycling frees each previous bitmap's pixel memory; a
									// recycled bitmap can no longer be drawn, so this happens
									// before the list is cleared and refilled.
									for(Bitmap b:PhotoActivity.bitmap){
										b.recycle();
									}
									PhotoActivity.bitmap.clear();
									PhotoActivity.bitmap.add(bitmap);
									Intent intent = new Intent(context, PhotoActivity.class);
									// Index 0 points at the single bitmap just added.
									intent.putExtra("ID", 0);
									context.startActivity(intent);
								}
							}
						});
						
					}
				});

		return view;
	}

}
