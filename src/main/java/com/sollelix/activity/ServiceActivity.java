/*
 * Service-center screen with three rows. Back closes it, and feedback opens the feedback screen
 * and closes this one, so going back from feedback does not return here. The phone row opens a
 * contact dialog for the service hotline number.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldarel.soya.R;
import com.sollelix.dialog.DialogUtils;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout _rl_imageback;
	private LinearLayout _ll_phone_advisory;
	private LinearLayout _ll_idea_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_center);
		initView();
	}

	public void initView() {
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_ll_idea_feedback = (LinearLayout) findViewById(R.id.ll_idea_feedback);
		_ll_phone_advisory = (LinearLayout) findViewById(R.id.ll_phone_advisory);
		_rl_imageback.setOnClickListener(this);
		_ll_idea_feedback.setOnClickListener(this);
		_ll_phone_advisory.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_imageback:
			finish();
			break;
		case R.id.ll_idea_feedback:
			Intent intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll_phone_advisory:
			// The hotline number is passed to the dialog as a literal string.
			DialogUtils.contactsFcDialog(this, "4001234567");
			break;
		default:
			break;
		}
	}

}
