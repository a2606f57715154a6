/*
 * Drives the account screens through Robolectric. RegisterActivity, LoginActivity and
 * ForgetPwdActivity are built, filled in with Ui.type and Ui.click, and each test waits for the
 * toast that the server's answer produces before it checks the started Intent and what
 * UserLoginUtils and UserInfoUtils stored. Backend is started once for the class and reset before
 * every test, so a phone registered or a password changed in one test is not seen by another. The
 * static login helper is shared with the other test classes, which use it to start every test
 * logged in as 13800000000.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sollelix.entity.UserInfoUtils;
import com.sollelix.entity.UserLoginUtils;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.teldarel.soya.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J2 register, J3 log in, J4 reset a forgotten password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Eleven digits, so it passes the phone check that rejects "12345" in
	 * registerChecksItsFieldsAndTheCode.
	 */
	private static final String NEW_PHONE = "13912345678";

	@BeforeClass
	public static void startBackend() {
		// Runs once for the whole class, before any activity is built.
		Backend.start();
	}

	@Before
	public void resetBackend() {
		// Restores the starting data before every test; loginStoresUserClinicCookieAndStatus still
		// logs in with 123456 even when forgottenPasswordIsResetWithTheSmsCode has run first and
		// changed that password.
		Backend.reset();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in from LoginActivity and waits for the answer's toast. */
	static LoginActivity login(String phone, String password, String expectedToast) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are typed into.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.type(login, R.id.user_name, phone);
		Ui.type(login, R.id.user_password, password);
		Ui.click(login, R.id.btn_login);
		// The caller names the toast it expects, so this one helper covers a success, a wrong
		// password and a network failure.
		Ui.waitForToast(expectedToast);
		return login;
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Ui.type(register, R.id.regiser_user_name, NEW_PHONE);
		Ui.click(register, R.id.send_yanzhm);
		// The code is sent asynchronously, so Backend.code would return null if it were read
		// straight after the click.
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Backend.code(NEW_PHONE) != null;
			}
		});
		Ui.type(register, R.id.regiser_password, "abc123");
		Ui.type(register, R.id.disirm_password, "abc123");
		Ui.type(register, R.id.regiser_yzhma, Backend.code(NEW_PHONE));
		Ui.click(register, R.id.btn_register);
		Ui.waitForToast("注册成功");
		// getNextStartedActivity removes the Intent it returns from the shadow's queue.
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A successful registration stores the phone as the login name, even before anyone logs
		// in.
		assertEquals(NEW_PHONE, UserLoginUtils.readLoginName(context()));

		login(NEW_PHONE, "abc123", "登录成功");
		assertTrue(UserLoginUtils.readLoginStatus(context()));
	}

	@Test
	public void registerChecksItsFieldsAndTheCode() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The local checks run in this order: empty name, phone format, password length, letters
		// mixed with digits, confirmation match. Each one shows its toast straight away, so
		// Ui.toast is read without waiting.
		Ui.click(register, R.id.send_yanzhm);
		assertEquals("用户名为空！", Ui.toast());
		Ui.type(register, R.id.regiser_user_name, "12345");
		Ui.click(register, R.id.send_yanzhm);
		assertEquals("你的手机号码不正确", Ui.toast());
		Ui.type(register, R.id.regiser_user_name, NEW_PHONE);
		Ui.type(register, R.id.regiser_password, "abc");
		Ui.click(register, R.id.btn_register);
		assertEquals("您的密码的长度小于六位数！", Ui.toast());
		Ui.type(register, R.id.regiser_password, "123456");
		Ui.click(register, R.id.btn_register);
		// Six characters long, but digits only, so it passes the length check and then fails the
		// letter-and-digit check.
		assertEquals("请输入字母与数字的组合！", Ui.toast());
		Ui.type(register, R.id.regiser_password, "abc123");
		Ui.type(register, R.id.disirm_password, "abc124");
		Ui.click(register, R.id.btn_register);
		assertEquals("确认密码和密码不相同", Ui.toast());
		Ui.type(register, R.id.disirm_password, "abc123");
		// No code was sent in this test, so this code is wrong. Only the server finds that out,
		// which is why the test waits for the toast.
		Ui.type(register, R.id.regiser_yzhma, "000000");
		Ui.click(register, R.id.btn_register);
		Ui.waitForToast("验证码错误");
		assertFalse(UserLoginUtils.readLoginStatus(context()));
	}

	@Test
	public void registerAndLoginTellANetworkFailure() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Ui.type(register, R.id.regiser_user_name, NEW_PHONE);
		Ui.type(register, R.id.regiser_password, "abc123");
		Ui.type(register, R.id.disirm_password, "abc123");
		Ui.type(register, R.id.regiser_yzhma, "123456");
		// Set before the click so that the register request itself fails.
		Backend.offline(true);
		View button = register.findViewById(R.id.btn_register);
		button.performClick();
		assertFalse(button.isEnabled()); // no second request while one runs
		Ui.waitForToast("注册失败，请稍后重试");
		// The button is enabled again once the failure toast has shown.
		assertTrue(button.isEnabled());

		login("13800000000", "123456", "登录失败，请稍后重试");
		// After the failed login, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(UserLoginUtils.readLoginStatus(context()));
	}

	@Test
	public void loginStoresUserClinicCookieAndStatus() {
		login("13800000000", "123456", "登录成功");
		assertTrue(UserLoginUtils.readLoginStatus(context()));
		assertEquals("13800000000", UserInfoUtils.readUserInfo(context()).get_mobilePhone());
		assertNotNull(UserInfoUtils.readClinicInfo(context()).getClientId());
		assertFalse("".equals(UserInfoUtils.readClinicInfo(context()).getFullName()));
		// The stored cookie string carries the session id given at login.
		assertTrue(UserInfoUtils.readCookies(context()).contains("sid="));
		// Both UserInfoUtils classes have to return the same cookie string.
		assertEquals(UserInfoUtils.readCookies(context()),
				com.sollelix.utils.UserInfoUtils.readNewCookies(context()));
		// the password is not kept on the device
		assertEquals("", UserLoginUtils.readLoginPassWord(context()));
		assertEquals("", UserInfoUtils.readUserInfo(context()).get_password());
	}

	@Test
	public void loginRejectsBadInputAndShowsTheBackendsMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Like registration, the login screen checks the name, then the phone format, then the
		// length of at least six, all before any request is sent.
		Ui.click(login, R.id.btn_login);
		assertEquals("请输入用户名！", Ui.toast());
		Ui.type(login, R.id.user_name, "abc");
		Ui.click(login, R.id.btn_login);
		assertEquals("用户名不是手机号码！", Ui.toast());
		Ui.type(login, R.id.user_name, "13800000000");
		Ui.type(login, R.id.user_password, "12345");
		Ui.click(login, R.id.btn_login);
		assertEquals("密码不能少于六位", Ui.toast());
		// "wrong-password" passes the local checks, so the toast seen here comes from the server.
		login("13800000000", "wrong-password", "密码错误");
		assertFalse(UserLoginUtils.readLoginStatus(context()));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.click(login, R.id.forget_password);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), started.getComponent().getClassName());

		final ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, started).setup().get();
		Ui.type(forget, R.id.forget_phone, "13800000000");
		Ui.click(forget, R.id.forget_send_code);
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Backend.code("13800000000") != null;
			}
		});
		// Picks a code that is sure to differ from the one sent. If the real code is "000000" it
		// types "111111", otherwise "000000".
		Ui.type(forget, R.id.forget_code, "000000".equals(Backend.code("13800000000")) ? "111111" : "000000");
		Ui.type(forget, R.id.forget_password, "newpass1");
		Ui.click(forget, R.id.forget_submit);
		Ui.waitForToast("验证码错误");

		// Now the real code is typed; the new password typed before is still in its field.
		Ui.type(forget, R.id.forget_code, Backend.code("13800000000"));
		Ui.click(forget, R.id.forget_submit);
		Ui.waitForToast("密码重置成功");
		assertEquals(LoginActivity.class.getName(),
				shadowOf(forget).getNextStartedActivity().getComponent().getClassName());

		// Clears the toasts from the reset flow, so the waits in the two logins below look only at
		// toasts shown from here on.
		ShadowToast.reset();
		// The old password no longer works after the reset.
		login("13800000000", "123456", "密码错误");
		login("13800000000", "newpass1", "登录成功");
	}
}
