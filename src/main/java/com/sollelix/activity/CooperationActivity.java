/*
 * Shows the cooperation contact screen with business and media entries.
 */
package com.sollelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarel.soya.R;

public class CooperationActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout _rl_imageBack;
	private RelativeLayout _rl_business;
	private RelativeLayout _rl_media;
	private TextView _tv_businessMail;
	private TextView _tv_mediaMail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cooperation);
		
		initView();
	}
	
	public void initView(){
		_rl_imageBack = (RelativeLayout) findViewById(R.id.rl_imageback);
		_rl_business = (RelativeLayout) findViewById(R.id.rl_business);
		_rl_media = (RelativeLayout) findViewById(R.id.rl_media);
		
		_tv_businessMail =(TextView) findViewById(R.id.tv_businessMail);
		_tv_mediaMail = (TextView) findViewById(R.id.tv_mediaMail);
		// Only the back area gets a click listener; the other views are only looked up.
		_rl_imageBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_imageback:
			finish();
			break;

		}
	}

}
