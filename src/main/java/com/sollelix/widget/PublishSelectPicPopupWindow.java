/*
 * Bottom popup inflated from popup_select_pic. One caller-supplied click listener serves both the
 * take-photo and pick-photo buttons, and cancel only dismisses. A tap on the area above the button
 * panel also dismisses.
 */
package com.sollelix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.teldarel.soya.R;

/**
 * 底部弹出的选择图片窗口：拍照（R.id.btn_take_photo）、从相册选择（R.id.btn_pick_photo）交给调用方的监听处理，
 * 取消只关闭窗口。
 */
public class PublishSelectPicPopupWindow extends PopupWindow {

	private View _menuView;
	private Button _btn_take_photo;
	private Button _btn_pick_photo;
	private Button _btn_cancel;

	public PublishSelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_menuView = inflater.inflate(R.layout.popup_select_pic, null);
		_btn_take_photo = (Button) _menuView.findViewById(R.id.btn_take_photo);
		_btn_pick_photo = (Button) _menuView.findViewById(R.id.btn_pick_photo);
		_btn_cancel = (Button) _menuView.findViewById(R.id.btn_cancel);
		_btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		_btn_take_photo.setOnClickListener(itemsOnClick);
		_btn_pick_photo.setOnClickListener(itemsOnClick);

		this.setContentView(_menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes focus while shown, which lets the back key close it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Semi-transparent black fill behind the panel, which also gives the popup a non-null
		// background.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点在按钮区域上方时关闭窗口
		_menuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout within the root view is the panel's upper edge, so taps
				// released above it fall outside the panel.
				int height = _menuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				// The buttons consume their own touches first, so this listener only sees touches
				// outside them, and returning true consumes those.
				return true;
			}
		});
	}
}
