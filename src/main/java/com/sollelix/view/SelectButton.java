/*
 * A two-part horizontal toggle that builds its own two equal-width text segments once it is
 * inflated. Each tap resets both segments to their normal backgrounds and marks the tapped one as
 * pressed. It then reports 0 for left or 1 for right to an optional listener.
 */
package com.sollelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldarel.soya.R;

public class SelectButton extends LinearLayout implements View.OnClickListener{

	/**
	 * Used when inflating from XML; leftView and rightView are created only in onFinishInflate, so
	 * they stay null until inflation finishes.
	 */
	public SelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SelectButton(Context context) {
		super(context);
	}
	
	public TextView leftView;
	public TextView rightView;
	
	/**
	 * Order matters to onFinishInflate and onClick: 0 left pressed, 1 left normal, 2 right
	 * pressed, 3 right normal.
	 */
	private int[] viewBg = new int[]{R.drawable.left_button_press, R.drawable.left_button_normal, R.drawable.right_button_press, R.drawable.right_button_normal};
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.select_button_bg);
		leftView = new TextView(getContext());
		rightView = new TextView(getContext());
		// Zero width with weight 1 on both children splits the width equally; indexes 0 and 1 keep
		// left before right.
		addView(leftView, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		addView(rightView, 1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		leftView.setBackgroundResource(viewBg[1]);
		rightView.setBackgroundResource(viewBg[3]);
	}
	
	private OnSelectClickListener listener;
	
	@Override
	public void onClick(View v) {
		// Both are reset first so only the tapped side stays pressed, e.g. tapping right after
		// left clears the left highlight.
		leftView.setBackgroundResource(viewBg[1]);
		rightView.setBackgroundResource(viewBg[3]);
		if(v == leftView){
			leftView.setBackgroundResource(viewBg[0]);
			if(listener != null){
				listener.onViewClick(v, 0);
			}
		}else if(v == rightView){
			rightView.setBackgroundResource(viewBg[2]);
			if(listener != null){
				listener.onViewClick(v, 1);
			}
		}		
	}
	
	public void setOnSelectClickListener(OnSelectClickListener selectListener){
		this.listener = selectListener;
	}
	public interface OnSelectClickListener{
		void onViewClick(View buttonView, int which);
	}
}
