/*
 * Shows a two-choice dialog with the same radio-pair behaviour: a First box for value 0 and an
 * Again box for value 1, held in mCurrentValue. The full constructor inflates and wires the views.
 * The caller sets the confirm handler and reads the choice through getCheckedIndex or getKey.
 * Cancel only dismisses.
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

public class MyTreatTypeDialog extends Dialog {

	private String mKey = null;
	private int mCurrentValue = 1;

	Context context;
	private Button mConfirm;

	public MyTreatTypeDialog(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("ResourceAsColor")
	public MyTreatTypeDialog(Context context, int theme, int layoutId, int titleId, String strKey, int nType) {
		super(context, theme);
		this.context = context;
		setContentView(layoutId);
		mKey = strKey;
		mCurrentValue = nType;

		TextView tvTitle = (TextView)findViewById(R.id.single_title);
		tvTitle.setText(titleId);
		final CheckBox checkFirst = (CheckBox) findViewById(R.id.checkBoxFirst);
		final CheckBox checkAgain = (CheckBox) findViewById(R.id.checkBoxAgain);

		// nType 0 checks First and 1 checks Again; any other value leaves the layout's default
		// states.
		if (mCurrentValue == 0) {
			checkFirst.setChecked(true);
			checkAgain.setChecked(false);
		}
		else if (mCurrentValue == 1) {
			checkFirst.setChecked(false);
			checkAgain.setChecked(true);
		}

		final Button cancel = (Button) findViewById(R.id.single_cancel);

		// The re-entrant setChecked calls between the two listeners settle with exactly one box
		// checked. For example, tapping a checked First box unchecks it, which checks Again and
		// stores 1.
		checkFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonview,
										 boolean isChecked) {
				if (isChecked) {
					checkFirst.setChecked(true);
					checkAgain.setChecked(false);
					mCurrentValue = 0;
				} else {
					checkFirst.setChecked(false);
					checkAgain.setChecked(true);
					mCurrentValue = 1;
				}
			}
		});
		checkAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonview,
										 boolean isChecked) {
				if (isChecked) {
					checkFirst.setChecked(false);
					checkAgain.setChecked(true);
					mCurrentValue = 1;
				} else {
					checkFirst.setChecked(true);
					checkAgain.setChecked(false);
					mCurrentValue = 0;
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyTreatTypeDialog.this.dismiss();
			}
		});

		mConfirm = (Button) findViewById(R.id.single_confirm);
	}

	/**
	 * Requires the full constructor, the only one that sets mConfirm.
	 */
	public void setOnClickListenerForConfirm(View.OnClickListener l) {
		mConfirm.setOnClickListener(l);
	}

	/**
	 * Reads the views, so it returns 1 only when Again alone is checked, and 0 in every other
	 * state.
	 */
	public int getCheckedIndex() {

		final CheckBox checkFirst = (CheckBox) findViewById(R.id.checkBoxFirst);
		final CheckBox checkAgain = (CheckBox) findViewById(R.id.checkBoxAgain);

		if (!checkFirst.isChecked() && checkAgain.isChecked())
		{
			return 1;
		}
		else {
			return 0;
		}
	}

	/**
	 * Uses mCurrentValue, mapping 0 to the treat_first string and any other value to treat_again.
	 */
	public String getKey() {
			return (String) ((mCurrentValue == 0) ? context.getResources().getText(R.string.treat_first) : context.getResources().getText(R.string.treat_again));
	}
}
