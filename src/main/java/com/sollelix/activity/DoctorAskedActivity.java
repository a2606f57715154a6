/*
 * Edits a doctor's inquiry text of at most 300 characters. The screen starts from the "advice"
 * extra, shows how many characters remain, and returns the trimmed text as "asked" with RESULT_OK.
 * Leaving after any edit asks for confirmation first.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.dialog.DialogHint;
import com.sollelix.utils.MyTextWatcher;
import com.sollelix.utils.ToastUtils;
import com.sollelix.widget.TitleBar;

/**
 * 医生问诊单
 */
public class DoctorAskedActivity extends BaseActivity {

    /**
     * Enforced on raw input by the LengthFilter and used for the remaining-count display.
     */
    private int MAX_COUNT = 300;
    private String content;
    private TitleBar mTitleBar;
    private EditText metAsked;
    private Button mBtnSave;
    /**
     * Set on the first text change and never reset; decides whether leaving asks for confirmation.
     */
    private boolean isModify;
	private TextView metRemind;
    private DialogHint mDialogHint;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_asked);
        init();
		super.onCreate(savedInstanceState);
	}

    public void init(){
        content = getIntent().getStringExtra("advice");
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		metAsked = (EditText) findViewById(R.id.etDisease);
		metRemind = (TextView) findViewById(R.id.tvReminedCount);
        mBtnSave = (Button) findViewById(R.id.btnSave);
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String doctorAsked = metAsked.getText().toString().trim();
				// A blank or all-space entry is refused, so the result never carries an empty
				// string.
				if(doctorAsked == null || doctorAsked.equals("")){
					ToastUtils.shortShow(R.string.tip_add_content);
					return;
				}else{
					Intent intent = new Intent();
					intent.putExtra("asked", doctorAsked);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// Prefilled before the watcher is added, so loading the extra does not mark the text as
		// modified.
		metAsked.setText(content);
		mTitleBar.setLeftButton(R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isModify){
					mDialogHint.show();
				}else{
					finish();
				}
			}
		});
		mTitleBar.setTitle(R.string.doctor_asked);
        InputFilter[] filters = { new InputFilter.LengthFilter(MAX_COUNT) };
        metAsked.setFilters(filters);
        addTextChangeListener();
        // Confirming discards the edit and finishes without setting a result.
        mDialogHint = new DialogHint(this,
                getResources().getString(R.string.tip_save_content), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addTextChangeListener() {
        metAsked.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isModify = true;
                content = metAsked.getText().toString().trim();
                // Counts against the trimmed text. For example, "ab " shows 298, while the filter
                // still allows 300 raw characters.
                metRemind.setText(""+(MAX_COUNT-content.length()));
            }
        });
    }

	@Override
	public void onBackPressed() {
		if (isModify) {
			mDialogHint.show();
		} else {
			super.onBackPressed();
		}
	}
}
