/*
 * Shows a two-choice dialog whose check boxes behave as a radio pair and keep the choice in
 * mCurrentValue as 1 or 2. The choices are male/female by default, or two labels the caller
 * supplies. The full constructor sets and wires the layout, so the views exist before show. The
 * caller attaches its own confirm handler and reads getCheckedIndex or getKey. Cancel only
 * dismisses.
 */
package com.sollelix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teldarel.soya.R;

public class MyRadioDialog extends Dialog {

	private String mKey = null;
	private int mCurrentValue = 1; // 1=men  2=female

	Context context;
	String[] category;
	
	private Button mConfirm;

	public MyRadioDialog(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("ResourceAsColor")
	public MyRadioDialog(Context context, int theme, int layoutId, int titleId, String[] category, String strKey, int nSex) {
		super(context, theme);
		this.context = context;
		this.category = category;
		setContentView(layoutId);

		// A value other than 1 or 2 leaves both boxes as the layout defines them, and getKey then
		// treats it as the second choice.
		mCurrentValue = nSex;

		TextView tvTitle = (TextView)findViewById(R.id.single_title);
		tvTitle.setText(titleId);
		
		TextView tv1 = (TextView)findViewById(R.id.textMale);
		TextView tv2 = (TextView)findViewById(R.id.textFemale);
		// Custom labels are used only when exactly two are given; otherwise the layout's own text
		// stays.
		if (category != null && category.length == 2) {
			tv1.setText(category[0]);
			tv2.setText(category[1]);
		}
		
		final CheckBox checkMale= (CheckBox) findViewById(R.id.checkBoxMale);
		final CheckBox checkFemale = (CheckBox) findViewById(R.id.checkBoxFemale);

		if (mCurrentValue == 1) { // 改为传1,2,默认为男
			checkMale.setChecked(true);
			checkFemale.setChecked(false);
		}
		else if (mCurrentValue == 2) {
			checkMale.setChecked(false);
			checkFemale.setChecked(true);
		}

		final Button cancel = (Button) findViewById(R.id.single_cancel);

		// Each listener's setChecked calls fire the other box's listener, but both end in the same
		// state, so exactly one box stays checked. For example, tapping a checked Male box
		// unchecks it, this branch checks Female, and Female's listener then sets the value to 2.
		checkMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonview,
										 boolean isChecked) {
				if (isChecked) {
					checkMale.setChecked(true);
					checkFemale.setChecked(false);
					mCurrentValue = 1;
				} else {
					checkMale.setChecked(false);
					checkFemale.setChecked(true);
					mCurrentValue = 2;
				}
			}
		});
		checkFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonview,
										 boolean isChecked) {
				if (isChecked) {
					checkMale.setChecked(false);
					checkFemale.setChecked(true);
					mCurrentValue = 2;
				} else {
					checkMale.setChecked(true);
					checkFemale.setChecked(false);
					mCurrentValue = 1;
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRadioDialog.this.dismiss();
			}
		});

		mConfirm = (Button) findViewById(R.id.single_confirm);
	}

	/**
	 * mConfirm is set only by the full constructor, so this works only on a dialog built with it.
	 */
	public void setOnClickListenerForConfirm(View.OnClickListener l) {
		mConfirm.setOnClickListener(l);
	}

	/**
	 * Reads the boxes directly rather than mCurrentValue: it returns 2 only when Female alone is
	 * checked, and 1 in every other state.
	 */
	public int getCheckedIndex() {

		final CheckBox checkMale = (CheckBox) findViewById(R.id.checkBoxMale);
		final CheckBox checkFemale = (CheckBox) findViewById(R.id.checkBoxFemale);

		if (!checkMale.isChecked() && checkFemale.isChecked())
		{
			return 2;
		}
		else {
			return 1;
		}
	}

	public String getKey() {
		if (category != null && category.length == 2)
			return (mCurrentValue == 1) ? category[0] :category[1];
		else return (String) ((mCurrentValue == 1) ? context.getResources().getText(R.string.men) : context.getResources().getText(R.string.female));
	}
}
