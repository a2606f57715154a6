/*
 * Shows an update prompt in the same layout as the hint dialog. OK hands off to a
 * DownLoadApkListener, and how Cancel and Back behave depends on isUpdate. When isUpdate is true
 * the prompt cannot be skipped: outside touches are ignored, and Cancel or Back finishes the host
 * Activity instead of closing the dialog.
 */
package com.sollelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldarel.soya.R;

public class DialogUpdate extends Dialog implements View.OnClickListener{

	private Activity context;
	private String notice;
	private boolean isUpdate;
	private TextView noticeText;
	private DownLoadApkListener listener;
	
	public DialogUpdate(Activity context, String string, boolean isUpdate) {
		super(context,R.style.Dialog);
		this.notice = string;
		this.context = context;
		this.isUpdate = isUpdate;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hint);
		setCanceledOnTouchOutside(false);
		noticeText = (TextView)findViewById(R.id.dialog_notice_text);
		findViewById(R.id.dialog_hint_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_hint_ok).setOnClickListener(this);
		noticeText.setText(notice);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.dialog_hint_cancel:
			if (isUpdate)
				context.finish();
			else dismiss();
			break;
		case R.id.dialog_hint_ok:
			// setDownLoadApkListener must be called before OK is tapped, because the listener is
			// used here without a check.
			listener.downLoad();
			dismiss();
			break;
		}
	}
	
	/**
	 * The default Back handling is not called, so when isUpdate is false Back does nothing.
	 */
	public void onBackPressed() {
		if (isUpdate)
			context.finish();
	}
	
	public void setDownLoadApkListener(DownLoadApkListener listener) {
		this.listener = listener;
	}

	public interface DownLoadApkListener {
		void downLoad();
	}
}
