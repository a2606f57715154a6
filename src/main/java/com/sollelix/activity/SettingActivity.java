/*
 * Settings screen that shows and toggles push notifications, shows the app version and the current
 * cache size, clears the cache, links to the about and cooperation screens, and logs the user out.
 * initView wires every control and reads the starting values once. The logout and clear-cache
 * actions each go through a confirmation dialog built with MyDialog.Builder. Logout posts to the
 * server and, on a non-empty reply, clears local login data and sends the user to the login
 * screen.
 */
package com.sollelix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.appManager.DataCleanManager;
import com.sollelix.dialog.MyDialog;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.entity.UserLoginUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox _check_pushinfo;
	private RelativeLayout _rl_versionUpdate;
	private RelativeLayout _rl_clearCache;
	private RelativeLayout _rl_image;
	private TextView _tv_goGpdate;
	private RelativeLayout _rl_aboutSoya;
	private RelativeLayout _rl_joinSoya;
	private Button _btn_quit;
	private TextView _tv_totalCache;
	private DataCleanManager _dataCleanManager;
	/**
	 * Last cache size text read from DataCleanManager, refreshed after each clear.
	 */
	private String size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}

	public void initView() {
		_rl_clearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		_tv_totalCache = (TextView) findViewById(R.id.tv_total_cache);
		_rl_versionUpdate = (RelativeLayout) findViewById(R.id.rl_version_update);
		_rl_aboutSoya = (RelativeLayout) findViewById(R.id.rl_aboutSoya);
		_rl_joinSoya = (RelativeLayout) findViewById(R.id.rl_joinSoya);
		_btn_quit = (Button) findViewById(R.id.btn_quit);
		_check_pushinfo = (CheckBox) findViewById(R.id.check_pushinfo);
		_tv_goGpdate = (TextView) findViewById(R.id.tv_goUpdate);
		_rl_image = (RelativeLayout) findViewById(R.id.rl_imageback);
		_btn_quit.setOnClickListener(this);
		_rl_image.setOnClickListener(this);
		_rl_aboutSoya.setOnClickListener(this);
		_rl_clearCache.setOnClickListener(this);
		_rl_joinSoya.setOnClickListener(this);
		// The box is set from JPush's stopped state before the listener is attached, so this first
		// setChecked does not stop or resume push or show a toast.
		_check_pushinfo.setChecked(!JPushInterface.isPushStopped(getApplicationContext()));
		_check_pushinfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isCheckd) {
				if (isCheckd) {
					JPushInterface.resumePush(getApplicationContext());
					ToastUtils.shortShow("推送消息已经开启！");
				} else {
					JPushInterface.stopPush(getApplicationContext());
					ToastUtils.shortShow("推送消息已经关闭！");
				}
			}
		});
		PackageManager pm = getPackageManager();
		try {
			// If reading the package info fails, the error is only logged and the version label
			// keeps its layout text.
			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			_tv_goGpdate.setText("V" + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		_dataCleanManager = new DataCleanManager();
		try {
			// Read once when the screen is built; if it throws, the label keeps its layout text.
			size = DataCleanManager.getTotalCacheSize(this);
			_tv_totalCache.setText(size);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_imageback:
			finish();
			break;
		case R.id.rl_clear_cache:
			showClearCacheDialog();
			break;
		case R.id.rl_aboutSoya:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_joinSoya:
			startActivity(new Intent(this, CooperationActivity.class));
			break;
		case R.id.btn_quit:
			// Logout is offered only when the stored login status is true; otherwise a toast says
			// the user is not logged in.
			boolean loginStatus = UserLoginUtils.readLoginStatus(this);
			if (!loginStatus) {
				ToastUtils.shortShow("您还没有登录!");
			} else {
				MyDialog myDialog = null;
				MyDialog.Builder builder = new MyDialog.Builder(this);
				builder.setTitle("搜牙提示").setMessage("您确定退出吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										userQquit();
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
						});
				// A new dialog is built on each tap; its positive button calls userQquit and its
				// negative button just dismisses.
				if (myDialog == null) {
					myDialog = builder.create();
				}
				if (!myDialog.isShowing()) {
					myDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 退出当前用户已登录帐号
	 **/
	public void userQquit() {
		RequestParams params = MakeJson.quitCurrentUser(this);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.clinicapp.example/?", params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String quitState = info.result;
						// Any non-empty response body counts as success, and its content is not
						// parsed. The analytics profile is signed off and local user data cleared
						// before the login screen opens and this one finishes.
						if (quitState != null && !quitState.equals("")) {
							ToastUtils.shortShow("退出成功！");
							MobclickAgent.onProfileSignOff();
							UserInfoUtils.UserLogout(SettingActivity.this);
							Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
					@Override
					public void onFailure(HttpException exception, String arg1) {}
				});

	}

	/** 清除缓存 */
	private void showClearCacheDialog() {
		MyDialog myDialog = null;
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("搜牙提示").setMessage("确定清除缓存吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// _dataCleanManager is set in initView, so this check passes once
								// the screen is built; the size is read again after clearing so
								// the label shows what remains.
								if (_dataCleanManager != null) {
									DataCleanManager.clearAllCache(SettingActivity.this);
									try {
										size = DataCleanManager.getTotalCacheSize(SettingActivity.this);
										_tv_totalCache.setText(size);
										// Dismissal happens only after the new size is read; if
										// reading throws, the dialog stays open.
										dialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
		if (myDialog == null) {
			myDialog = builder.create();
		}
		if (!myDialog.isShowing()) {
			myDialog.show();
		}
	}

}
