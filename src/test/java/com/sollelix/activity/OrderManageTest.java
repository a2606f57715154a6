/*
 * Robolectric tests for the order-management screen and the detail, cancel, return, rework and
 * settle screens it opens. Helpers find a tab's fragment by the pager tag and its ListView by
 * trying each known list id, then read the adapter's count and items. Each test logs in against a
 * reset backend, acts through clicks, popups and dialogs, then checks both the views and the order
 * fields the backend stored. Popups and dialogs are reached as the latest one shown, so those
 * helpers must run right after the click that opens them.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.sollelix.testsupport.Ui.click;
import static com.sollelix.testsupport.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollelix.bean.Order;
import com.sollelix.fragment.AllorderFragment;
import com.sollelix.fragment.OrderCancelFragment;
import com.sollelix.fragment.OrderCheckoutFragment;
import com.sollelix.fragment.OrderFinishFragment;
import com.sollelix.fragment.OrderProcessFragment;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Gallery;
import com.sollelix.testsupport.Ui;
import com.sollelix.utils.FileUtils;
import com.sollelix.view.PullToRefreshView;
import com.teldarel.soya.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * J13 manage orders (tabs, search, factory filter, date range, refresh and next page), J14 order detail
 * and timeline, J15 cancel, J16 rework, J17 return to the factory, J18 settle with a salesman's code, against the
 * backend stand-in. The sample dentist has 13 orders: 5 in production, 3 to settle, 3 finished, 2 returned.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderManageTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void logIn() {
		// Resetting here undoes the cancels, returns and settlements earlier tests stored, so the
		// counts below hold in every test.
		Backend.reset();
		AccountTest.login("13800000000", "123456", "登录成功");
	}

	/** Home page -> "manage orders", as the app starts it; waits for the first page of every tab. */
	static OrderManageActivity openOrders() {
		// Going through MainActivity's button means the screen gets the same intent the app
		// builds; Ui.next picks up the started activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.manager_order);
		final OrderManageActivity m = Ui.next(main, OrderManageActivity.class);
		// The All tab shows 10 of the 13 orders, so a first page holds at most 10 rows. The other
		// tabs have 5, 3, 3 and 2 orders, so each fits in one page and these are their full
		// counts.
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 10 && count(m, OrderProcessFragment.class) == 5
				&& count(m, OrderCheckoutFragment.class) == 3 && count(m, OrderFinishFragment.class) == 3
				&& count(m, OrderCancelFragment.class) == 2);
		return m;
	}

	static View page(OrderManageActivity m, Class<? extends Fragment> type) {
		// The pager holds five pages; this returns null when no page of the given type has been
		// created yet.
		for (int i = 0; i < 5; i++) {
			// the tag FragmentPagerAdapter gives its pages
			Fragment f = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myorder_vPager + ":" + i);
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Each tab's layout uses its own list id, so list() tries all five on the page's view.
	 */
	private static final int[] LISTS = {R.id.allorder_list, R.id.processOrder_list, R.id.payorder_list,
			R.id.finishorder_list, R.id.cancelOrder_list};

	static ListView list(OrderManageActivity m, Class<? extends Fragment> type) {
		View page = page(m, type);
		for (int id : LISTS) {
			// A null page, meaning a fragment not yet created, makes list() return null rather
			// than throw.
			if (page != null && page.findViewById(id) != null) {
				return (ListView) page.findViewById(id);
			}
		}
		return null;
	}

	static int count(OrderManageActivity m, Class<? extends Fragment> type) {
		ListView list = list(m, type);
		// -1 marks a list that is missing or not yet bound to an adapter, so waitUntil keeps
		// polling instead of confusing it with an empty list (0).
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static Order order(OrderManageActivity m, Class<? extends Fragment> type, int i) {
		// This has no null check: the tab must already have a bound list, and i must be below the
		// adapter's count.
		return (Order) list(m, type).getAdapter().getItem(i);
	}

	/** The row view of the order with this billId (drawn by the tab's adapter). */
	static View row(OrderManageActivity m, Class<? extends Fragment> type, String billId) {
		ListView list = list(m, type);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (order(m, type, i).getBillId().equals(billId)) {
				// A fresh row view is built with no convertView, so clicks on its children reach
				// the listeners the adapter sets on each row.
				return list.getAdapter().getView(i, null, list);
			}
		}
		// A missing order fails the test with its billId instead of returning null.
		throw new AssertionError(billId + " not listed");
	}



	static View popup() {
		// This is the application's most recent PopupWindow; the assertion ensures it is still
		// showing before its content is used.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	/** Confirms the app's MyDialog on screen. */
	static void confirmDialog() {
		// This clicks the positive button of the latest dialog, so it must follow the click that
		// shows the dialog.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_positive));
	}

	/** An order's field in the backend's data. */
	static String backendOrder(String billId, String field) throws Exception {
		JSONObject order = Backend.find("orders", "billId", billId);
		// A bill the backend does not have gives null; a missing field gives optString's empty
		// string.
		return order == null ? null : order.optString(field);
	}

	static void pickDate(View field, int year, int month, int day) {
		click(field);
		View picker = popup();
		((DatePicker) picker.findViewById(R.id.timepicker)).updateDate(year, month, day);
		click(picker.findViewById(R.id.btnSubmit));
	}

	static void pickFactory(OrderManageActivity m, int position) {
		Ui.click(m, R.id.tv_choose_factory);
		// The position indexes the factory popup's list: 2 picks the factory whose orders have
		// companyId F002, and 1 picks F001.
		Ui.tapRow((ListView) popup().findViewById(R.id.listView), position);
	}

	@Test
	public void tabsSearchFactoryDateRangeRefreshAndNextPage() {
		final OrderManageActivity m = openOrders();
		final PullToRefreshView pull = (PullToRefreshView) page(m, AllorderFragment.class)
				.findViewById(R.id.pullToRefreshView);
		// Loading the next page takes All from 10 to all 13 rows; pulling the header reloads the
		// first page and brings it back to 10, so a refresh replaces the rows instead of appending
		// to them.
		pull.footerLoading();
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 13);
		pull.headerRefreshing();
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 10);

		Ui.click(m, R.id.order_finish);
		// The finished tab is pager item 3, matching its place in LISTS.
		assertEquals(3, ((android.support.v4.view.ViewPager) m.findViewById(R.id.myorder_vPager)).getCurrentItem());
		assertEquals("已完成", text(m, R.id.order_finish));
		Ui.click(m, R.id.order_all);

		// keyword search on the current tab; the next page follows the search
		Ui.type(m, R.id.et_search_name, "张伟");
		Ui.click(m, R.id.to_search);
		// The name keyword matches one order, B1001, whose first product has a return subtotal of
		// "0".
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 1);
		assertEquals("B1001", order(m, AllorderFragment.class, 0).getBillId());
		assertEquals("0", order(m, AllorderFragment.class, 0).getProductList().get(0).getReturnSubTotal());
		Ui.type(m, R.id.et_search_name, "SY2024");
		Ui.click(m, R.id.to_search);
		// The order-number prefix matches more than a page: 10 rows first, then 12 after the
		// footer. Since the unfiltered total is 13, the next page keeps the keyword.
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 10);
		pull.footerLoading();
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 12);

		// date range statistics: 2024-04-01 .. 2024-04-30
		Ui.click(m, R.id.order_count);
		View all = page(m, AllorderFragment.class);
		// The statistics button opens a filter panel on the All tab.
		assertEquals(View.VISIBLE, all.findViewById(R.id.allOrder_filter).getVisibility());
		pickDate(all.findViewById(R.id.rl_beginTime), 2024, 3, 1);
		pickDate(all.findViewById(R.id.rl_finishTime), 2024, 3, 30);
		assertEquals("2024-04-01", text(all, R.id.tv_begintime));
		assertEquals("2024-04-30", text(all, R.id.tv_finishtime));
		click(all.findViewById(R.id.btn_statistics));
		// The April range leaves 3 orders, and running the statistics closes the filter panel.
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 3);
		assertEquals(View.GONE, all.findViewById(R.id.allOrder_filter).getVisibility());
		Ui.click(m, R.id.rl_imageback); // leaves filter mode, the range is dropped

		// factory chooser on the "in production" tab
		Ui.click(m, R.id.order_processing);
		pickFactory(m, 2);
		assertEquals("深圳精工齿科技术有限公司", text(m, R.id.tv_choose_factory));
		// Picking a factory reloads the in-production tab with only that factory's 2 orders, both
		// F002.
		Ui.waitUntil(() -> count(m, OrderProcessFragment.class) == 2);
		assertEquals("F002", order(m, OrderProcessFragment.class, 0).getCompanyId());
		assertEquals("F002", order(m, OrderProcessFragment.class, 1).getCompanyId());
	}

	/** A failed next page, a statistics tap with one date, an empty search: each leaves the lists right. */
	@Test
	public void listsStayRightAfterAFailedPageAHalfRangeAndAnEmptySearch() {
		// The controller is kept so the screen can be paused and resumed below. This test opens
		// the screen directly and waits only for the tabs it uses.
		ActivityController<OrderManageActivity> screen = Robolectric.buildActivity(OrderManageActivity.class).setup();
		final OrderManageActivity m = screen.get();
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 10 && count(m, OrderProcessFragment.class) == 5);
		final PullToRefreshView pull = (PullToRefreshView) page(m, AllorderFragment.class)
				.findViewById(R.id.pullToRefreshView);
		Ui.loadMoreAfterAFailure(pull); // asks for page 2 again
		// The retry gives the full 13 rows, so the earlier failure left no gap and no duplicated
		// page.
		Ui.waitUntil(() -> count(m, AllorderFragment.class) == 13);

		Ui.click(m, R.id.order_count);
		View all = page(m, AllorderFragment.class);
		// Only a begin date is set (month 4 is May), so the statistics tap is refused.
		pickDate(all.findViewById(R.id.rl_beginTime), 2024, 4, 3);
		click(all.findViewById(R.id.btn_statistics));
		assertEquals("请输入结束时间", Ui.toast());
		screen.pause().resume(); // shown again, the page reloads with the range it had: none
		// Waiting for the loading dialog to close lets the reload finish; 10 rows means the begin
		// date alone was never applied.
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, count(m, AllorderFragment.class));

		Ui.click(m, R.id.rl_imageback);
		Ui.click(m, R.id.order_processing);
		final View process = page(m, OrderProcessFragment.class);
		Ui.type(m, R.id.et_search_name, "无此订单");
		Ui.click(m, R.id.to_search);
		// A search with no match hides the list and shows the empty placeholder.
		Ui.waitUntil(() -> process.findViewById(R.id.rl_no_processOrder).getVisibility() == View.VISIBLE);
		final PullToRefreshView refresh = (PullToRefreshView) process.findViewById(R.id.pullToRefreshView);
		refresh.headerRefreshing();
		// Once the refresh is done, the unfiltered orders are back: the list is visible and the
		// placeholder hidden.
		Ui.waitUntil(() -> !refresh.isHeaderRefreshing());
		assertEquals(View.VISIBLE, process.findViewById(R.id.processOrder_list).getVisibility());
		assertEquals(View.GONE, process.findViewById(R.id.rl_no_processOrder).getVisibility());
	}

	@Test
	public void searchAndDateRangeCheckTheirFields() {
		final OrderManageActivity m = openOrders();
		// An empty keyword is refused with a toast, and the rows stay at 10.
		Ui.type(m, R.id.et_search_name, "");
		Ui.click(m, R.id.to_search);
		assertEquals("请输入搜索内容", Ui.toast());
		assertEquals(10, count(m, AllorderFragment.class));

		Ui.click(m, R.id.order_count);
		View all = page(m, AllorderFragment.class);
		// Statistics first needs a begin date, then an end date, and the filter panel stays open
		// while either is missing.
		click(all.findViewById(R.id.btn_statistics));
		assertEquals("请输入起始时间", Ui.toast());
		pickDate(all.findViewById(R.id.rl_beginTime), 2024, 3, 1);
		click(all.findViewById(R.id.btn_statistics));
		assertEquals("请输入结束时间", Ui.toast());
		assertEquals(View.VISIBLE, all.findViewById(R.id.allOrder_filter).getVisibility());
	}

	@Test
	public void detailShowsStateProductsTotalCallsAndTimeline() {
		OrderManageActivity m = openOrders();
		// The detail screen loads the order asynchronously, so the test waits for the order number
		// before checking the other fields.
		click(row(m, OrderCheckoutFragment.class, "B1008").findViewById(R.id.rl_order_detail));
		final OrderDetailActivity detail = Ui.next(m, OrderDetailActivity.class);
		Ui.waitUntil(() -> "SY202404100001".equals(text(detail, R.id.tv_orderNum)));
		assertEquals("待结账", text(detail, R.id.tv_order_status));
		assertEquals("广州美齿义齿加工厂", text(detail, R.id.order_fc_name));
		assertEquals("王芳", text(detail, R.id.tv_patient_name));
		assertEquals("2024-04-10", text(detail, R.id.tv_ordertime));
		assertEquals("广州市天河区体育西路100号", text(detail, R.id.tv_address_detail));
		LinearLayout products = (LinearLayout) detail.findViewById(R.id.ll_category);
		assertEquals("全瓷牙", ((TextView) products.getChildAt(0)).getText().toString());
		assertEquals("金属内冠", ((TextView) products.getChildAt(1)).getText().toString());
		// The count column's second child shows the quantity, here X2.
		assertEquals("X2", ((TextView) ((LinearLayout) detail.findViewById(R.id.ll_categoryCount)).getChildAt(1))
				.getText().toString());
		assertEquals("合计:1000.0", text(detail, R.id.tv_model_num));

		Ui.click(detail, R.id.btn_contactFc);
		// Each call button asks for confirmation first; confirming starts ACTION_DIAL with a tel:
		// URI.
		confirmDialog();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-36360002", dial.getDataString());
		Ui.click(detail, R.id.btn_contact_custom);
		confirmDialog();
		assertEquals("tel:4000000000", shadowOf(detail).getNextStartedActivity().getDataString());

		Ui.click(detail, R.id.btn_lookStatus);
		Intent progress = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderStatusActivity.class.getName(), progress.getComponent().getClassName());
		// Robolectric only records the started intent, so the status screen is built from it by
		// hand.
		final OrderStatusActivity status = Robolectric.buildActivity(OrderStatusActivity.class, progress).setup().get();
		final ListView steps = (ListView) status.findViewById(R.id.list_order_status);
		// The timeline loads asynchronously with 3 steps; row 0 is checked for the
		// production-finished step.
		Ui.waitUntil(() -> steps.getAdapter().getCount() == 3);
		assertEquals("SY202404100001", text(status, R.id.orderNum));
		assertEquals("2024-04-10", text(status, R.id.orderTime));
		View newest = steps.getAdapter().getView(0, null, steps);
		assertNotNull(findText(newest, "生产完成"));

		// an order the detail request cannot find: no phone to call yet
		OrderDetailActivity gone = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("state", "1").putExtra("orderId", "B9999")).setup().get();
		Ui.waitForToast("订单不存在");
		// After the not-found toast the detail screen has no phone to call; the click passes as
		// long as it throws nothing.
		Ui.click(gone, R.id.btn_contactFc);
	}

	/** The first TextView below root showing exactly this text; null if none. */
	static View findText(View root, String s) {
		// The search is depth first, and a parent is checked before its children, so the first
		// match in layout order wins.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findText(g.getChildAt(i), s);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void cancelUnconfirmedOrderNeedsAReasonAndLeavesTheList() throws Exception {
		final OrderManageActivity m = openOrders();
		click(row(m, OrderProcessFragment.class, "B1001").findViewById(R.id.rl_order_detail));
		OrderDetailActivity detail = Robolectric
				.buildActivity(OrderDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		// B1001 is an in-production order that is not yet confirmed, and such an order offers a
		// cancel button.
		assertEquals("未确认生产", text(detail, R.id.tv_order_status));
		Ui.click(detail, R.id.btn_cancel_order);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderCancelActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen finishes itself when it opens the cancel screen.
		assertTrue(detail.isFinishing());

		OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class, intent).setup().get();
		Ui.click(cancel, R.id.btn_cancel_order);
		// At least one reason must be checked before the cancel request is sent.
		assertEquals("请至少选择一条原因！", Ui.toast());
		((CheckBox) cancel.findViewById(R.id.checkbox_reason1)).setChecked(true);
		Ui.click(cancel, R.id.btn_cancel_order);
		Ui.waitForToast("订单已取消");
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode()); // a list that asked refreshes
		assertEquals("1", backendOrder("B1001", "canceled"));

		((PullToRefreshView) page(m, OrderProcessFragment.class).findViewById(R.id.pullToRefreshView))
				.headerRefreshing();
		// After the pull refresh the in-production tab drops from 5 to 4, and B1001 is no longer
		// among the rows.
		Ui.waitUntil(() -> count(m, OrderProcessFragment.class) == 4);
		for (int i = 0; i < 4; i++) {
			assertTrue(!"B1001".equals(order(m, OrderProcessFragment.class, i).getBillId()));
		}
	}

	@Test
	public void returnCheckoutOrderToTheFactoryWithReasons() throws Exception {
		final OrderManageActivity m = openOrders();
		click(row(m, OrderCheckoutFragment.class, "B1003").findViewById(R.id.btn_return_payOrder));
		// Returning an order to the factory asks for confirmation before the reason screen opens.
		confirmDialog();
		ReturnFcActivity back = Ui.next(m, ReturnFcActivity.class);
		Ui.click(back, R.id.btn_return_order);
		assertEquals("请至少选择一条原因！", Ui.toast());
		((CheckBox) back.findViewById(R.id.checkbox_reason2)).setChecked(true);
		((CheckBox) back.findViewById(R.id.checkbox_reason3)).setChecked(true);
		Ui.click(back, R.id.btn_return_order);
		Ui.waitForToast("返厂申请已提交");
		assertTrue(back.isFinishing());
		// The returned order's stateApp becomes "4", and returnReason holds the checked labels in
		// checkbox order, joined by ':'.
		assertEquals("4", backendOrder("B1003", "stateApp"));
		assertEquals(text(back, R.id.tv_reason2) + ":" + text(back, R.id.tv_reason3),
				backendOrder("B1003", "returnReason"));

		((PullToRefreshView) page(m, OrderCancelFragment.class).findViewById(R.id.pullToRefreshView))
				.headerRefreshing();
		// The returned tab grows from 2 to 3 once refreshed.
		Ui.waitUntil(() -> count(m, OrderCancelFragment.class) == 3);
	}

	@Test
	public void askForReworkWithTextVoiceAndPhoto() throws Exception {
		OrderManageActivity m = openOrders();
		click(row(m, OrderFinishFragment.class, "B1004").findViewById(R.id.btn_doback));
		ReasonActivity reason = Ui.next(m, ReasonActivity.class);
		Ui.click(reason, R.id.btn_commit);
		// Commit checks its fields in order: the rework text first, then a picture.
		assertEquals("请输入返工原因！", Ui.toast());
		Ui.click(reason, R.id.iv_add_text);
		Ui.type(reason, R.id.et_request, "咬合过高，请调磨");
		Ui.click(reason, R.id.btSend);
		assertEquals("咬合过高，请调磨", text(reason, R.id.tv_add_text));
		Ui.click(reason, R.id.btn_commit);
		assertEquals("请上传图片！", Ui.toast());

		// voice note: the recording the recorder leaves behind, sent from its popup (first with no network)
		FileUtils.FILE_RECORDER.mkdirs();
		// A small file is written where the recorder leaves its output, so the voice popup has
		// something to send.
		Files.write(new File(FileUtils.FILE_RECORDER, "mysound.mp3").toPath(), new byte[] {1, 2, 3, 4});
		// With the backend offline the upload fails; the finally block turns it back on even if
		// the wait times out.
		Backend.offline(true);
		try {
			Ui.click(reason, R.id.iv_add_voice);
			click(popup().findViewById(R.id.send_sure));
			Ui.waitForToast("文件上传失败！");
		} finally {
			Backend.offline(false);
		}
		Ui.click(reason, R.id.iv_add_voice);
		click(popup().findViewById(R.id.send_sure));
		Ui.waitForToast("文件上传成功！");
		// Clearing the toasts means the photo's later upload-success wait cannot be satisfied by
		// the voice upload's toast.
		ShadowToast.reset();

		// photo: a pick from a gallery without file paths whose crop returns no bitmap shows nothing
		Ui.click(reason, R.id.iv_add_image);
		click(popup().findViewById(R.id.from_pic));
		Intent pickNothing = shadowOf(reason).getNextStartedActivityForResult().intent;
		// This picture Uri has no file path; the crop that follows returns an empty intent, and
		// the request image stays hidden.
		shadowOf(reason).receiveResult(pickNothing, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
		Intent cropNothing = shadowOf(reason).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cropNothing.getAction());
		shadowOf(reason).receiveResult(cropNothing, Activity.RESULT_OK, new Intent());
		assertEquals(View.GONE, reason.findViewById(R.id.iv_requestimage).getVisibility());

		// photo: gallery pick, then the crop's bitmap
		Ui.click(reason, R.id.iv_add_image);
		click(popup().findViewById(R.id.from_pic));
		Intent pick = shadowOf(reason).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A file Uri leads to the crop, and the crop's "data" bitmap is what gets uploaded.
		shadowOf(reason).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/tooth.png")));
		Intent crop = shadowOf(reason).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(reason).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		Ui.waitForToast("文件上传成功！");

		Ui.click(reason, R.id.btn_commit);
		Ui.waitForToast("返工成功!");
		assertTrue(reason.isFinishing());
		// On commit, the backend marks the order as rework requested and stores a rework entry
		// with the text and the uploaded image and sound addresses.
		assertEquals("1", backendOrder("B1004", "returnState"));
		JSONObject rework = new JSONArray(backendOrder("B1004", "reworks")).getJSONObject(0);
		assertEquals("咬合过高，请调磨", rework.getString("OrderNoteText"));
		assertTrue(rework.getString("OrderNoteImg").startsWith("http://files.example/"));
		assertTrue(rework.getString("OrderNoteSound").startsWith("http://files.example/"));
	}

	@Test
	public void settleCheckoutOrdersWithTheSalesmansCode() throws Exception {
		final OrderManageActivity m = openOrders();
		Ui.click(m, R.id.order_checkout);
		click(page(m, OrderCheckoutFragment.class).findViewById(R.id.rl_begin_pay));
		// Settling is refused until a factory is chosen.
		assertEquals("请先选择加工厂！", Ui.toast());

		pickFactory(m, 1); // 广州美齿义齿加工厂 (F001): B1009 and B1008
		Ui.waitUntil(() -> count(m, OrderCheckoutFragment.class) == 2);
		for (String billId : new String[] {"B1008", "B1009"}) {
			// After a factory is chosen, each checkout row shows a pay checkbox, and both of that
			// factory's orders are ticked.
			CheckBox box = (CheckBox) row(m, OrderCheckoutFragment.class, billId).findViewById(R.id.checkbox_pay);
			assertEquals(View.VISIBLE, box.getVisibility());
			click(box);
		}
		click(page(m, OrderCheckoutFragment.class).findViewById(R.id.rl_begin_pay));
		final View pay = popup();
		// The total is 1300.0: B1008 is 1000.0 (see the detail test), which leaves 300.0 for
		// B1009.
		assertEquals("共计1300.0元", text(pay, R.id.tv_totalCount));
		// The salesman and the phone the code goes to arrive asynchronously after the popup opens.
		Ui.waitUntil(() -> "李明".equals(text(pay, R.id.tv_choosePayMan)));
		assertEquals("验证码将发送至13700000001，请注意查收！", text(pay, R.id.tv_codeNum));

		click(pay.findViewById(R.id.btn_payDecide));
		// Confirming needs a code. Backend.code reads the code the backend sent to that phone.
		assertEquals("请输入验证码！", Ui.toast());
		click(pay.findViewById(R.id.btn_payOrderCode));
		Ui.waitForToast("发送成功");
		String code = Backend.code("13700000001");
		assertNotNull(code);
		((TextView) pay.findViewById(R.id.et_writeCode)).setText(code);
		click(pay.findViewById(R.id.btn_payDecide));
		Ui.waitForToast("结账成功");
		assertEquals("3", backendOrder("B1008", "stateApp"));
		assertEquals("3", backendOrder("B1009", "stateApp"));
		// Both settled orders move to stateApp "3", while B1003, which belongs to another factory
		// and was not ticked, stays at "2".
		assertEquals("2", backendOrder("B1003", "stateApp"));
	}
}
