/*
 * Shows the bitmaps in the static list bitmap in a ViewPager, starting at the index in the int
 * extra "ID", which defaults to 0. Tapping any image finishes the screen. Callers fill the list
 * before launching, and the adapter reads it directly.
 */
package com.sollelix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldarel.soya.R;

import java.util.ArrayList;

/**
 * 查看图片：显示调用方放入 bitmap 的图片，从 extra "ID" 指定的那一张开始，点击图片返回
 */
public class PhotoActivity extends BaseActivity {

	/** 待显示的图片，由调用方填充和回收 */
	public static ArrayList<Bitmap> bitmap = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		ViewPager viewPager = (ViewPager) findViewById(R.id.photo_viewpager);
		viewPager.setAdapter(new PhotoAdapter());
		int id = getIntent().getIntExtra("ID", 0);
		// An index outside the list, such as 5 with three bitmaps, is ignored and the pager stays
		// on page 0.
		if (id >= 0 && id < bitmap.size()) {
			viewPager.setCurrentItem(id);
		}
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads the static list on every call, so the list must not change size while this
			// screen is showing unless the adapter is notified.
			return bitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoActivity.this);
			image.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bm = bitmap.get(position);
			// A null or recycled bitmap leaves its page blank instead of being drawn.
			if (bm != null && !bm.isRecycled()) {
				image.setImageBitmap(bm);
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
