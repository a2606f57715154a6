/*
 * Shows a bottom popup holding a DatePicker and reports the chosen day through a listener when the
 * submit button is pressed. A caller creates it, sets the listener, then calls the five-argument
 * showAtLocation, which first moves the picker to the given date and then shows the window. Both
 * buttons close the window; only submit with a listener set produces a callback.
 */
package com.sollelix.datepic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.teldarel.soya.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 底部弹出的日期选择窗：选好年月日后点"确定"，通过 OnTimeSelectListener 返回所选日期（当天 0 点）。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	/** 选择的内容；调用方只用年月日，构造时的 Type 不改变选择器 */
	public enum Type {
		YEAR_MONTH_DAY
	}

	private View mRootView;
	private DatePicker mDatePicker;
	private OnTimeSelectListener mTimeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		mRootView = LayoutInflater.from(context).inflate(R.layout.popup_date_picker, null);
		mDatePicker = (DatePicker) mRootView.findViewById(R.id.timepicker);
		mRootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		mRootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		setContentView(mRootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		// PopupWindow closes on an outside touch only when a background drawable is set, so the
		// transparent drawable is what makes setOutsideTouchable work.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 显示选择窗，并把选择器先定在 date 这一天（null 时为今天）。
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// DatePicker counts months from 0, as Calendar does, so Calendar.MONTH passes straight
		// through without adjustment.
		mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit && mTimeSelectListener != null) {
			Calendar calendar = Calendar.getInstance();
			// clear zeroes every field, so after only the date is set the result is that day at
			// 00:00:00.000 instead of carrying the current time of day.
			calendar.clear();
			calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			mTimeSelectListener.onTimeSelect(calendar.getTime());
		}
		// Runs for both buttons, and also for submit when no listener is set, so every click
		// closes the window.
		dismiss();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		mTimeSelectListener = timeSelectListener;
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}
