/*
 * Hosts a points-mall web page in a WebView. The page is opened with the stored login token (and a
 * company id when one is passed), and it drives the native screen through a JavaScript bridge
 * named "sy". Bridge calls are honored only while the current page belongs to APP_HOST. They can
 * set a menu button (via a Handler back to the UI thread), start payment and run a JavaScript
 * callback on success, or open a product order screen. The title bar follows page titles through a
 * stack that back navigation pops. Video fullscreen is handled by attaching the player view to the
 * window's decor view.
 */
package com.sollelix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.bean.Order;
import com.sollelix.bean.User;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.dialog.MyDialog;
import com.sollelix.utils.Share;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.utils.UserLoginUtils;
import com.sollelix.utils.Utils;

import java.util.ArrayList;

public class IntegralMallActivity extends BaseActivity implements
		OnClickListener {
	private WebView mWebView;
	private RelativeLayout mImageBack;
	private RelativeLayout mRlShareMall;
	private ImageView mIvLeftImage;
	private TextView mTvLeftTitle;
	private TextView mTvWebTitle;
	private RelativeLayout mFinish;
	private Share mShare;
	private ArrayList<String> titleList;
	private String mTitle;
	private Dialog mDialog;
	private IntegralMallActivity mInstance;
	private String mCompanyId;
	private String mTitleUrl;
	private String callBack;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Written on the UI thread in onPageStarted and read by bridge methods, which WebView calls on
	 * its own background thread; volatile makes the latest value visible there.
	 */
	private volatile boolean mPageOnAppHost;

	private static final String APP_HOST = "app.dental-shop.example";

	/**
	 * Compares only the parsed host, ignoring case; a null URL or a URL without a host returns
	 * false.
	 */
	private static boolean isAppHost(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return APP_HOST.equalsIgnoreCase(uri.getHost());
	}

	/**
	 * 支付请求码
	 */
	private static final int BEGIN_PAY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_integral_mall);
		initView();
		mInstance = this;
		// The login screen is started on top of this one, which stays alive and has already begun
		// loading with whatever token is stored.
		if (!UserLoginUtils.readLoginStatus(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled",
			"JavascriptInterface" })
	public void initView() {
		try {
			// Build.VERSION.SDK is a string, so parsing is wrapped in try and a parse failure just
			// skips hardware acceleration.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCompanyId = getIntent().getStringExtra("companyId");
		mShare = new Share(this);
		mShare.setShareContent(R.string.share_content, "http://www.dental-shop.example", R.drawable.soya_ic_launcher);
		titleList = new ArrayList<String>();
		mDialog = new Dialog(this, R.style.Dialog);
		mImageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		mTvWebTitle = (TextView) findViewById(R.id.tv_webTitle);
		mTvLeftTitle = (TextView) findViewById(R.id.mall_leftTitle);
		mIvLeftImage = (ImageView) findViewById(R.id.mall_leftImage);
		mRlShareMall = (RelativeLayout) findViewById(R.id.rl_share);
		mFinish = (RelativeLayout) findViewById(R.id.finish);
		mWebView = (WebView) findViewById(R.id.webView);
		mRlShareMall.setOnClickListener(this);
		mImageBack.setOnClickListener(this);
		mFinish.setOnClickListener(this);
		// Without a company id the integral page gets only the token. With one, the mechanic index
		// page gets companyId and token; see getUrl.
		if (!Utils.isValue(mCompanyId)) {
			mWebView.loadUrl(getUrl("https://app.dental-shop.example:8802/integral/?", this));
		} else {
			mWebView.loadUrl(getUrl(
					"https://app.dental-shop.example:8802/mechanic/Index?",
					mCompanyId, this));
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM; // 默认
		// High density zooms out (FAR) and low density zooms in (CLOSE); any other density, for
		// example xhdpi, keeps MEDIUM.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		}
		mWebView.getSettings().setDefaultZoom(zoomDensity);
		// Exposes the anonymous object from getSoyaObject to page script as window.sy.
		mWebView.addJavascriptInterface(getSoyaObject(), "sy");
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 获取加载进度
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			/**
			 * 接收到标题
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Every received title is pushed onto titleList; back navigation pops it to
				// restore the previous page's title.
				mInstance.mTitle = title;
				mTvWebTitle.setText(title);
				titleList.add(title);
			}

			@SuppressLint("InlinedApi")
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// 已有全屏视图时直接结束本次请求
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mCustomViewCallback = callback;
				FrameLayout decor = (FrameLayout) getWindow().getDecorView();
				mFullscreenContainer = new FullscreenHolder(
						IntegralMallActivity.this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				mFullscreenContainer.addView(view, lp);
				decor.addView(mFullscreenContainer, lp);
				mCustomView = view;
				// Fullscreen switches to landscape, hides the status bar, and relaunches this
				// activity's own intent from the application context with NEW_TASK and history
				// flags.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				Intent intent = getIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			};

			/**
			 * 退出视频全屏
			 */
			@Override
			public void onHideCustomView() {
				// Reverses onShowCustomView: detaches the container, returns to portrait, clears
				// fullscreen, and tells WebView through the saved callback that the view is gone.
				if (mCustomView != null) {
					FrameLayout decor = (FrameLayout) getWindow()
							.getDecorView();
					decor.removeView(mFullscreenContainer);
					mFullscreenContainer.removeAllViews();
					mFullscreenContainer = null;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mCustomView = null;
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					mCustomViewCallback.onCustomViewHidden();
				}
			}

			// Shows JavaScript alerts in the app's own dialog. Returning true tells WebView the
			// alert is handled, and the script stays blocked until the button calls
			// result.confirm().
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				MyDialog.Builder builder = new MyDialog.Builder(IntegralMallActivity.this);
				builder.setTitle(R.string.app_tip);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
								dialog.dismiss();
							}
						});
				MyDialog dialog = null;
				if (dialog == null) {
					dialog = builder.create();
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
				return true;
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_imageBack:
			// Goes back within the page history first and pops the title stack, always keeping at
			// least one entry; it finishes the activity only when no history is left.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				if (titleList.size() > 1) {
					titleList.remove(titleList.size() - 1);
					mTvWebTitle.setText(titleList.get(titleList.size() - 1));
				}
				mTvLeftTitle.setText("");
			} else {
				finish();
			}
			break;
		case R.id.rl_share:
			// The right button has two roles: once a page has set a menu title through setMenuBtn,
			// it opens that menu's URL; with an empty title it opens the share panel.
			if (!mTvLeftTitle.getText().equals("")) {
				if (mTitleUrl != null && !mTitleUrl.equals("")) {
					mWebView.loadUrl(mTitleUrl);
				}
			} else {
				mShare.addCustomPlatforms();
			}
			break;
		case R.id.finish:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the WebView cache, including disk files, then destroys the view.
		super.onDestroy();
		if (mWebView != null) {
			mWebView.clearCache(true);
			mWebView.destroy();
		}
	}

	/**
	 * 点击回退键限制返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// The hardware back key follows the same history-then-exit rule as the on-screen back
		// button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {
			mWebView.goBack();
			if (titleList.size() > 1) {
				titleList.remove(titleList.size() - 1);
				mTvWebTitle.setText(titleList.get(titleList.size() - 1));
			}
			mTvLeftTitle.setText("");
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	/**
	 * Appends the token to a base that already ends in "?", e.g. base + "token=" + T.
	 */
	public static String getUrl(String title, Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append(title).append("token=")
				.append(UserInfoUtils.readToken(context));
		return builder.toString();
	}

	/**
	 * Produces base + "companyId=" + C + "&token=" + T; neither value is URL-encoded here.
	 */
	public static String getUrl(String title, String companyId, Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append(title).append("companyId=").append(companyId)
				.append("&token=").append(UserInfoUtils.readToken(context));
		return builder.toString();
	}

	/**
	 * Adds uid and userName when a user is stored; otherwise returns the base unchanged.
	 */
	public static String getshareUrl(String title, Context context) {
		User user = UserInfoUtils.readUserInfo(context);
		StringBuilder builder = new StringBuilder();
		if (user != null) {
			builder.append(title).append("uid=").append(user.getuID())
					.append("&userName=").append(user.getLinkmanName());
			return builder.toString();
		} else
			return title;
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Phone links go to the contact dialog instead of loading. Every other URL loads in
			// this same WebView, and returning true stops the default handling.
			if (url.startsWith("tel:")) {
				DialogUtils.contactsEnterpriseDialog(IntegralMallActivity.this, url);
			} else {
				// A new navigation clears the menu set by the previous page and shows the default
				// left icon and word again.
				mTitleUrl = "";
				mTvLeftTitle.setText("");
				mIvLeftImage.setVisibility(View.VISIBLE);
				findViewById(R.id.mall_leftWord).setVisibility(View.VISIBLE);
				// Stored cookies are pushed only for APP_HOST URLs, just before that URL loads.
				if (isAppHost(url)) {
					synCookies(IntegralMallActivity.this, url);
				}
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Recomputed at every page start, so bridge calls from a page on another host are
			// ignored.
			mPageOnAppHost = isAppHost(url);
			// The progress dialog opens at each page start and closes in onPageFinished.
			if (mDialog != null && mInstance != null && !mDialog.isShowing()) {
				mDialog.setContentView(R.layout.progressbarcir);
				mDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mDialog != null && mDialog.isShowing() && mInstance != null) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			ToastUtils.shortShow("页面加载失败...");
		}
	}

	private Object getSoyaObject() {
		return new Object() {
			@JavascriptInterface
			public void share(String strTitle, String strTitleUrl, String strText) {
			}

			/**
			 * 设置菜单按钮的文字和链接
			 */
			@JavascriptInterface
			public void setMenuBtn(String strTitle, String strTitleUrl) {
				// Each bridge method with an effect returns silently unless the current page is on
				// APP_HOST.
				if (!mPageOnAppHost) {
					return;
				}
				mTitleUrl = strTitleUrl;
				// Bridge calls run off the UI thread, so the title goes through the Handler as
				// message 36 while the URL is stored directly.
				Message mes = handler.obtainMessage(36);
				mes.obj = strTitle;
				mes.sendToTarget();
			}

			@JavascriptInterface
			public void setShare(String title, String urlTitle, String text) {
			}

			/**
			 * 购买产品
			 */
			@JavascriptInterface
			public void pay(String orderId, String total, String strCallBack) {
				if (!mPageOnAppHost) {
					return;
				}
				// The callback script is kept until BeginPayActivity returns. A non-numeric total
				// makes Float.parseFloat throw before any intent is started.
				callBack = strCallBack;
				Order order = new Order();
				order.setPayId(orderId);
				order.setSubTotal(Float.parseFloat(total));
				Intent intent = new Intent(IntegralMallActivity.this,
						BeginPayActivity.class);
				intent.putExtra("order", order);
				startActivityForResult(intent, BEGIN_PAY);
			}

			@JavascriptInterface
			public void buyOrder(String strCompanyId, String strProductId) {
				if (!mPageOnAppHost) {
					return;
				}
				Intent intent = new Intent(IntegralMallActivity.this,
						AddDesignActivity.class);
				intent.putExtra("productId", strProductId);
				intent.putExtra("companyId", strCompanyId);
				startActivity(intent);
			}

		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful payment runs the page's callback script; a cancel or failure leaves
		// the page as it is.
		if (requestCode == BEGIN_PAY && resultCode == RESULT_OK) {
			data.getStringExtra("orderId");
			mWebView.loadUrl("javascript:" + callBack);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 36) {
				// A non-empty title replaces the default icon and word in the left menu; an empty
				// one leaves them shown.
				if (msg.obj.toString() != null && !msg.obj.toString().equals("")) {
					mTvLeftTitle.setText(msg.obj.toString()); // 菜单栏要显示的字
					mIvLeftImage.setVisibility(View.GONE);
					findViewById(R.id.mall_leftWord).setVisibility(View.GONE);
				}
			}
		}
	};

	public static void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are removed before the stored cookie string is set for the URL, and
		// sync() then writes it out.
		cookieManager.removeSessionCookie();
		cookieManager
				.setCookie(url, UserInfoUtils.readCookies(context));
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * mCustomView is non-null exactly while a fullscreen video view is attached;
	 * mFullscreenContainer is its parent in the decor view.
	 */
	private View mCustomView;
	protected FrameLayout mFullscreenContainer;

	/**
	 * Full-screen frame that holds the video view, with a solid background color behind it.
	 */
	private class FullscreenHolder extends FrameLayout {
		@SuppressLint("InlinedApi")
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(
					android.R.color.holo_red_light));
		}
	}
}
