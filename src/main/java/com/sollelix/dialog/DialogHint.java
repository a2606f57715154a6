/*
 * Shows a confirmation dialog with a message and Cancel/OK buttons. Cancel only closes it, while
 * OK first runs the caller's listener and then closes it. The constructors only store values, and
 * the views are bound in onCreate when the dialog is first shown.
 */
package com.sollelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldarel.soya.R;

public class DialogHint extends Dialog implements View.OnClickListener{

	private View.OnClickListener listener;
	private Context context;
	private String notice;
	private TextView noticeText;
	private Class<?> targetClass;
	
	public DialogHint(Context context,String string,Class<?> targetClass,View.OnClickListener listener) {
		super(context,R.style.Dialog);
		this.notice = string;
		this.context = context;
		this.targetClass = targetClass;
		this.listener = listener;
	}
	
	public DialogHint(Context context,String string,View.OnClickListener listener){
		super(context,R.style.Dialog);
		this.notice = string;
		this.context = context;
		this.listener = listener;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hint);
		// Touching outside closes the dialog the same way Cancel does, without calling the
		// listener.
		setCanceledOnTouchOutside(true);
		noticeText = (TextView)findViewById(R.id.dialog_notice_text);
		findViewById(R.id.dialog_hint_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_hint_ok).setOnClickListener(this);
		noticeText.setText(notice);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.dialog_hint_cancel:
			dismiss();
			break;
		case R.id.dialog_hint_ok:
			// The listener is called before dismiss and receives the OK button as its view.
			listener.onClick(v);
			dismiss();
			break;
		}
	}
}
