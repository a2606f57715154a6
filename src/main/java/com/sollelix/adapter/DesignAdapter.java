/*
 * Binds Position items into rows wrapped in SlideView, each showing category, product name, amount
 * and a two-row grid of 16 tooth images highlighted from the item's check array. At most one row
 * stays slid open: the slide listener collapses the previously opened SlideView and remembers the
 * newly opened one in mLastSlideViewWithStatusOn. Each bind stores the row's SlideView into its
 * Position and collapses it. Tapping a row's delete holder calls the registered onRefreshItem with
 * the row index, so setRefreshItem must be called before that tap.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.activity.AgainActivity;
import com.sollelix.bean.Position;
import com.sollelix.view.SlideView;

import java.util.ArrayList;

public class DesignAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Position> mDesignList;
	private onRefreshItem mRefreshItem;

	/**
	 * Eight highlight drawables, index 0 to 7, shared by both halves of each jaw row.
	 */
	private int[] mToothPosition = { R.drawable.teeth_position1_click,
			R.drawable.teeth_position2_click, R.drawable.teeth_position3_click,
			R.drawable.teeth_position4_click, R.drawable.teeth_position5_click,
			R.drawable.teeth_position6_click, R.drawable.teeth_position7_click,
			R.drawable.teeth_position8_click };

	/**
	 * Overwritten on every bind with the current Position's array; it holds nothing between binds.
	 */
	private boolean[][] isChecked;
	/**
	 * The one row currently slid open, or null when none has been opened.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	public DesignAdapter(Context activity) {
		mContext = activity;
	}

	public void setData(ArrayList<Position> list) {
		mDesignList = list;
	}

	@Override
	public int getCount() {
		return mDesignList == null ? 0 : mDesignList.size();
	}

	@Override
	public Object getItem(int i) {
		return mDesignList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		// getView always returns a SlideView, so any recycled view can be cast back to one.
		SlideView slideView = (SlideView) view;
		if (slideView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.design_item_layout, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SlideView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {

					// Sliding the same row again must not collapse it.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// the item has been slid open
					if (status == SlideView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SlideView) view;
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		// Collapsing on bind stops a recycled SlideView from appearing open for a different row.
		Position position = mDesignList.get(i);
		position.slideView = slideView;
		position.slideView.shrink();

		// The instanceof test only matches when the adapter was built with the AgainActivity
		// itself as its context.
		if (mContext instanceof AgainActivity) { // 再次下单时影藏数量
			holder.layoutNum.setVisibility(View.GONE);
		} else {
			holder.layoutNum.setVisibility(View.VISIBLE);
		}
		holder.tooth_category.setText(position.getCateory());
		holder.productName.setText(position.getName());
		// Concatenating with "" turns the amount into a string before it is shown.
		holder.tooth_color.setText(position.getAmount() + "");
		isChecked = position.getIsChecked();
		// When the Position has no check array, the tooth grid is not changed.
		if (isChecked != null) {
			for (int row = 0; row < 2; row++) {

				for (int j = 0; j < 16; j++) {
					if (isChecked[row][j]) {
						// The left half is mirrored and the right half is direct: j 0 uses
						// drawable 7 and j 7 uses drawable 0, while j 8 uses drawable 0 and j 15
						// uses drawable 7.
						if (j < 8) {
							holder.mToothPosition[row][j]
									.setImageResource(mToothPosition[7 - j]);
						} else {
							holder.mToothPosition[row][j]
									.setImageResource(mToothPosition[j - 8]);
						}
					} else {
						// Unchecked slots are cleared so a recycled row keeps no highlight from
						// its previous item.
						holder.mToothPosition[row][j].setImageDrawable(null);
					}
				}
			}
		}

		// The captured index i is the position at bind time, so the listener receives the row's
		// adapter position.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRefreshItem.onRefresh(i);

			}
		});

		return slideView;
	}

	public void setRefreshItem(onRefreshItem refresh) {
		mRefreshItem = refresh;
	}

	public interface onRefreshItem {
		void onRefresh(int i);
	}

	private static class ViewHolder {

		private LinearLayout layoutNum;
		private ViewGroup deleteHolder;
		public TextView productName;
		public TextView tooth_category;
		public TextView tooth_color;
		public LinearLayout tooth_top;
		private LinearLayout tooth_bottom;
		private ImageView[][] mToothPosition;

		ViewHolder(View view) {
			tooth_category = (TextView) view
					.findViewById(R.id.tooth_category);
			tooth_color = (TextView) view.findViewById(R.id.tooth_num);
			productName = (TextView) view.findViewById(R.id.productName);
			tooth_top = (LinearLayout) view.findViewById(R.id.tooth_top_item);
			tooth_bottom = (LinearLayout) view
					.findViewById(R.id.tooth_bottom_item);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			layoutNum =(LinearLayout) view.findViewById(R.id.layout_num);

			// Assumes each jaw layout has at least 16 children, all ImageViews; slot j is the j-th
			// child, with row 0 from the top layout and row 1 from the bottom one.
			mToothPosition = new ImageView[2][16];
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 16; j++) {
					if (i == 0) {
						mToothPosition[i][j] = (ImageView) tooth_top
								.getChildAt(j);
					} else {
						mToothPosition[i][j] = (ImageView) tooth_bottom
								.getChildAt(j);
					}
				}
			}
		}
	}
}
