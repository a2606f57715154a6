/*
 * A bottom popup offering two image sources, picking an existing picture or taking a photo. Both
 * image views report to the caller's listener, which tells them apart by view id. Releasing a
 * touch on the dimmed area above choosepic_layout dismisses it.
 */
package com.sollelix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teldarel.soya.R;

public class ChoosepicPopuWindow extends PopupWindow {

	private View _choosePicView;
	private ImageView _from_pic;
	private ImageView _from_take_photo;
	
	/**
	 * The listener gets clicks on both options; nothing here dismisses the window after a choice,
	 * so the caller decides when to close it.
	 */
	public ChoosepicPopuWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 引入窗口配置文件
        _choosePicView = inflater.inflate(R.layout.image_request, null);
		// 各控件实例化
        _from_pic = (ImageView) _choosePicView.findViewById(R.id.from_pic);
        _from_take_photo = (ImageView) _choosePicView.findViewById(R.id.from_take_photo);


		// 设置按钮监听
        _from_pic.setOnClickListener(itemsOnClick);
        _from_take_photo.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(_choosePicView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// _choosePicView点击事件，当点击choosepic_layout外层时，窗口消失
		_choosePicView.setOnTouchListener(new View.OnTouchListener() {

		// The release point is measured in _choosePicView coordinates against the top of
		// choosepic_layout, so only ACTION_UP above the panel dismisses. Returning true consumes
		// every touch on the root view.
		public boolean onTouch(View v, MotionEvent event) {
			// 设置在XML的id
			int height = _choosePicView.findViewById(R.id.choosepic_layout).getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					dismiss();
				}
			}

			return true;
			}
		});

	}
}
