/*
 * Code-verification dialog. The full constructor shows the given text in a label above an empty
 * entry box, wires cancel to dismiss and posts a delayed keyboard toggle. A single caller listener
 * serves both the confirm button and the send-code button, and the caller reads the entry back
 * with getSingleText.
 */
package com.sollelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldarel.soya.R;

public class MyVerifyDialog extends Dialog {
	private Button mConfirm;
	private EditText mEtSingleText;
	private Button btn_verifyPhone;
	Context context;

	public MyVerifyDialog(Context context) {
		super(context);
		this.context = context;

	}

	public MyVerifyDialog(Context context, int layout, int style,
			int single_title, String strKey, String strSingleText) {
		super(context, style);
		this.context = context;
		setContentView(layout);

		TextView tvTitle = (TextView) findViewById(R.id.single_title);
		tvTitle.setText(single_title);

		TextView tv_phoneVerifier = (TextView) findViewById(R.id.tv_phoneVerifier);
		// strSingleText fills this label, not the edit box, which starts empty.
		tv_phoneVerifier.setText(strSingleText);

		btn_verifyPhone = (Button) findViewById(R.id.btn_verifyCode);

		mEtSingleText = (EditText) findViewById(R.id.single_text);

		Button cancel = (Button) findViewById(R.id.single_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		mConfirm = (Button) findViewById(R.id.single_confirm);

		// show the soft keyboard shortly after the dialog is built
		mHandler.sendEmptyMessageDelayed(0, 34);
	}

	/**
	 * A field initializer, so it exists before the constructor body sends its delayed message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		};
	};

	/**
	 * Both buttons share l, so the listener has to tell them apart by the clicked view's id,
	 * R.id.btn_verifyCode or R.id.single_confirm. Neither click dismisses the dialog.
	 */
	public void setOnClickListenerForConfirm(View.OnClickListener l) {
		mConfirm.setOnClickListener(l);
		btn_verifyPhone.setOnClickListener(l);
	}

	public String getSingleText() {
		return mEtSingleText.getText().toString();
	}

}
