/*
 * Drives the settings, about and service-centre screens end to end under Robolectric, against a
 * Backend started once for the class and reset before each test. Screens are reached as a user
 * reaches them: fromMenu opens MainActivity's side menu, clicks a row and picks up the screen that
 * click started, and confirmDialog presses the positive button of the dialog shown last. Tests
 * that need a session log in first through AccountTest.login. They then check toasts, view texts,
 * started intents and the stored login state.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sollelix.testsupport.Ui.next;
import static com.sollelix.testsupport.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollelix.entity.UserInfoUtils;
import com.sollelix.entity.UserLoginUtils;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.teldarel.soya.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** J9 settings and about, J10 service centre, reached from MainActivity's side menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void resetBackend() {
		// Runs before every test, since these tests log in, log out and post feedback, and each
		// one expects the backend as it was at start.
		Backend.reset();
	}

	/** Opens the side menu of a new MainActivity, clicks a row and starts the screen it asks for. */
	static <T extends Activity> T fromMenu(int row, Class<T> screen) {
		// A new MainActivity on each call, so the menu is opened before the row is clicked; next
		// then returns the screen that the click started, typed as screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.rl_openMenu);
		Ui.click(main, row);
		return next(main, screen);
	}

	/** Clicks the confirm button of the dialog showing last (MyDialog). */
	static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.my_dialog_positive).performClick();
		// Ui.waitUntil idles the main looper while it checks, so even a condition that holds at
		// once lets the work posted by the click run before the caller asserts.
		Ui.waitUntil(() -> true);
	}


	@Test
	public void settingsSwitchPushClearCacheShowAboutAndLogOut() throws IOException {
		AccountTest.login("13800000000", "123456", "登录成功");
		// 2048 zero bytes in the cache dir give the size shown below: 2048 / 1024 = 2.0, hence
		// 2.0KB. After clearing, the size reads 0.0Byte and the file is gone.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.tmp");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		SettingActivity setting = fromMenu(R.id.menu_btn_setting, SettingActivity.class);
		assertEquals("V1.0", text(setting, R.id.tv_goUpdate));

		// Push starts checked. Each click toggles it, and JPushInterface.isPushStopped shows that
		// the toggle reached the push library and not only the check box.
		CheckBox push = (CheckBox) setting.findViewById(R.id.check_pushinfo);
		assertTrue(push.isChecked());
		push.performClick();
		assertEquals("推送消息已经关闭！", Ui.toast());
		assertTrue(JPushInterface.isPushStopped(setting));
		push.performClick();
		assertEquals("推送消息已经开启！", Ui.toast());
		assertFalse(JPushInterface.isPushStopped(setting));

		assertEquals("2.0KB", text(setting, R.id.tv_total_cache));
		Ui.click(setting, R.id.rl_clear_cache);
		confirmDialog();
		assertEquals("0.0Byte", text(setting, R.id.tv_total_cache));
		assertFalse(cached.exists());

		Ui.click(setting, R.id.rl_aboutSoya);
		AboutActivity about = next(setting, AboutActivity.class);
		Ui.click(about, R.id.rl_function);
		GuideActivity guide = next(about, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		// The pager keeps several page views as children, and only the one on the last page shows
		// guide_start. Clicking that one finishes the guide and starts nothing else.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.guide_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		assertTrue(guide.isFinishing());
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
		// About and settings are still alive behind the finished guide, so their rows can be
		// clicked in turn.
		Ui.click(about, R.id.rl_serviceTerms);
		next(about, ServiceTermsActivity.class);
		Ui.click(setting, R.id.rl_joinSoya);
		next(setting, CooperationActivity.class);

		// Confirmed logout clears the login flag, the user id and the stored cookies, then starts
		// LoginActivity and finishes settings.
		Ui.click(setting, R.id.btn_quit);
		confirmDialog();
		Ui.waitForToast("退出成功！");
		assertFalse(UserLoginUtils.readLoginStatus(setting));
		assertEquals("", UserInfoUtils.getUserId(setting));
		// Fully qualified because the imported UserInfoUtils is the entity one; the cookies are
		// read through the utils class of the same name.
		assertEquals("", com.sollelix.utils.UserInfoUtils.readNewCookies(setting));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void logoutWhileLoggedOutOnlyTellsSo() {
		// Built directly with no login, so quit finds no session: it only shows a toast and opens
		// no confirm dialog.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Ui.click(setting, R.id.btn_quit);
		assertEquals("您还没有登录!", Ui.toast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void serviceCentreSendsFeedbackAndDialsTheHotline() {
		AccountTest.login("13800000000", "123456", "登录成功");
		ServiceActivity service = fromMenu(R.id.rl_menuService_center, ServiceActivity.class);
		// The hotline call must be confirmed first. ACTION_DIAL only fills in the number and does
		// not place the call.
		Ui.click(service, R.id.ll_phone_advisory);
		confirmDialog();
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());

		Ui.click(service, R.id.ll_idea_feedback);
		assertTrue(service.isFinishing());
		FeedBackActivity feedback = next(service, FeedBackActivity.class);
		// Checks run in order: empty content first, then an empty phone. Only with both filled in
		// is the feedback posted.
		Ui.click(feedback, R.id.btn_commit);
		assertEquals("请输入反馈内容！", Ui.toast());
		Ui.type(feedback, R.id.et_user_feedback, "希望增加订单提醒");
		Ui.click(feedback, R.id.btn_commit);
		assertEquals("请输入手机号码！", Ui.toast());
		Ui.type(feedback, R.id.et_feedback_phone, "13800000000");
		Ui.click(feedback, R.id.btn_commit);
		Ui.waitForToast("反馈成功");
		// The posted JSON holds content and contact side by side, and this substring match depends
		// on that order.
		assertTrue(Backend.data().contains("\"content\":\"希望增加订单提醒\",\"contact\":\"13800000000\""));
	}
}
