/*
 * Tests the order follow-up screens (rating, return detail, rejection, rework) and two paged order
 * lists, all driven through Robolectric against the test backend. Each screen is started with an
 * Order extra that order() builds from the backend's JSON, joined with its factory, in the same
 * shape the order lists pass. Screens that open a child for a result are driven in three steps:
 * the started intent is taken from the shadow, the child is built from it, and its result is
 * handed back with receiveResult. Each test checks the toasts the user sees and the records the
 * backend stores. The list fragments are hosted in a bare FragmentActivity to exercise paging,
 * reloading and the date filter.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sollelix.testsupport.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.bean.Position;
import com.sollelix.fragment.OrderAssessFragment;
import com.sollelix.fragment.PaymentOrderFragment;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.sollelix.view.ListViewCompat;
import com.sollelix.view.PullToRefreshView;
import com.sollelix.widget.XCFlowLayout;
import com.teldarel.soya.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * J24: screens of another version that Android starts with their extras (reject, rework again, rate,
 * return detail), and two list pages of its order screen (payment, rating) that the test hosts itself,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {

	/**
	 * Runs once for the class; the data each test sees is cleared per test in resetAndLogIn.
	 */
	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void resetAndLogIn() {
		// The backend is reset before logging in, so every test starts from the same orders and
		// factories with a logged-in user.
		Backend.reset();
		AccountTest.login("13800000000", "123456", "登录成功");
	}

	/** The "order" extra as the order lists build it, from the backend's data. */
	private static Order order(String billId) throws Exception {
		// find returns null for a missing key, so an unknown billId or companyId fails here or on
		// the next line with a NullPointerException.
		JSONObject o = Backend.find("orders", "billId", billId);
		JSONObject factory = Backend.find("factories", "companyId", o.getString("companyId"));
		Order order = new Order();
		order.setBillId(billId);
		order.setCompanyId(o.getString("companyId"));
		order.setFullName(factory.getString("fullName"));
		order.setServicePhone(factory.getString("servicePhone"));
		order.setReturnState(o.getString("returnState"));
		order.setOrderState(o.getString("orderState"));
		order.setStateApp(o.getString("stateApp"));
		order.setFactMoney(o.getString("factMoney"));
		order.setReturnId(o.getString("returnId"));
		order.setOriginalOrderId(o.getString("originalOrderId"));
		ArrayList<OrderProduct> products = new ArrayList<OrderProduct>();
		JSONArray p = o.getJSONArray("products");
		for (int i = 0; i < p.length(); i++) {
			JSONObject j = p.getJSONObject(i);
			OrderProduct product = new OrderProduct();
			product.setProductId(j.getString("productId"));
			// The order's JSON carries only product ids, so each name is looked up in the
			// factory's catalogue. A product missing from it keeps no name, and if an id occurs
			// twice the last match wins.
			JSONArray catalogue = factory.getJSONArray("products");
			for (int k = 0; k < catalogue.length(); k++) {
				if (catalogue.getJSONObject(k).getString("productId").equals(j.getString("productId"))) {
					product.setProductName(catalogue.getJSONObject(k).getString("productName"));
				}
			}
			product.setAmount(j.getString("amount"));
			product.setPrice(j.getString("price"));
			product.setWebPlace(j.getString("webPlace"));
			// lt, lb, rt and rb are copied unchanged as strings; the rework test later reads lt
			// and rt back from the saved order.
			product.setLt(j.getString("lt"));
			product.setLb(j.getString("lb"));
			product.setRt(j.getString("rt"));
			product.setRb(j.getString("rb"));
			products.add(product);
		}
		order.setProductList(products);
		return order;
	}

	/**
	 * The same class goes to buildActivity and into the intent, so the intent's component matches
	 * the activity that is built.
	 */
	private static Intent start(Class<? extends Activity> screen, Order order) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("order", order);
	}


	@Test
	public void commentSendsSatisfactionRatingsAndText() throws Exception {
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
				start(CommentActivity.class, order("B1004"))).setup().get();
		// Committing before a satisfaction is chosen only shows a toast and sends nothing.
		Ui.click(comment, R.id.btn_commit);
		assertEquals("请选择满意度", Ui.toast());

		Ui.click(comment, R.id.btn_bad);
		Ui.click(comment, R.id.btn_good); // the RadioGroup unticks "bad" after "good" is ticked
		((RatingBar) comment.findViewById(R.id.speed)).setRating(4);
		((RatingBar) comment.findViewById(R.id.quality)).setRating(5);
		Ui.type(comment, R.id.et_user_assess, "做工精细");
		Ui.click(comment, R.id.btn_commit);
		Ui.waitForToast("提交成功");
		assertTrue(comment.isFinishing());
		JSONObject rating = Backend.find("comments", "orderId", "B1004");
		// good was the last box ticked and is stored as satisfaction "0". The RatingBar values
		// arrive as float text, so 4 is stored as "4.0".
		assertEquals("0", rating.getString("satisfaction"));
		assertEquals("4.0", rating.getString("speed"));
		assertEquals("5.0", rating.getString("quality"));
		assertEquals("做工精细", rating.getString("content"));
		// Sending the rating also marks the order itself as rated.
		assertEquals("1", Backend.find("orders", "billId", "B1004").getString("isComments"));
	}

	@Test
	public void backDetailShowsTheReturnAndCallsTheFactory() throws Exception {
		final BackDetailActivity detail = Robolectric.buildActivity(BackDetailActivity.class,
				start(BackDetailActivity.class, order("B1006"))).setup().get();
		// The return detail is fetched after setup, so the test polls until the type field is
		// filled before reading the other fields.
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(detail, R.id.reject_type).equals("重做");
			}
		});
		assertEquals("广州美齿义齿加工厂", text(detail, R.id.factoryName));
		assertEquals("100", text(detail, R.id.reject_amount));
		assertEquals("边缘不密合", text(detail, R.id.reject_reason));
		assertEquals("2024-01-12 09:00", text(detail, R.id.apply_time));
		assertEquals("2024-01-15 16:30", text(detail, R.id.back_time));
		assertEquals("成功", text(detail, R.id.back_result));

		Ui.click(detail, R.id.contact_factory);
		// Contacting the factory shows a dialog rather than starting another activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rejectSendsReasonsTypeAndAmount() throws Exception {
		RejectActivity reject = Robolectric.buildActivity(RejectActivity.class,
				start(RejectActivity.class, order("B1004"))).setup().get();
		assertEquals("（最多可退1600元）", text(reject, R.id.more_count));
		Ui.click(reject, R.id.btn_commit);
		// Validation runs in a fixed order: reasons first, then type, so this toast appears while
		// no type is set yet.
		assertEquals("请选择拒收原因", Ui.toast());
		Ui.click(reject, R.id.checkbox_reason1);
		Ui.click(reject, R.id.checkbox_reason2);
		Ui.click(reject, R.id.btn_commit);
		assertEquals("请选择拒收类型", Ui.toast());
		Ui.click(reject, R.id.checkbox_type1);
		Ui.click(reject, R.id.checkbox_type1); // unticked again: no type
		Ui.click(reject, R.id.btn_commit);
		assertEquals("请选择拒收类型", Ui.toast());

		Ui.click(reject, R.id.checkbox_type1);
		// The type boxes are exclusive, so ticking type2 unticks type1.
		Ui.click(reject, R.id.checkbox_type2); // the other type boxes untick
		assertTrue(!((CheckBox) reject.findViewById(R.id.checkbox_type1)).isChecked());
		Ui.type(reject, R.id.et_money, "300");
		Ui.click(reject, R.id.btn_commit);
		Ui.waitForToast("拒收申请已提交");
		assertTrue(reject.isFinishing());
		JSONObject sent = Backend.find("rejects", "orderId", "B1004");
		// The type is sent as the number of its box (type2 gives "2"). The two ticked reasons
		// arrive joined by a colon, reason1 first.
		assertEquals("2", sent.getString("untreadType"));
		assertEquals("300", sent.getString("untreadMoney"));
		assertEquals("质量问题:颜色不符", sent.getString("reason"));
		// A sent rejection also moves the order to state "4".
		assertEquals("4", Backend.find("orders", "billId", "B1004").getString("orderState"));
	}

	@Test
	public void recordFromAnOrderIsMadeForItsNewPatient() throws Exception {
		// A plain Activity is enough here, because the adapters only need a Context to start the
		// record screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Order gathered = order("B1001");
		// The patient name is set only on this Order copy; the backend order keeps its own data.
		gathered.setSuffererName("张伟");
		new com.sollelix.adapter.GatherAdapter(host).generateEmr(gathered);
		recordMade(host, "张伟");
		Order assessed = order("B1004");
		assessed.setSuffererName("刘洋");
		new com.sollelix.adapter.AssessOrderAdapter(host).generateEmr(assessed);
		recordMade(host, "刘洋");

		// the patient can't be saved without network: the user is told and no record is made
		Backend.offline(true);
		// The finally block switches the network back on even if the wait fails, so later tests
		// are not left offline.
		try {
			new com.sollelix.adapter.AssessOrderAdapter(host).generateEmr(assessed);
			Ui.waitForToast("网络连接失败，请稍后重试");
		} finally {
			Backend.offline(false);
		}
		// recordMade already consumed the two earlier intents with getNextStartedActivity, so null
		// here means the offline attempt started no screen.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** Waits for the record screen the host starts; its record belongs to a patient of this name. */
	private static void recordMade(Activity host, String patient) throws Exception {
		// peek leaves the intent in the queue, so the get on the next line returns the same one.
		Ui.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		com.sollelix.bean.EmrCase made = (com.sollelix.bean.EmrCase) shadowOf(host).getNextStartedActivity()
				.getSerializableExtra("emrcase");
		// The record is traced from the screen's extra to its backend record and then to that
		// record's patient, whose name must match.
		JSONObject record = Backend.find("records", "recordId", made.getRecordId());
		assertEquals(patient, Backend.find("patients", "patientId", record.getString("patientId")).getString("name"));
	}

	/** The footer form of AgainActivity's list (the last entry of its adapter). */
	private static View foot(ListViewCompat list) {
		// The footer is the adapter's last position. It is built fresh with a null convertView,
		// and later tests use it to read and edit the form.
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private static ListAdapter rows(ListViewCompat list) {
		// Unwrapping the header/footer adapter makes index 0 the first product row, without the
		// header offset.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void againSendsTheReworkOrderWithTeethLabelsAndText() throws Exception {
		AgainActivity again = Robolectric.buildActivity(AgainActivity.class,
				start(AgainActivity.class, order("B1013"))).setup().get();
		ListViewCompat list = (ListViewCompat) again.findViewById(R.id.again_list);
		// Order B1013 carries two products, so the list starts with two rows.
		assertEquals(2, rows(list).getCount());
		// slide-to-delete the activity product (row 1)
		rows(list).getView(1, null, list).findViewById(R.id.holder).performClick();
		assertEquals(1, rows(list).getCount());

		// teeth: the row (after the header) opens ChooseTeethActivity with the order's teeth
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// ForResult is needed because the teeth screen's answer comes back through receiveResult
		// below.
		Intent teethIntent = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(ChooseTeethActivity.class.getName(), teethIntent.getComponent().getClassName());
		ChooseTeethActivity teeth = Robolectric.buildActivity(ChooseTeethActivity.class, teethIntent).setup().get();
		android.view.ViewGroup top = (android.view.ViewGroup) teeth.findViewById(R.id.layout_tooth_top);
		// Tooth 7 of the top row is ticked from the order's data, and tooth 8 is added next.
		assertTrue(((CheckBox) top.getChildAt(7)).isChecked()); // upper left 1, from the order
		((CheckBox) top.getChildAt(8)).performClick(); // upper right 1
		Ui.click(teeth, R.id.commit_choose_teeth);
		// The child's result intent is handed back as if the child had finished, which updates the
		// row.
		shadowOf(again).receiveResult(teethIntent, Activity.RESULT_OK, shadowOf(teeth).getResultIntent());
		// One tooth from the order plus one ticked gives 2 teeth, so the product amount becomes 2.
		assertEquals(2, ((Position) rows(list).getItem(0)).getAmount());

		// labels: the list, one more label of the user's own, two ticked
		View foot = foot(list);
		foot.findViewById(R.id.add_label).performClick();
		Intent labelIntent = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(AddLabelActivity.class.getName(), labelIntent.getComponent().getClassName());
		AddLabelActivity labels = Robolectric.buildActivity(AddLabelActivity.class, labelIntent).setup().get();
		final XCFlowLayout flow = (XCFlowLayout) labels.findViewById(R.id.label);
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return flow.getChildCount() == 6; // "+" and the five common labels
			}
		});
		// Child 0 is the "+" cell, which opens the text dialog for a new label.
		flow.getChildAt(0).performClick();
		android.app.Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.single_text)).setText("二次返工");
		input.findViewById(R.id.single_confirm).performClick();
		Ui.waitForToast("标签添加成功");
		// The new label is stored by the backend under the key LabelSub.
		assertNotNull(Backend.find("labels", "LabelSub", "二次返工"));
		((CheckBox) flow.getChildAt(1)).setChecked(true);
		((CheckBox) flow.getChildAt(6)).setChecked(true);
		// After the add there are seven children: "+", the five common labels, and the new label
		// at index 6. Child 1 (the first common label) and child 6 are ticked before confirming.
		Ui.click(labels, R.id.input_desirm);
		shadowOf(again).receiveResult(labelIntent, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
		// Only the two ticked labels come back to the footer.
		assertEquals(2, ((XCFlowLayout) foot.findViewById(R.id.label_layout)).getChildCount());

		((TextView) foot.findViewById(R.id.input_textRequest)).setText("咬合调低");
		foot.findViewById(R.id.btn_commit).performClick();
		Ui.waitForToast("返工成功");
		assertTrue(again.isFinishing());
		JSONObject rework = Backend.find("orders", "originalOrderId", "B1013");
		// The remark joins the ticked labels with a full-width semicolon, first common label
		// first.
		assertEquals("加急；二次返工", rework.getString("remark"));
		assertEquals("咬合调低", rework.getString("OrderNoteText"));
		JSONArray products = rework.getJSONArray("products");
		assertEquals(1, products.length());
		assertEquals("P101", products.getJSONObject(0).getString("productId"));
		// lt and rt are both "1" after upper left 1 and upper right 1, and the two teeth give
		// amount 2.
		assertEquals("1", products.getJSONObject(0).getString("lt"));
		assertEquals("1", products.getJSONObject(0).getString("rt"));
		assertEquals(2, products.getJSONObject(0).getInt("amount"));
	}

	@Test
	public void againNeedsTextOrLabelAndAProduct() throws Exception {
		AgainActivity again = Robolectric.buildActivity(AgainActivity.class,
				start(AgainActivity.class, order("B1013"))).setup().get();
		ListViewCompat list = (ListViewCompat) again.findViewById(R.id.again_list);
		View foot = foot(list);
		// An empty form is refused before any product check.
		foot.findViewById(R.id.btn_commit).performClick();
		assertEquals("请填写返工要求", Ui.toast());

		list.performItemClick(null, 0, 0); // the header: no row, nothing starts
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0); // nor the footer form
		// Neither the header nor the footer click started a screen.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		// Row 1 is removed before row 0, so index 0 still points at a product when it is removed.
		rows(list).getView(1, null, list).findViewById(R.id.holder).performClick();
		rows(list).getView(0, null, list).findViewById(R.id.holder).performClick();
		((TextView) foot.findViewById(R.id.input_textRequest)).setText("咬合调低");
		foot.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择产品", org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // at once: nothing is sent
		// Without products nothing reaches the backend: no rework order refers to B1013.
		assertEquals(null, Backend.find("orders", "originalOrderId", "B1013"));
	}
	/** Writes a small PNG to the file. */
	private static void png(java.io.File file) throws Exception {
		// The parent folders are created first, because FileOutputStream cannot create missing
		// directories.
		file.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		// A blank 40x40 bitmap is enough; PNG ignores the quality argument of 100.
		android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** "+" of the photo grid, the album (a provider's photo without the _data column), the crop: the screen uploads it. */
	private static void pickAndCrop(AgainActivity again, View foot) throws Exception {
		((android.widget.GridView) foot.findViewById(R.id.gridview_process))
				.performItemClick(again.getWindow().getDecorView(), 0, 0); // the "+" cell
		// The "+" cell opens a popup, and its pick button starts the album for a result.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		Intent album = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		android.net.Uri picked = com.sollelix.testsupport.Gallery.picture(); // no file-path column
		shadowOf(again).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		// Once the album answers, the screen starts a crop of the picked uri and names its output
		// file in EXTRA_OUTPUT.
		Intent crop = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		android.net.Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The test writes the cropped file itself, where the screen asked for it, before it
		// reports the crop done.
		png(new java.io.File(cropped.getPath()));
		// The result intent is empty, so the screen can only take the photo from the output file.
		shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void againUploadsAPhotoAndAVoiceNote() throws Exception {
		// External storage is marked mounted so the screen can place its crop and recorder files.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final AgainActivity again = Robolectric.buildActivity(AgainActivity.class,
				start(AgainActivity.class, order("B1013"))).setup().get();
		ListViewCompat list = (ListViewCompat) again.findViewById(R.id.again_list);
		View foot = foot(list);

		// photo: "+" -> album -> crop -> upload, shown in the grid; a tap opens PhotoActivity
		final android.widget.GridView grid = (android.widget.GridView) foot.findViewById(R.id.gridview_process);
		// The "+" cell's view is kept so it can be passed back as convertView after the upload.
		View plusCell = grid.getAdapter().getView(0, null, grid);
		pickAndCrop(again, foot);
		Ui.waitForToast("上传成功");
		assertEquals(2, grid.getAdapter().getCount()); // the photo and "+"
		// the "+" cell, reused for the photo, shows its delete button
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, plusCell, grid).findViewById(R.id.item_grida_bt).getVisibility());
		grid.performItemClick(null, 0, 0);
		Intent photo = shadowOf(again).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		// The ID extra is the grid position that was tapped.
		assertEquals(0, photo.getIntExtra("ID", -1));

		// voice: the recorder window hosts an AudioView; holding it records, letting go uploads
		org.robolectric.shadows.ShadowToast.reset();
		// The voice tip opens the recorder popup, whose content view is the AudioView itself.
		foot.findViewById(R.id.voice_tip).performClick();
		android.widget.PopupWindow recorder = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		final View audio = recorder.getContentView();
		assertTrue(audio instanceof com.sollelix.view.AudioView);
		// The file must exist where the recorder writes it; its PNG bytes don't matter, only its
		// name, which the saved order ends with.
		png(new java.io.File(com.sollelix.utils.FileUtils.FILE_RECORDER, "msound.mp3")); // what the recorder wrote
		// The touch events land at the view's centre.
		float x = audio.getWidth() / 2f;
		float y = audio.getHeight() / 2f;
		audio.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// 2.5 seconds of real time pass between down and up. The event times 0 and 2500 match
		// this, so the hold lasts that long however the view measures it.
		final long held = System.currentTimeMillis() + 2500;
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > held;
			}
		});
		audio.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2500, android.view.MotionEvent.ACTION_UP, x, y, 0));
		Ui.waitForToast("上传成功");
		// After the upload the voice message icon shows in the form.
		assertEquals(View.VISIBLE, foot.findViewById(R.id.iv_voice_message).getVisibility());

		((TextView) foot.findViewById(R.id.input_textRequest)).setText("见照片与语音");
		foot.findViewById(R.id.btn_commit).performClick();
		Ui.waitForToast("返工成功");
		JSONObject rework = Backend.find("orders", "originalOrderId", "B1013");
		// The order stores the URLs returned by the uploads, not the local paths.
		assertTrue(rework.getString("OrderNoteImg").startsWith("http://files.example/"));
		assertTrue(rework.getString("OrderNoteSound").endsWith("msound.mp3"));
	}

	@Test
	public void againTellsAFailedUpload() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		AgainActivity again = Robolectric.buildActivity(AgainActivity.class,
				start(AgainActivity.class, order("B1013"))).setup().get();
		// Going offline only after setup keeps the screen's own start-up loads working; only the
		// upload fails.
		Backend.offline(true);
		View foot = foot((ListViewCompat) again.findViewById(R.id.again_list));
		pickAndCrop(again, foot);
		Ui.waitForToast("上传失败");
		// the photo that was not sent is not shown as attached: only "+" stays
		assertEquals(1, ((android.widget.GridView) foot.findViewById(R.id.gridview_process)).getAdapter().getCount());
	}

	/** Hosts a list page of the other version's order screen (this app gives it none); the page's view. */
	private static View host(FragmentActivity activity, Fragment page) {
		// The page goes into the activity's content container. idle then runs the commit, and
		// getView returns null until it has run.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		Ui.idle();
		return page.getView();
	}

	@Test
	public void paymentListPagesStartsAgainAfterPayingAndKeepsTheDateRange() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final View page = host(activity, new PaymentOrderFragment());
		final ListView list = (ListView) page.findViewById(R.id.allorder_list);
		final PullToRefreshView pull = (PullToRefreshView) page.findViewById(R.id.pullToRefreshView);
		// The first page holds 10 orders.
		Ui.waitUntil(() -> list.getCount() == 10); // a full first page
		// The failed load-more is retried for the same page, so the list grows by the 3 remaining
		// orders to 13, with none skipped or doubled.
		Ui.loadMoreAfterAFailure(pull); // a failed load-more asks for the same page again
		Ui.waitUntil(() -> !Ui.loading(pull));
		assertEquals(13, list.getCount());

		// paid from a row while two pages show: the list starts again from its first page
		assertEquals("B1003", ((Order) list.getAdapter().getItem(5)).getBillId());
		// Row 5's pay button starts BeginPayActivity for a result.
		list.getAdapter().getView(5, null, list).findViewById(R.id.btn_payOrder).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BeginPayActivity.class.getName(), pay.getComponent().getClassName());
		shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent()); // as BeginPayActivity answers once paid
		// A paid result reloads from page one, dropping the count from 13 back to 10.
		Ui.waitUntil(() -> list.getCount() == 10);

		// a tap with one date only changes nothing: the next page is still the whole list's
		((TextView) page.findViewById(R.id.beginTime)).setText("2024-04-01");
		((TextView) page.findViewById(R.id.finishTime)).setText("");
		// With only the begin date set, the tap is refused with a toast and the filter is left
		// unchanged.
		Ui.click(page.findViewById(R.id.btn_statistics));
		assertEquals("请输入结束时间", Ui.toast());
		pull.footerLoading();
		Ui.waitUntil(() -> !Ui.loading(pull));
		// Still unfiltered: the next page brings the count back to 13.
		assertEquals(13, list.getCount());

		// a date range holds on the next pages too
		((TextView) page.findViewById(R.id.beginTime)).setText("2023-12-01");
		((TextView) page.findViewById(R.id.finishTime)).setText("2024-05-06");
		Ui.click(page.findViewById(R.id.btn_statistics));
		// The date range reloads from page one, which now starts with B1010.
		Ui.waitUntil(() -> "B1010".equals(((Order) list.getAdapter().getItem(0)).getBillId()));
		pull.footerLoading();
		Ui.waitUntil(() -> !Ui.loading(pull));
		// The range also holds for load-more: 12 orders fall inside it, against 13 without a
		// filter.
		assertEquals(12, list.getCount());
	}

	@Test
	public void assessListAsksForTheSamePageAgainAfterAFailedLoadMore() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final View page = host(activity, new OrderAssessFragment());
		final ListView list = (ListView) page.findViewById(R.id.assessOrder_list);
		final PullToRefreshView pull = (PullToRefreshView) page.findViewById(R.id.pullToRefreshView);
		// The rating page follows the same paging: 10 rows first, then 13 after the retried
		// load-more.
		Ui.waitUntil(() -> list.getCount() == 10);
		Ui.loadMoreAfterAFailure(pull);
		Ui.waitUntil(() -> !Ui.loading(pull));
		assertEquals(13, list.getCount());
	}
}
