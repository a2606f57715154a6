/*
 * Custom title bar that inflates a fixed layout into itself and offers setters for a left icon
 * button, the title text, and a right button that is either an icon or text. Every constructor
 * runs init, so the views are looked up once and the setters only change views that already exist.
 */
package com.sollelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarel.soya.R;

/**
 * 
 * 标题栏
 * 
 * 
 */
public class TitleBar extends RelativeLayout{
	private ImageView iv_left;
	private RelativeLayout rl_left;
	private TextView tv_title;
	private TextView tv_right;
	private RelativeLayout rl_right;
	private ImageView iv_right;
	private View titleView;
	public TitleBar(Context context) {
		super(context);
		this.init(context);
	}
	public TitleBar(Context context,AttributeSet attrs){
		super(context,attrs);
		this.init(context);
	}
	public TitleBar(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.init(context);
	}
	public void init(Context context){
		// The layout is inflated without a parent, so its size comes from the params passed to
		// addView below: full width and content height.
		titleView = LayoutInflater.from(context).inflate(R.layout.titlebar, null);
		rl_left = (RelativeLayout) titleView.findViewById(R.id.rl_left);
		iv_left = (ImageView)titleView.findViewById(R.id.iv_left);
		tv_title = (TextView)titleView.findViewById(R.id.tv_title);
		rl_right = (RelativeLayout) titleView.findViewById(R.id.rl_right);
		iv_right = (ImageView) titleView.findViewById(R.id.iv_right);
		tv_right = (TextView) titleView.findViewById(R.id.tv_right);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(titleView, layoutParams);
	}
	public void setLeftButton(int resourseId,OnClickListener onClickListener){
		iv_left.setImageResource(resourseId);
		// The listener goes on the surrounding container, so the whole left area responds, not
		// just the icon.
		rl_left.setOnClickListener(onClickListener);
	}
	public void setTitle(String title){
		tv_title.setText(title);
	}
	public void setTitle(int titleId){
		tv_title.setText(getResources().getText(titleId));
	}
	/**
	 * 设置右侧按钮为图片按钮
	 * @param resourseId
	 * @param onClickListener
	 */
	public void setRightImageButton(int resourseId,OnClickListener onClickListener){
		// This method and setRightTextButton set visibility in opposite ways, so whichever was
		// called last decides whether the icon or the text shows. The click listener is likewise
		// set on the container.
		iv_right.setImageResource(resourseId);
		iv_right.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.GONE);
		rl_right.setOnClickListener(onClickListener);
	}
	/**
	 * 设置右侧按钮为文字按钮
	 * @param text
	 * @param onClickListener
	 */
	public void setRightTextButton(String text,OnClickListener onClickListener){
		tv_right.setText(text);
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		rl_right.setOnClickListener(onClickListener);
	}
}
