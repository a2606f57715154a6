/*
 * Shows the about screen and routes taps on its four rows through one click listener. The back row
 * closes the screen, and the function row opens GuideActivity. The terms row opens
 * ServiceTermsActivity, and the phone row passes a fixed number to DialogUtils.contactsFcDialog.
 * initView must run after setContentView because it looks the rows up in that layout.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.teldarel.soya.R;
import com.sollelix.dialog.DialogUtils;

/**
 * 关于Soya
 *
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout _rl_imageback;
    private RelativeLayout _rl_function;
    private RelativeLayout _rl_serviceTerms;
    private RelativeLayout _rl_soyaPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_soya);
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        _rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
        _rl_function = (RelativeLayout) findViewById(R.id.rl_function);
        _rl_serviceTerms = (RelativeLayout) findViewById(R.id.rl_serviceTerms);
        _rl_soyaPhone = (RelativeLayout) findViewById(R.id.rl_soyaPhone);

        // ////////设置监听
        _rl_imageback.setOnClickListener(this);
        _rl_function.setOnClickListener(this);
        _rl_serviceTerms.setOnClickListener(this);
        _rl_soyaPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four rows share this listener, so the view id picks the action. An id with no case
        // here is ignored.
        switch (v.getId()) {
            case R.id.rl_imageback:
                this.finish();
                break;
            case R.id.rl_function:
                Intent intent = new Intent(AboutActivity.this, GuideActivity.class);
                // Only this entry path marks the launch with isFunction set to true.
                intent.putExtra("isFunction", true);
                startActivity(intent);
                break;
            case R.id.rl_serviceTerms:
                startActivity(new Intent(AboutActivity.this, ServiceTermsActivity.class));
                break;
            case R.id.rl_soyaPhone:
                DialogUtils.contactsFcDialog(this, "4000000000");
                break;
        }
    }
}
