/*
 * Runs the design-order journey through Robolectric, logged in before every test with
 * AccountTest.login. It goes from the home page to AddDesignActivity, picks a factory on
 * FactoryActivity, teeth on ChooseTeethActivity and items in the popup menus, attaches a voice
 * note and a photo, and submits. The results of the child screens are handed back by hand with
 * receiveResult, and the asynchronous answers are awaited with Ui.waitUntil. Last, the test reads
 * Backend.data() as JSON and checks the stored order field by field, including the per-product
 * tooth strings and subtotals.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sollelix.testsupport.Ui.idle;
import static com.sollelix.testsupport.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.sollelix.utils.FileUtils;
import com.sollelix.widget.RecorderPopuwindow;
import com.teldarel.soya.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** J11 related factories and J12 writing a design order, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DesignOrderTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void logIn() {
		Backend.reset();
		// Every test starts logged in as the dentist whose order orderOf later looks for.
		AccountTest.login("13800000000", "123456", "登录成功");
		// Marks external storage as mounted, so the screens can use FileUtils' recorder and
		// picture folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void relatedFactoriesListAndBindByNumber() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.rl_openMenu);
		Ui.click(main, R.id.rl_menuLinked_factory);
		ActivityController<FactoryActivity> list = Robolectric.buildActivity(FactoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final ListView factories = (ListView) list.get().findViewById(R.id.factory_list);
		// The reset data lists two related factories.
		Ui.waitForRows(factories, 2);

		Ui.click(list.get(), R.id.add_factory);
		AddFactoryActivity add = Robolectric.buildActivity(AddFactoryActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		Ui.click(add, R.id.btn_submit);
		assertEquals("请输入加工厂编号！", Ui.toast());
		Ui.type(add, R.id.et_add_factory, "9999");
		Ui.click(add, R.id.btn_submit);
		// "9999" is typed and sent, and the server answers that no such factory number exists; the
		// empty field was already rejected locally, with no request.
		Ui.waitForToast("加工厂编号不存在");
		Ui.type(add, R.id.et_add_factory, "1003");
		Ui.click(add, R.id.btn_submit);
		Ui.waitForToast("添加加工厂成功！");
		assertTrue(add.isFinishing());

		// Pausing and resuming the list screen reloads it, so the factory just added shows up as a
		// third row.
		list.pause().resume();
		Ui.waitForRows(factories, 3);
		// Row 2 is the factory added with number 1003. Tapping it finishes the list with that
		// factory's id and name as the result.
		Ui.tapRow(factories, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		assertEquals("F003", shadowOf(list.get()).getResultIntent().getStringExtra("mCompanyId"));
		assertEquals("北京华美齿科", shadowOf(list.get()).getResultIntent().getStringExtra("mfcName"));
	}

	@Test
	public void writeDesignOrderAndSubmitIt() throws Exception {
		AddDesignActivity design = openOrderForm();
		// The clinic and doctor names load asynchronously once the form opens.
		Ui.waitUntil(textIs(design, R.id.fill_clinic_name, "阳光口腔诊所"));
		assertEquals("王明", text(design, R.id.fill_doctor_name));
		chooseFactory(design, 0, "广州美齿义齿加工厂");
		// Choosing a factory fills in its default salesman.
		Ui.waitUntil(textIs(design, R.id.tv_salesman, "李明"));

		// fixed: two upper front teeth, 钴铬烤瓷牙 200 with colour A2
		chooseTeeth(design, R.id.choose_teeth_fixed, R.id.layout_tooth_top, 7, 8);
		// The price check below covers all three sections. Fixed is 200 × 2 teeth = 400, activity
		// is 300 × 1 jaw = 300, removal is 400 × 2 teeth = 800, which gives a total of 1500.
		pickFromMenu(design, R.id.fixed_category, "钴铬烤瓷牙");
		pickFromMenu(design, R.id.fixed_color, "A2");
		// activity: 种植导板 300 for the upper jaw
		Ui.click(design, R.id.rl_title_event);
		pickFromMenu(design, R.id.event_category, "种植导板");
		pickFromMenu(design, R.id.event_amount, "上颌");
		// removal: 隐形义齿 400 a tooth, two lower teeth
		chooseTeeth(design, R.id.teeth_event_position, R.id.layout_tooth_bottom, 6, 7);
		pickFromMenu(design, R.id.remove_category, "隐形义齿");
		Ui.waitUntil(textIs(design, R.id.order_totalPrice, "合计：1500.0元"));

		pickFromMenu(design, R.id.tv_add_annex, "咬合记录");
		pickFromMenu(design, R.id.tv_salesman, "赵丽");
		Ui.type(design, R.id.et_patient_name, "李四");
		Ui.type(design, R.id.et_age, "42");
		// The female choice is stored as sex "2", as the joined check below shows.
		pickFromMenu(design, R.id.ll_gender, "女");
		Ui.click(design, R.id.checkBox_try);
		Ui.click(design, R.id.checkBox_urgent);
		recordVoiceNote(design);
		attachPhoto(design);
		Ui.click(design, R.id.iv_add_label);
		final ViewGroup labels = (ViewGroup) design.findViewById(R.id.bottomlayout);
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Tapping the add button fills the bottom layout with five labels; the wait ends
				// once all five are there.
				return labels.getChildCount() == 5;
			}
		});
		// A tapped label moves into the top layout, and its text is sent as the order's remark.
		labels.getChildAt(1).performClick();
		assertEquals("前牙美学", ((TextView) ((ViewGroup) design.findViewById(R.id.toplayout)).getChildAt(0)).getText()
				.toString());

		Ui.click(design, R.id.rl_commit_order);
		Ui.waitForToast("提交订单成功！");
		Intent next = shadowOf(design).getNextStartedActivity();
		assertEquals(OrderSuccessActivity.class.getName(), next.getComponent().getClassName());
		// The order number comes from the Intent, and it has to match the glideNo that the server
		// stored.
		String number = next.getStringExtra("number");
		OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, next).setup().get();
		assertEquals("您的订单编号为:" + number, text(success, R.id.tv_orderNumber));
		Ui.click(success, R.id.btn_lookOrder);
		assertEquals(OrderManageActivity.class.getName(),
				shadowOf(success).getNextStartedActivity().getComponent().getClassName());

		JsonObject order = orderOf("李四");
		assertEquals(number, str(order, "glideNo"));
		assertEquals("10001", str(order, "uID"));
		assertEquals("F001", str(order, "companyId"));
		assertEquals("1500", str(order, "factMoney"));
		assertEquals("0", str(order, "stateApp"));
		// Several fields are joined into one string, so a single failure shows them all. The
		// salesman chosen by name is sent as operationer E002, and the two ticked boxes as isTest
		// and isUrgent 1.
		assertEquals("2|42|2|1|1|E002|咬合记录|前牙美学", str(order, "sex") + "|" + str(order, "age") + "|"
				+ str(order, "toothColor") + "|" + str(order, "isTest") + "|" + str(order, "isUrgent") + "|"
				+ str(order, "operationer") + "|" + str(order, "accessory") + "|" + str(order, "remark"));
		assertTrue(str(order, "OrderNoteSound").startsWith("http://files.example/"));
		assertTrue(str(order, "OrderNoteImg").startsWith("http://files.example/"));
		JsonArray products = order.getAsJsonArray("products");
		assertEquals(3, products.size());
		// Each product reads "id amount subTotal" followed by its four quadrant strings. The
		// upper-jaw choice fills both top quadrants with 12345678.
		assertEquals("P101 2 400 lt=1 lb= rt=1 rb=", product(products.get(0)));
		assertEquals("P201 1 300 lt=12345678 lb= rt=12345678 rb=", product(products.get(1)));
		assertEquals("P301 2 800 lt= lb=21 rt= rb=", product(products.get(2)));
	}

	@Test
	public void changingTheFactoryReloadsItsProductMenus() {
		AddDesignActivity design = openOrderForm();
		chooseFactory(design, 0, "广州美齿义齿加工厂");
		pickFromMenu(design, R.id.event_category, "种植导板");
		// pickFromMenu waits until the item is listed, so this would time out if the menus still
		// held the first factory's products.
		chooseFactory(design, 1, "深圳精工齿科技术有限公司");
		pickFromMenu(design, R.id.event_category, "夜磨牙垫");
		pickFromMenu(design, R.id.remove_category, "活动义齿");
	}

	@Test
	public void orderFormChecksStopABadSubmit() {
		AddDesignActivity design = openOrderForm();
		// The submit checks run in this order: patient name, salesman, a text or voice request, a
		// photo, and the fixed tooth colour. Each is reported before anything is sent.
		Ui.click(design, R.id.rl_commit_order);
		assertEquals("请输入患者姓名", Ui.toast());
		Ui.type(design, R.id.et_patient_name, "李四");
		Ui.click(design, R.id.rl_commit_order);
		assertEquals("请选择业务员", Ui.toast());
		chooseFactory(design, 0, "广州美齿义齿加工厂");
		Ui.waitUntil(textIs(design, R.id.tv_salesman, "李明"));
		Ui.click(design, R.id.rl_commit_order);
		assertEquals("请输入你想说的文字要求或者直接录音", Ui.toast());
		Ui.click(design, R.id.rl_add_text);
		Ui.type(design, R.id.et_request, "注意邻接");
		// Robolectric's getCurrentFocus() reports only what a test sets; on a device it is the input
		shadowOf(design).setCurrentFocus(design.findViewById(R.id.et_request));
		Ui.click(design, R.id.btSend);
		TextView note = (TextView) design.findViewById(R.id.tv_add_text);
		assertEquals("注意邻接", note.getText().toString());
		assertEquals(design.getResources().getColor(R.color.soya_cor5), note.getCurrentTextColor());
		Ui.click(design, R.id.rl_commit_order);
		assertEquals("请上传图片，以便我们更了解您的需求", Ui.toast());
		Ui.click(design, R.id.rl_add_image); // a gallery without the photo's row, a crop returning no bitmap
		latestPopup().getContentView().findViewById(R.id.from_pic).performClick();
		shadowOf(design).receiveResult(shadowOf(design).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(ProfileTest.emptyGalleryImage()));
		// The crop result carries no "data" bitmap, so nothing is uploaded. attachPhoto then adds
		// a real photo, so the next check is reached.
		shadowOf(design).receiveResult(shadowOf(design).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		attachPhoto(design);
		// Choosing a fixed category without a colour makes the colour check fail.
		pickFromMenu(design, R.id.fixed_category, "全瓷牙");
		Ui.click(design, R.id.rl_commit_order);
		assertEquals("请选择固定类牙齿的颜色", Ui.toast());
		// No order for this patient reached the server.
		assertNull(orderOf("李四"));
	}

	// ---- steps through the app's screens ----

	/** The home page's write button opens the order form. */
	private static AddDesignActivity openOrderForm() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.write_design);
		// Ui.next checks that the next started Intent is for AddDesignActivity and builds that
		// screen.
		return Ui.next(main, AddDesignActivity.class);
	}

	/** The factory field opens the related factories; picking row `row` returns it to the form. */
	private static void chooseFactory(AddDesignActivity design, int row, String name) {
		Ui.click(design, R.id.fill_fc_name);
		Intent request = shadowOf(design).getNextStartedActivity();
		FactoryActivity list = Robolectric.buildActivity(FactoryActivity.class, request).setup().get();
		ListView factories = (ListView) list.findViewById(R.id.factory_list);
		Ui.waitForRows(factories, 2);
		Ui.tapRow(factories, row);
		// Hands the list's result back under the request Intent, the way Android delivers
		// onActivityResult.
		shadowOf(design).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Runs the tasks that the result posted before the field is read.
		idle();
		assertEquals(name, text(design, R.id.fill_fc_name));
	}

	/** Opens ChooseTeethActivity, ticks the given teeth of one row and confirms. */
	private static void chooseTeeth(AddDesignActivity design, int trigger, int row, int... teeth) {
		Ui.click(design, trigger);
		Intent request = shadowOf(design).getNextStartedActivity();
		assertEquals(ChooseTeethActivity.class.getName(), request.getComponent().getClassName());
		ChooseTeethActivity choose = Robolectric.buildActivity(ChooseTeethActivity.class, request).setup().get();
		// row is a layout id, and each t is a child index in that row, from 0 to 15.
		for (int t : teeth) {
			((ViewGroup) choose.findViewById(row)).getChildAt(t).performClick();
		}
		Ui.click(choose, R.id.commit_choose_teeth);
		shadowOf(design).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		idle();
	}

	/** Records a voice note in the recorder popup (the file the recorder writes is made here) and sends it. */
	private static void recordVoiceNote(AddDesignActivity design) throws Exception {
		Ui.click(design, R.id.rl_add_voice);
		final RecorderPopuwindow recorder = (RecorderPopuwindow) latestPopup();
		View button = recorder.getContentView().findViewById(R.id.iv_click_recorder);
		// Pressing starts the recording; the wait ends once the popup's _second counter has gone
		// past zero, and then the press is released.
		touch(button, MotionEvent.ACTION_DOWN);
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recorder._second > 0;
			}
		});
		touch(button, MotionEvent.ACTION_UP);
		touch(button, MotionEvent.ACTION_DOWN); // play back before the recording file exists
		// Playing back with no file does not leave the button disabled.
		assertTrue(button.isEnabled());
		FileUtils.FILE_RECORDER.mkdirs();
		// The recorder does not run under Robolectric, so the file it would write is created here
		// with a few bytes, giving the upload something to send.
		FileOutputStream out = new FileOutputStream(new File(FileUtils.FILE_RECORDER, "mysound.mp3"));
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
		out.close();
		// Clears the earlier toasts, so the wait below is met only by this upload.
		ShadowToast.reset();
		recorder.getContentView().findViewById(R.id.send_sure).performClick();
		Ui.waitForToast("文件上传成功！");
		assertEquals(View.VISIBLE, design.findViewById(R.id.iv_voice_message).getVisibility());
	}

	/** Picks a photo from the gallery, crops it (the crop's "data" bitmap) and uploads it. */
	private static void attachPhoto(AddDesignActivity design) {
		Ui.click(design, R.id.rl_add_image);
		PopupWindow chooser = latestPopup();
		chooser.getContentView().findViewById(R.id.from_pic).performClick();
		Intent pick = shadowOf(design).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(design).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(FileUtils.FILE_PIC_SCREENSHOT, "gallery.png"))));
		Intent crop = shadowOf(design).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		ShadowToast.reset();
		shadowOf(design).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		Ui.waitForToast("文件上传成功！");
		assertEquals(View.VISIBLE, design.findViewById(R.id.iv_requestimage).getVisibility());
	}

	/** Clicks the view that opens a PopMenu, waits for the menu to show `item` and picks it. */
	private static void pickFromMenu(Activity activity, int id, final String item) {
		Ui.click(activity, id);
		// Locals changed inside an anonymous class must be final, so the found menu and row come
		// back through one-element arrays.
		final ListView[] menu = new ListView[1];
		final int[] index = new int[1];
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow w = latestPopup();
				// Keeps polling until the latest popup is showing and has the menu's list. The
				// menu may not have loaded yet, or the previous popup may still be the latest one.
				if (w == null || !w.isShowing() || w.getContentView().findViewById(R.id.listView) == null) {
					return false;
				}
				menu[0] = (ListView) w.getContentView().findViewById(R.id.listView);
				for (int i = 0; i < menu[0].getAdapter().getCount(); i++) {
					// The first row whose adapter item equals item is tapped; a menu without it
					// keeps the wait going.
					if (item.equals(menu[0].getAdapter().getItem(i))) {
						index[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		Ui.tapRow(menu[0], index[0]);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// A one-pointer event at (1, 1) with no meta state; its down and event times are the same.
		MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(e);
		// The event goes back to the pool, and idle() runs whatever the touch posted, such as the
		// start or stop of recording.
		e.recycle();
		idle();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}


	/**
	 * Builds a condition for Ui.waitUntil that compares the view's text each time it is polled.
	 */
	private static Callable<Boolean> textIs(final Activity activity, final int id, final String want) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return want.equals(text(activity, id));
			}
		};
	}

	// ---- the backend's data ----

	/** The order of the sample dentist with this patient, or null. */
	private static JsonObject orderOf(String patient) {
		// Returns the first order with that patient name, or null when there is none, as
		// orderSuccess's check of a rejected submit needs.
		for (JsonElement e : JsonParser.parseString(Backend.data()).getAsJsonObject().getAsJsonArray("orders")) {
			if (patient.equals(str(e.getAsJsonObject(), "suffererName"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		// The key is the assert message, so a missing field names itself instead of failing with a
		// NullPointerException.
		assertNotNull(key, o.get(key));
		return o.get(key).getAsString();
	}

	private static String product(JsonElement e) {
		JsonObject p = e.getAsJsonObject();
		// Missing quadrants fail through str; empty quadrants show up as "lb=" with nothing after
		// it.
		return str(p, "productId") + " " + str(p, "amount") + " " + str(p, "subTotal") + " lt=" + str(p, "lt")
				+ " lb=" + str(p, "lb") + " rt=" + str(p, "rt") + " rb=" + str(p, "rb");
	}
}
