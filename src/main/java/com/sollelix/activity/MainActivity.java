/*
 * Main screen with three frames in the layout, one per tab; selectTab shows exactly one of them
 * and highlights its label. The home fragment is added at creation and the other two on first
 * selection. All three are found again by tag, so a recreated activity adds no duplicates. The
 * side menu panel opens and closes through onItemSelect, which CaptureFragment and this class's
 * own clicks call; opening it fills the header from the stored user. Menu items close the panel
 * before they start their screen or share.
 */
package com.sollelix.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.fragment.CaptureFragment;
import com.sollelix.fragment.EmrFragment;
import com.sollelix.fragment.EnterPriseFragment;
import com.sollelix.fragment.HomepageFragment;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.Share;
import com.teldarel.soya.R;

/**
 * 主界面：首页、电子病历、企业三个标签页，首页的菜单按钮打开侧边菜单
 */
public class MainActivity extends BaseActivity implements
		CaptureFragment.Callbacks, View.OnClickListener {

	/**
	 * Tags let onCreate and selectTab find fragments already added, so neither recreation nor
	 * repeated selection adds a fragment twice.
	 */
	private static final String TAG_HOME = "HomepageFragment";
	private static final String TAG_EMR = "EmrFragment";
	private static final String TAG_ENTERPRISE = "EnterPriseFragment";

	private View mHomeFrame, mEmrFrame, mEnterpriseFrame;
	private TextView mTabHome, mTabEmr, mTabEnterprise;
	private View mMenuPanel;
	private ImageView mMenuUserIcon;
	private TextView mMenuUserName, mMenuPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		FragmentManager fm = getFragmentManager();
		// The home fragment goes through the platform FragmentManager while selectTab uses the
		// support manager; each tag must be looked up in the manager that added it.
		if (fm.findFragmentByTag(TAG_HOME) == null) {
			fm.beginTransaction()
					.add(R.id.main_home_frame, new HomepageFragment(), TAG_HOME)
					.commit();
		}
		// Shows the home frame and hides the other two, which are still empty at this point.
		selectTab(0);
	}

	private void initView() {
		mHomeFrame = findViewById(R.id.main_home_frame);
		mEmrFrame = findViewById(R.id.main_emr_frame);
		mEnterpriseFrame = findViewById(R.id.main_enterprise_frame);
		mTabHome = (TextView) findViewById(R.id.main_tab_home);
		mTabEmr = (TextView) findViewById(R.id.main_tab_emr);
		mTabEnterprise = (TextView) findViewById(R.id.main_tab_enterprise);
		mMenuPanel = findViewById(R.id.main_menu_panel);
		mMenuUserIcon = (ImageView) findViewById(R.id.menu_user_icon);
		mMenuUserName = (TextView) findViewById(R.id.menu_userName);
		mMenuPhone = (TextView) findViewById(R.id.menu_mobilephone);

		mTabHome.setOnClickListener(this);
		mTabEmr.setOnClickListener(this);
		mTabEnterprise.setOnClickListener(this);
		findViewById(R.id.main_menu_outside).setOnClickListener(this);
		findViewById(R.id.menu_user_info).setOnClickListener(this);
		findViewById(R.id.menu_btn_setting).setOnClickListener(this);
		findViewById(R.id.rl_menuLinked_factory).setOnClickListener(this);
		findViewById(R.id.rl_menuService_center).setOnClickListener(this);
		findViewById(R.id.rl_menuShare).setOnClickListener(this);
	}

	/**
	 * 切换标签页；电子病历与企业页第一次选中时才创建
	 */
	private void selectTab(int index) {
		android.support.v4.app.FragmentManager sfm = getSupportFragmentManager();
		// Only the branch for the chosen index can run, so at most one fragment is added per call;
		// choosing tab 1 twice adds EmrFragment only once.
		if (index == 1 && sfm.findFragmentByTag(TAG_EMR) == null) {
			sfm.beginTransaction()
					.add(R.id.main_emr_frame, new EmrFragment(), TAG_EMR)
					.commit();
		} else if (index == 2 && sfm.findFragmentByTag(TAG_ENTERPRISE) == null) {
			sfm.beginTransaction()
					.add(R.id.main_enterprise_frame, new EnterPriseFragment(),
							TAG_ENTERPRISE).commit();
		}
		// Frames are hidden rather than removed, so each tab's fragment stays attached while
		// another tab is shown.
		mHomeFrame.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		mEmrFrame.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		mEnterpriseFrame.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		int normal = getResources().getColor(R.color.main_tab_normal);
		int selected = getResources().getColor(R.color.main_tab_selected);
		mTabHome.setTextColor(index == 0 ? selected : normal);
		mTabEmr.setTextColor(index == 1 ? selected : normal);
		mTabEnterprise.setTextColor(index == 2 ? selected : normal);
	}

	@Override
	public void onItemSelect(boolean openMenu, boolean other) {
		// The second flag is ignored here. The user is read again on every opening, so changes
		// saved elsewhere show the next time the menu opens.
		if (openMenu) {
			showUserInfo();
			mMenuPanel.setVisibility(View.VISIBLE);
		} else {
			mMenuPanel.setVisibility(View.GONE);
		}
	}

	/** 侧边菜单头部：头像、姓名、手机号 */
	private void showUserInfo() {
		User user = UserInfoUtils.readUserInfo(this);
		ImageLoader.getInstance().displayImage(user.get_header(), mMenuUserIcon,
				DisplayImageOptionsUtils.getImageOptions(R.drawable.user_icon));
		mMenuUserName.setText(user.get_linkmanName());
		mMenuPhone.setText(user.get_mobilePhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
			selectTab(0);
			break;
		case R.id.main_tab_emr:
			selectTab(1);
			break;
		case R.id.main_tab_enterprise:
			selectTab(2);
			break;
		case R.id.main_menu_outside:
			// A tap outside the panel only closes it.
			onItemSelect(false, false);
			break;
		case R.id.menu_user_info:
			onItemSelect(false, false);
			startActivity(new Intent(this, ModifyInfoActivity.class));
			break;
		case R.id.menu_btn_setting:
			onItemSelect(false, false);
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.rl_menuLinked_factory:
			onItemSelect(false, false);
			startActivity(new Intent(this, FactoryActivity.class));
			break;
		case R.id.rl_menuService_center:
			onItemSelect(false, false);
			startActivity(new Intent(this, ServiceActivity.class));
			break;
		case R.id.rl_menuShare:
			onItemSelect(false, false);
			// A new Share is built on every tap; its content is set before addCustomPlatforms is
			// called.
			Share share = new Share(this);
			share.setShareContent(R.string.share_content,
					"http://www.dentalshop.example", R.drawable.soya_ic_launcher);
			share.addCustomPlatforms();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu, so the default behaviour runs only when the panel is
		// already hidden.
		if (mMenuPanel.getVisibility() == View.VISIBLE) {
			onItemSelect(false, false);
			return;
		}
		super.onBackPressed();
	}
}
