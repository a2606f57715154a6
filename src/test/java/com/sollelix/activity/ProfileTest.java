/*
 * Tests the profile flows reached from the side menu's user header: showing and editing the
 * profile, choosing an area and then a clinic, applying for a new clinic, and rebinding the
 * account phone. The chains of screens are walked with next, which builds the screen a caller
 * started. Answers go back through returnResult, so each caller gets the result code and intent
 * its child really set. Changes are checked in the backend's JSON dump (Backend.data()), and
 * verification codes are read with Backend.code. Each test starts from reset data with a logged-in
 * user.
 */
package com.sollelix.activity;

import static com.sollelix.activity.SettingsTest.fromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sollelix.testsupport.Ui.next;
import static com.sollelix.testsupport.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelix.dialog.MyVerifyDialog;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.sollelix.utils.FileUtils;
import com.sollelix.view.PullToRefreshView;
import com.teldarel.soya.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J5 profile, J6 doctor data, J7 clinic application, J8 phone rebinding, from the side menu's user header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * NEW_PHONE becomes the account's number in the rebinding test and is the unverified number in
	 * the clinic tests; OTHER_PHONE is the clinic number that gets verified.
	 */
	private static final String NEW_PHONE = "13911112222";
	private static final String OTHER_PHONE = "13966667777";

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void logIn() {
		// The data is reset before logging in, so each test begins with the same user and clinics.
		Backend.reset();
		AccountTest.login("13800000000", "123456", "登录成功");
	}

	/** Taps the row of the list whose text view (id) shows this text. */
	private static void tapRow(ListView list, int id, String text) {
		// Every row is built fresh with a null convertView; the first row whose text matches is
		// clicked, with its real position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				Ui.waitUntil(() -> true);
				return;
			}
		}
		// Failing here names the missing text instead of passing silently.
		throw new AssertionError("no row " + text);
	}

	/** Hands the result the finished screen set to the screen that started it for a result. */
	private static void returnResult(Activity caller, Intent request, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		// The child must have finished, so its result code and intent are final before they are
		// handed over.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
	}

	/** A picked image whose provider has no row for it (an empty cursor). */
	static Uri emptyGalleryImage() {
		// The provider answers every query with an empty cursor that has the columns asked for, so
		// the screen finds no row for the image.
		ShadowContentResolver.registerProviderInternal("gallery.test", new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
			@Override public String getType(Uri u) { return null; }
			@Override public Uri insert(Uri u, ContentValues v) { return null; }
			@Override public int delete(Uri u, String s, String[] a) { return 0; }
			@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// The uri uses the authority registered above, so the resolver routes it to that provider.
		return Uri.parse("content://gallery.test/images/1");
	}

	@Test
	public void profileShowsTheUserAndChangesNicknameAndAvatar() {
		ModifyInfoActivity info = fromMenu(R.id.menu_user_info, ModifyInfoActivity.class);
		assertEquals("10001", text(info, R.id.tv_userId));
		assertEquals("13800000000", text(info, R.id.tv_userPhone));
		assertEquals("王明", text(info, R.id.tv_usermodifyName));
		assertEquals("广东省/广州市/天河区", text(info, R.id.tv_userArea));
		assertEquals("阳光口腔诊所", text(info, R.id.tv_userClinic));

		Ui.click(info, R.id.rl_modifyName);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.single_text)).setText("  ");
		// A name of spaces only is refused as empty.
		dialog.findViewById(R.id.single_confirm).performClick();
		assertEquals("请输入名称！", Ui.toast());
		((EditText) dialog.findViewById(R.id.single_text)).setText("王医生");
		dialog.findViewById(R.id.single_confirm).performClick();
		Ui.waitForToast("修改成功");
		assertEquals("王医生", text(info, R.id.tv_usermodifyName));
		// The change is checked in the backend's JSON dump by its exact key and value.
		assertTrue(Backend.data().contains("\"linkmanName\":\"王医生\""));

		FileUtils.FILE_ROOT.mkdirs(); // a folder of external storage, as on a device
		Ui.click(info, R.id.rl_userIcon);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The first pick uses the provider with no row for the image.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(emptyGalleryImage()));
		Intent emptyCrop = shadowOf(info).getNextStartedActivity(); // a gallery without the photo's row still crops
		assertEquals("com.android.camera.action.CROP", emptyCrop.getAction());
		shadowOf(info).receiveResult(emptyCrop, Activity.RESULT_OK, new Intent()); // a crop app returning no bitmap
		// The second pick answers the same pick request with a file uri under FILE_ROOT.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(FileUtils.FILE_ROOT, "gallery.png"))));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// This crop app returns a 300x300 bitmap in the "data" extra, which the screen uploads.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		Ui.waitForToast("头像修改成功！");
		// The header URL is stored locally and must match what the backend saved.
		String header = UserInfoUtils.readUserInfo(info).get_header();
		assertTrue(header, header.startsWith("http://files.example/"));
		assertTrue(Backend.data().contains("\"header\":\"" + header + "\""));
	}

	@Test
	public void doctorDataTakesAreaThenClinicAndStoresThem() {
		// MainActivity is built here, rather than through fromMenu, so the profile's controller
		// can be paused and resumed at the end.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.rl_openMenu);
		Ui.click(main, R.id.menu_user_info);
		ActivityController<ModifyInfoActivity> infoController = Robolectric.buildActivity(ModifyInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ModifyInfoActivity info = infoController.get();
		Ui.click(info, R.id.rl_area);
		EditorUserDataActivity editor = next(info, EditorUserDataActivity.class);
		Ui.click(editor, R.id.rl_choose_click);
		// A clinic cannot be chosen before an area.
		assertEquals("请选择地区！", Ui.toast());

		Ui.click(editor, R.id.rl_choose_city);
		// peek keeps the request intent for returnResult, because next consumes it.
		Intent cityRequest = shadowOf(editor).peekNextStartedActivity();
		ChooseCityActivity city = next(editor, ChooseCityActivity.class);
		ListView areas = (ListView) city.findViewById(R.id.list_show);
		// The area list shows 4 provinces, then 2 cities, then 2 counties, as each row is tapped.
		Ui.waitForRows(areas, 4);
		tapRow(areas, R.id.tv_showCity, "广东省");
		Ui.waitForRows(areas, 2);
		tapRow(areas, R.id.tv_showCity, "广州市");
		Ui.waitForRows(areas, 2);
		tapRow(areas, R.id.tv_showCity, "越秀区");
		ListView chosen = (ListView) city.findViewById(R.id.list_haseChoosed);
		// Entry 1 of the chosen list is removed, which drops the city and the county below it.
		chosen.getAdapter().getView(1, null, chosen).findViewById(R.id.rl_deleteChoosed).performClick();
		Ui.click(city, R.id.tv_citySave); // the city is chosen again, its county not yet
		assertEquals("请选择至地区！", Ui.toast());
		tapRow(areas, R.id.tv_showCity, "广州市");
		Ui.waitForRows(areas, 2);
		tapRow(areas, R.id.tv_showCity, "越秀区");
		Ui.click(city, R.id.tv_citySave);
		returnResult(editor, cityRequest, city);
		assertEquals("广东省/广州市/越秀区", text(editor, R.id.choose_city));

		Ui.click(editor, R.id.rl_choose_click);
		Intent clinicRequest = shadowOf(editor).peekNextStartedActivity();
		SearchClinicActivity search = next(editor, SearchClinicActivity.class);
		ListView clinics = (ListView) search.findViewById(R.id.clinic_listView);
		PullToRefreshView pull = (PullToRefreshView) search.findViewById(R.id.pullToRefreshView);
		// The first page holds 10 clinics and a load-more adds 1; a refresh goes back to the 10 of
		// page one.
		Ui.waitForRows(clinics, 10);
		pull.footerLoading();
		Ui.waitForRows(clinics, 11);
		pull.headerRefreshing();
		Ui.waitForRows(clinics, 10);
		Ui.type(search, R.id.et_search_name, "海珠");
		Ui.click(search, R.id.tv_searchClinic);
		// A search with no match hides the list and shows the empty view.
		Ui.waitUntil(() -> search.findViewById(R.id.rl_noClinic).getVisibility() == View.VISIBLE);
		Ui.type(search, R.id.et_search_name, "口腔"); // 10 of the 11 clinics, so one more page may follow
		Ui.click(search, R.id.tv_searchClinic);
		Ui.waitUntil(() -> clinics.getVisibility() == View.VISIBLE);
		pull.footerLoading(); // the search's next page is empty: no clinic of the plain list is added
		// The load-more is finished once the footer's loading text is gone.
		Ui.waitUntil(() -> OrderManageTest.findText(pull, search.getString(R.string.pull_footer_loading)) == null);
		assertEquals(10, clinics.getAdapter().getCount());
		Ui.type(search, R.id.et_search_name, "东山");
		Ui.click(search, R.id.tv_searchClinic);
		Ui.waitForRows(clinics, 1);
		assertEquals(View.VISIBLE, clinics.getVisibility());
		tapRow(clinics, R.id.tv_clinic_item, "东山口腔门诊部");
		returnResult(editor, clinicRequest, search);
		assertEquals("东山口腔门诊部", text(editor, R.id.choose_clinic));
		Ui.click(editor, R.id.rl_choose_city); // choosing the area again drops the clinic chosen in the old one
		Ui.click(editor, R.id.edit_finish);
		assertEquals("请您选择医院或者诊所！", Ui.toast());
		// The same search result is delivered again to choose the clinic a second time.
		returnResult(editor, clinicRequest, search);

		Ui.click(editor, R.id.edit_finish);
		Ui.waitForToast("修改成功");
		assertTrue(editor.isFinishing());
		// The saved profile pairs the chosen clinic's id with the user's linkman id.
		assertTrue(Backend.data().contains("\"clientId\":\"C1009\",\"linkmanId\":\"L10001\""));
		// Pausing and resuming the profile screen makes it show the new area and clinic.
		infoController.pause().resume();
		assertEquals("广东省/广州市/越秀区", text(info, R.id.tv_userArea));
		assertEquals("东山口腔门诊部", text(info, R.id.tv_userClinic));
	}

	@Test
	public void clinicListLoadsMoreAfterItsFirstLoadFailedAndShowsPageOneOnReturn() throws Exception {
		// The network is off before setup, so the screen's first load fails.
		Backend.offline(true); // no network yet
		ActivityController<SearchClinicActivity> controller = Robolectric.buildActivity(SearchClinicActivity.class,
				new Intent().putExtra("countyId", "440104"));
		SearchClinicActivity search = controller.get();
		try {
			// setup runs inside try, so the network is switched back on even if it throws.
			controller.setup();
			PullToRefreshView pull = (PullToRefreshView) search.findViewById(R.id.pullToRefreshView);
			pull.headerRefreshing();
			Ui.waitUntil(() -> !pull.isHeaderRefreshing());
			Thread.sleep(300); // the first load (onResume's) fails as fast
			Ui.idle();
		} finally {
			Backend.offline(false);
		}
		((PullToRefreshView) search.findViewById(R.id.pullToRefreshView)).footerLoading();
		// The load-more after the failed first load still fills the list, here to 1 row.
		ListView clinics = (ListView) search.findViewById(R.id.clinic_listView);
		Ui.waitForRows(clinics, 1);
		controller.pause().resume(); // back on the screen: the first page again
		Ui.waitForRows(clinics, 10);
	}

	@Test
	public void phoneScreenEndsItsTimerWhenClosed() {
		// Live timer threads are counted first, so timers started by other tests don't count
		// against this screen.
		int timers = timerThreads();
		Robolectric.buildActivity(BindPhoneActivity.class, new Intent().putExtra("phone", "13800000000")).setup()
				.destroy();
		// After destroy the count must fall back to no more than before.
		Ui.waitUntil(() -> timerThreads() <= timers);
	}

	private static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer threads are named "Timer-" followed by a number, so counting that
			// prefix counts live timers.
			n += t.getName().startsWith("Timer-") && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void boundPhoneIsChangedAfterTheOldOneIsVerified() {
		ModifyInfoActivity info = fromMenu(R.id.menu_user_info, ModifyInfoActivity.class);
		Ui.click(info, R.id.rl_mobilePhone);
		BindPhoneActivity bind = next(info, BindPhoneActivity.class);
		assertEquals("13800000000", text(bind, R.id.bindphone_number));
		Ui.click(bind, R.id.btn_toveryfier);
		// Verifying without a code is refused before any request.
		assertEquals("请输入验证码！", Ui.toast());
		Ui.click(bind, R.id.btn_bindphone_code);
		Ui.waitForToast("发送成功");
		// Backend.code returns the code the backend sent to that number.
		Ui.type(bind, R.id.et_bindphone_code, Backend.code("13800000000"));
		Ui.click(bind, R.id.btn_toveryfier);
		Ui.waitUntil(() -> bind.isFinishing());

		BeginBindActivity begin = next(bind, BeginBindActivity.class);
		Ui.type(begin, R.id.et_newPhone_number, NEW_PHONE);
		Ui.click(begin, R.id.btn_beginBind);
		assertEquals("请你输入验证码！", Ui.toast());
		Ui.click(begin, R.id.btn_beginBind_code);
		Ui.waitForToast("发送成功！");
		Ui.type(begin, R.id.et_beginBind_code, Backend.code(NEW_PHONE));
		Ui.click(begin, R.id.btn_beginBind);
		Ui.waitForToast("绑定成功，请用新手机号登录");
		// A successful rebind sends the user to the login screen.
		next(begin, LoginActivity.class);

		// Toasts are cleared so the login checks see only their own messages.
		ShadowToast.reset();
		// The old number no longer logs in; the new one does, and it is stored locally.
		AccountTest.login("13800000000", "123456", "该手机号未注册");
		AccountTest.login(NEW_PHONE, "123456", "登录成功");
		assertEquals(NEW_PHONE, UserInfoUtils.readUserInfo(begin).get_mobilePhone());
	}

	@Test
	public void clinicApplicationVerifiesAnotherPhoneThenReachesTheBackend() {
		ModifyInfoActivity info = fromMenu(R.id.menu_user_info, ModifyInfoActivity.class);
		Ui.click(info, R.id.rl_area);
		EditorUserDataActivity editor = next(info, EditorUserDataActivity.class);
		Ui.click(editor, R.id.rl_choose_city);
		// The bundle carries the keys the area screen's result uses, so the editor takes it as a
		// real choice.
		Bundle county = new Bundle();
		county.putString("province", "广东省");
		county.putString("cityname", "广州市");
		county.putString("countyname", "越秀区");
		county.putString("countyId", "440104");
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("county", county));
		Ui.click(editor, R.id.rl_choose_click);
		SearchClinicActivity search = next(editor, SearchClinicActivity.class);
		Ui.click(search, R.id.btn_openClinic);
		OpenClinickActivity open = next(search, OpenClinickActivity.class);
		assertEquals("开通诊所", text(open, R.id.open_title));

		Ui.type(open, R.id.et_apply_name, "王明");
		Ui.type(open, R.id.et_clinicName, "越秀新开口腔诊所");
		Ui.type(open, R.id.et_addrss, "广州市越秀区东风中路1号");
		open.findViewById(R.id.et_clinicPhone).requestFocus();
		Ui.type(open, R.id.et_clinicPhone, OTHER_PHONE);
		Ui.type(open, R.id.et_fix_line, "020-88889999");
		Ui.click(open, R.id.apply_finish);
		Dialog verify = ShadowDialog.getLatestDialog();
		// Confirming without a code only shows a toast.
		verify.findViewById(R.id.single_confirm).performClick();
		assertEquals("请输入验证码", Ui.toast());
		verify.findViewById(R.id.btn_verifyCode).performClick();
		Ui.waitForToast("验证码发送成功！");
		((EditText) verify.findViewById(R.id.single_text)).setText(Backend.code(OTHER_PHONE));
		verify.findViewById(R.id.single_confirm).performClick();
		Ui.waitForToast("验证成功");
		// A verified code closes the dialog.
		assertTrue(!verify.isShowing());
		Ui.type(open, R.id.et_clinicPhone, NEW_PHONE); // another number needs its own code
		Ui.click(open, R.id.apply_finish);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyVerifyDialog);
		// The verified number is typed back, so the next submit needs no new code.
		Ui.type(open, R.id.et_clinicPhone, OTHER_PHONE);

		Ui.click(open, R.id.apply_finish);
		Ui.waitForToast("开通成功！");
		assertTrue(open.isFinishing());
		// The backend gets the form fields in this order, with the county id from the area and
		// category "0".
		assertTrue(Backend.data().contains("\"applyName\":\"王明\",\"fullName\":\"越秀新开口腔诊所\","
				+ "\"addr\":\"广州市越秀区东风中路1号\",\"areaId\":\"440104\",\"mobilePhone\":\"" + OTHER_PHONE
				+ "\",\"workPhone\":\"020-88889999\",\"category\":\"0\""));
	}

	@Test
	public void clinicApplicationOfTheOtherScreenVerifiesEachNewPhone() {
		// The county comes straight from the intent extra.
		OpenClinicActivity open = Robolectric.buildActivity(OpenClinicActivity.class,
				new Intent().putExtra("countyId", "440104")).setup().get();
		Ui.type(open, R.id.et_apply_name, "王明");
		Ui.type(open, R.id.et_clinicName, "越秀新开口腔诊所");
		Ui.type(open, R.id.et_address, "广州市越秀区东风中路1号");
		Ui.type(open, R.id.et_clinicPhone, OTHER_PHONE);
		Ui.click(open, R.id.apply_finish);
		Dialog verify = ShadowDialog.getLatestDialog();
		verify.findViewById(R.id.btn_verifyCode).performClick();
		Ui.waitForToast("验证码发送成功！");
		((EditText) verify.findViewById(R.id.single_text)).setText(Backend.code(OTHER_PHONE));
		verify.findViewById(R.id.single_confirm).performClick();
		Ui.waitForToast("验证成功");
		Ui.type(open, R.id.et_clinicPhone, NEW_PHONE);
		Ui.click(open, R.id.apply_finish);
		// A changed number opens the verify dialog again, just as on the first clinic screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyVerifyDialog);

		Ui.type(open, R.id.et_clinicPhone, OTHER_PHONE);
		Ui.click(open, R.id.apply_finish);
		Ui.waitForToast("开通成功");
		// No landline was typed, so workPhone is sent empty.
		assertTrue(Backend.data().contains("\"mobilePhone\":\"" + OTHER_PHONE + "\",\"workPhone\":\"\""));
	}
}
