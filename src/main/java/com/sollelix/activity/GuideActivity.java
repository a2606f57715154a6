/*
 * Shows guide pages in a ViewPager, one per entry of PAGE_TEXTS, each on the background color at
 * the same index. Only the last page shows a start button. Tapping it finishes this screen, first
 * opening MainActivity unless the intent set isFunction to true.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldarel.soya.R;

/**
 * 功能引导：几页介绍，最后一页的按钮返回（从"关于"进入时）或进入主界面
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Both arrays are read with the same index, so they must stay the same length; getCount counts
	 * only PAGE_TEXTS.
	 */
	private static final int[] PAGE_TEXTS = { R.string.guide_page_1,
			R.string.guide_page_2, R.string.guide_page_3 };
	private static final int[] PAGE_COLORS = { R.color.guide_page_1_bg,
			R.color.guide_page_2_bg, R.color.guide_page_3_bg };

	private boolean mIsFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Defaults to false when the extra is absent, which makes the start button go on to
		// MainActivity.
		mIsFunction = getIntent().getBooleanExtra("isFunction", false);
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new GuideAdapter());
	}

	private void onStartClick() {
		if (!mIsFunction) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_TEXTS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view is also its key, because instantiateItem returns the view it added.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(
					R.layout.item_guide_page, container, false);
			page.setBackgroundColor(getResources().getColor(PAGE_COLORS[position]));
			((TextView) page.findViewById(R.id.guide_caption)).setText(PAGE_TEXTS[position]);
			// A new view is inflated for every position, so the start button is shown only on the
			// last page, for example position 2 of 3.
			if (position == PAGE_TEXTS.length - 1) {
				View start = page.findViewById(R.id.guide_start);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onStartClick();
					}
				});
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
