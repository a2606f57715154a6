/*
 * Shows the service terms page in a WebView, with a back control that closes the screen. getUrl is
 * a static helper that appends the stored token to a URL.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.teldarel.soya.R;
import com.sollelix.utils.UserInfoUtils;

public class ServiceTermsActivity extends BaseActivity {
	
	private WebView mWebView;
	private RelativeLayout mImageBack;
	private Dialog mDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and views must be in place before initData, which loads the page into
		// mWebView.
		setContentView(R.layout.service_terms);
		mWebView = (WebView) findViewById(R.id.webView_terms);
		mImageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		initData();
		super.onCreate(savedInstanceState);
	}

	public void initData() {
		mDialog = new Dialog(ServiceTermsActivity.this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		String url = "https://api.dental-lab.example:8801/1.1.3/public/view/html/service.html";
		mWebView.loadUrl(url);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setSupportZoom(true);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the network
		// only when nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Together with overview mode below, a wide viewport lets the page render at its own width
		// and zoom out to fit the screen.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
	}

	@Override
	protected void setListener() {
		super.setListener();
		
		mImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 条款地址拼接 token
	 */
	public static String getUrl(String url,Context ctx){
		// Plain concatenation inserts no separator, so the url passed in must already end in "?"
		// or "&". For example, "a.html?" with token "t1" gives "a.html?token=t1".
		return url + "token=" +UserInfoUtils.readToken(ctx);
	}
}
