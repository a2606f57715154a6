/*
 * Covers the enterprise list and its city filter, the mall WebView and its JS bridge, payment on
 * BeginPayActivity and the order result page, against the test Backend. Screens started for a
 * result are driven by hand: the request intent is read from the caller's shadow, the target
 * activity is built with it, and its result intent is handed back through receiveResult. Whether a
 * payment succeeds depends on the PayMent and WXPay test switches, which are reset to unpaid after
 * every test. The backend's recorded data is read back as JSON to check payments and order states.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sollelix.testsupport.Ui.text;
import static com.sollelix.testsupport.Ui.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelix.alipay.PayMent;
import com.sollelix.bean.Order;
import com.sollelix.payorder.WXPay;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.view.PullToRefreshView;
import com.teldarel.soya.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** J21 lab enterprises, J22 the mall page, J23 pay and the order result page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Base of every URL the mall WebView is expected to load; each assertion adds a path to it.
	 */
	private static final String MALL = "https://app.dental-shop.example:8802/";

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void resetBackend() {
		Backend.reset();
	}

	@After
	public void unpaid() {
		// Reset after each test so a test that turns a payment switch on cannot make a later test
		// pay.
		PayMent.setPaidForTest(false);
		WXPay.setPaidForTest(false);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}


	/**
	 * Finds an order in the backend's JSON by billId. An unknown id fails the test with that id as
	 * the message instead of returning null.
	 */
	private static JSONObject order(String billId) throws Exception {
		JSONArray orders = new JSONObject(Backend.data()).getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (billId.equals(orders.getJSONObject(i).getString("billId"))) {
				return orders.getJSONObject(i);
			}
		}
		throw new AssertionError(billId);
	}

	/** Calls a method of the page's JS bridge "sy", as the page's script would. */
	private static void js(WebView web, String method, String... args) throws Exception {
		// The bridge is the object the activity registered under "sy". Its method is looked up
		// with one String parameter per argument, because page script only passes strings.
		Object sy = shadowOf(web).getJavascriptInterface("sy");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = sy.getClass().getMethod(method, types);
		// Lets the call go through even when the bridge class itself is not public.
		m.setAccessible(true);
		m.invoke(sy, (Object[]) args);
		// Runs what the bridge method posted, so callers can assert on its effect right away.
		Ui.idle();
	}

	@Test
	public void enterprisesOfTheChosenCityOpenTheirShop() {
		AccountTest.login("13800000000", "123456", "登录成功");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.main_tab_enterprise);
		ListView list = (ListView) main.findViewById(R.id.enterprise);
		PullToRefreshView pull = (PullToRefreshView) main.findViewById(R.id.pullToRefreshView);
		// The first page holds 10 rows. A footer load adds 3 more (13), and a header refresh goes
		// back to the first 10.
		Ui.waitForRows(list, 10);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("广州美齿义齿加工厂", text(first, R.id.name_enterprise));
		assertEquals("128人关注", text(first, R.id.attention_num));
		GridView activities = (GridView) first.findViewById(R.id.grid_activity);
		assertEquals(2, activities.getAdapter().getCount());
		assertEquals("全瓷牙九折", text(activities.getAdapter().getView(0, null, activities), R.id.tv_discount_content));
		assertEquals(View.VISIBLE, first.findViewById(R.id.icon_activity).getVisibility());
		pull.footerLoading();
		Ui.waitForRows(list, 13);
		pull.headerRefreshing();
		Ui.waitForRows(list, 10);

		chooseCity(main, 3, 2, 1); // 广东省, 深圳市
		// The chosen city narrows the list to a single enterprise.
		Ui.waitForRows(list, 1);
		assertEquals("深圳市", text(main.findViewById(R.id.layout_city), R.id.enterprise_city));
		assertEquals("86人关注", text(list.getAdapter().getView(0, null, list), R.id.attention_num));

		// Tapping an enterprise starts its mall with the companyId extra. The mall built from that
		// intent loads the mechanic index with that company and the stored token.
		Ui.tapRow(list, 0);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(IntegralMallActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("F002", shop.getStringExtra("companyId"));
		IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class, shop).setup().get();
		assertEquals(MALL + "mechanic/Index?companyId=F002&token=" + UserInfoUtils.readToken(context()),
				shadowOf((WebView) mall.findViewById(R.id.webView)).getLastLoadedUrl());

		chooseCity(main, 2, 1, 0); // 浙江省, 杭州市: no labs, the list empties
		waitUntil(() -> list.getCount() == 0);
	}

	/** Chooses a city on EnterPriseCityActivity by its province's and its own row, and hands it back. */
	private static void chooseCity(MainActivity main, int province, int cities, int city) {
		Ui.click(main, R.id.layout_city);
		// The city screen was started for a result, so its request intent is taken from
		// MainActivity's shadow and used to build it.
		ShadowActivity.IntentForResult forCity = shadowOf(main).getNextStartedActivityForResult();
		EnterPriseCityActivity screen = Robolectric.buildActivity(EnterPriseCityActivity.class, forCity.intent)
				.setup().get();
		ListView show = (ListView) screen.findViewById(R.id.list_show);
		Ui.waitForRows(show, 4);
		Ui.tapRow(show, province);
		Ui.waitForRows(show, cities);
		Ui.tapRow(show, city);
		// Saving finishes the screen with a result intent, which is passed to MainActivity as
		// RESULT_OK, the way the framework would deliver it.
		Ui.click(screen, R.id.rl_save);
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(forCity.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	@Test
	public void enterpriseCityNeedsACity() {
		// With no city tapped, save only shows a toast and leaves the screen open.
		EnterPriseCityActivity city = Robolectric.buildActivity(EnterPriseCityActivity.class).setup().get();
		Ui.waitForRows((ListView) city.findViewById(R.id.list_show), 4);
		Ui.click(city, R.id.rl_save);
		assertEquals("请选择城市", Ui.toast());
		assertFalse(city.isFinishing());
	}

	@Test
	public void mallPageLoadsWithTokenAndAnswersItsBridge() throws Exception {
		AccountTest.login("13800000000", "123456", "登录成功");
		// the token a reply's "token" cookie leaves (utils.UserInfoUtils.changeCookie)
		UserInfoUtils.writeToken(context(), "tk-10001");
		// The mall is opened from the result page's points_mall button, and its URL carries the
		// token written above.
		OrderResultActivity result = Robolectric.buildActivity(OrderResultActivity.class).setup().get();
		Ui.click(result, R.id.points_mall);
		IntegralMallActivity mall = Robolectric
				.buildActivity(IntegralMallActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		WebView web = (WebView) mall.findViewById(R.id.webView);
		assertEquals(MALL + "integral/?token=tk-10001", shadowOf(web).getLastLoadedUrl());
		assertEquals(null, shadowOf(mall).getNextStartedActivity()); // logged in: no login screen
		// the page it loaded starts and finishes, as a WebView would report it
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());

		// Before the bridge sets a menu button, rl_share shares: it starts a chooser that wraps a
		// send intent carrying the share text.
		Ui.click(mall, R.id.rl_share);
		Intent chooser = shadowOf(mall).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Soya齿科，牙医下单好帮手 http://www.dental-shop.example", send.getStringExtra(Intent.EXTRA_TEXT));

		// After setMenuBtn, the same button shows the given title and, when clicked, loads the
		// given URL instead of sharing.
		js(web, "setMenuBtn", "我的订单", MALL + "integral/orders");
		assertEquals("我的订单", text(mall.getWindow().getDecorView(), R.id.mall_leftTitle));
		Ui.click(mall, R.id.rl_share);
		assertEquals(MALL + "integral/orders", shadowOf(web).getLastLoadedUrl());

		// buyOrder starts AddDesignActivity with the second argument as productId; the first
		// argument is not checked here.
		js(web, "buyOrder", "F001", "P101");
		Intent buy = shadowOf(mall).getNextStartedActivity();
		assertEquals(AddDesignActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("P101", buy.getStringExtra("productId"));

		// pay starts BeginPayActivity for a result, with an Order whose pay id is the first
		// argument. On RESULT_OK the mall loads the third argument as a javascript: URL.
		js(web, "pay", "M2001", "99.5", "paySuccess()");
		ShadowActivity.IntentForResult forPay = shadowOf(mall).getNextStartedActivityForResult();
		Order order = (Order) forPay.intent.getSerializableExtra("order");
		assertEquals("M2001", order.getPayId());
		BeginPayActivity pay = Robolectric.buildActivity(BeginPayActivity.class, forPay.intent).setup().get();
		assertEquals("¥99.5", text(pay.getWindow().getDecorView(), R.id.tv_orderCount));
		// With WXPay unpaid, the first attempt fails and the screen stays. Once the switch is on,
		// the same button pays and finishes with RESULT_OK.
		Ui.click(pay, R.id.check_payOrder);
		Ui.click(pay, R.id.btn_beginPay);
		Ui.waitForToast("支付失败");
		assertFalse(pay.isFinishing());
		WXPay.setPaidForTest(true);
		Ui.click(pay, R.id.btn_beginPay);
		Ui.waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		shadowOf(mall).receiveResult(forPay.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		assertEquals("javascript:paySuccess()", shadowOf(web).getLastLoadedUrl());

		View video = new View(mall); // a video of the page goes fullscreen
		shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
		// onShowCustomView attaches the given view to the mall's window.
		assertTrue(video.isAttachedToWindow());

		shadowOf(web).setCanGoBack(true); // back before any page title came: no title to go back to
		Ui.click(mall, R.id.rl_imageBack);
		// With history but no page title, back steps the WebView back once and leaves the mall
		// open.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(mall.isFinishing());
	}

	@Test
	public void mallSendsAUserWhoIsNotLoggedInToLogIn() {
		// Built without a login: it starts LoginActivity but still loads the mall with whatever
		// token is stored, so only the prefix is checked.
		IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf((WebView) mall.findViewById(R.id.webView)).getLastLoadedUrl()
				.startsWith(MALL + "integral/?token="));
	}

	@Test
	public void payForOrdersByTheirBillIdsThenConfirmReceipt() throws Exception {
		AccountTest.login("13800000000", "123456", "登录成功");
		// An order keyed by bill ids instead of a pay id. Its subtotal 1800f is shown as ¥1800.0.
		Order order = new Order();
		order.setBillIdArray("[\"B1003\"]");
		order.setSubTotal(1800f);
		BeginPayActivity pay = Robolectric
				.buildActivity(BeginPayActivity.class, new Intent(context(), BeginPayActivity.class).putExtra("order", order))
				.setup().get();
		assertEquals("¥1800.0", text(pay.getWindow().getDecorView(), R.id.tv_orderCount));
		// No payment method is checked yet, so the click only shows a toast.
		Ui.click(pay, R.id.btn_beginPay);
		assertEquals("请至少选择一种支付方式！", Ui.toast());

		Ui.click(pay, R.id.check_alipayOrder);
		// Offline inside try/finally, so a failed wait cannot leave the backend offline for the
		// rest of the test.
		Backend.offline(true);
		try {
			Ui.click(pay, R.id.btn_beginPay);
			Ui.waitForToast("网络连接失败，请稍后重试");
		} finally {
			Backend.offline(false);
		}
		// Back online, the payment is recorded once (1 entry) but Alipay reports unpaid, so the
		// screen stays.
		Ui.click(pay, R.id.btn_beginPay);
		Ui.waitForToast("支付失败");
		assertEquals(1, new JSONObject(Backend.data()).getJSONArray("payments").length());
		assertFalse(pay.isFinishing());

		// paid, but the backend is out of reach when receipt is confirmed: the screen stays and says so
		PayMent.setPaidForTest(true);
		pay.findViewById(R.id.btn_beginPay).performClick(); // its reply waits on the main looper
		long deadline = System.currentTimeMillis() + 20000; // as Ui.waitUntil, without idling the main looper
		// Polls the backend data from the test thread until the second payment is recorded. The
		// reply is still waiting, so receipt confirmation only runs after the backend goes offline
		// below.
		while (new JSONObject(Backend.data()).getJSONArray("payments").length() < 2) {
			assertTrue("payment not recorded in time", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		Backend.offline(true);
		try {
			Ui.waitForToast("确认收货失败，请检查网络");
		} finally {
			Backend.offline(false);
		}
		assertFalse(pay.isFinishing());
		// After the failed confirmation the pay button is relabelled for confirming receipt, and
		// the next click confirms instead of paying.
		assertEquals("确认收货", ((TextView) pay.findViewById(R.id.btn_beginPay)).getText().toString());

		ShadowToast.reset();
		Ui.click(pay, R.id.btn_beginPay); // the paid orders are only confirmed now, not paid again
		// Polled through Ui.waitUntil, which idles the main looper, until the confirmation's reply
		// finishes the screen.
		Ui.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Confirming sets the order's stateApp to "3", and the payment count stays at 2, so no
		// second charge was made.
		assertEquals("3", order("B1003").getString("stateApp"));
		assertEquals(2, new JSONObject(Backend.data()).getJSONArray("payments").length());
	}

	@Test
	public void orderResultPageSharesDialsAndOpensOrdersAndMall() {
		// The extras give the number shown, the bill id, the factory phone used by the dial
		// button, and payType 0.
		Intent start = new Intent(context(), OrderResultActivity.class).putExtra("orderNum", "SY202405010001")
				.putExtra("orderId", "B1001").putExtra("factoryPhone", "020-36360001").putExtra("payType", 0);
		OrderResultActivity result = Robolectric.buildActivity(OrderResultActivity.class, start).setup().get();
		assertEquals("SY202405010001", text(result.getWindow().getDecorView(), R.id.orderNum));

		Ui.click(result, R.id.rl_share);
		Intent chooser = shadowOf(result).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Soya齿科，牙医下单好帮手 http://www.dentalshop.example", send.getStringExtra(Intent.EXTRA_TEXT));
		Ui.click(result, R.id.dial_phone);
		Intent dial = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-36360001", dial.getDataString());
		// Opening the orders starts OrderManageActivity and finishes the result page.
		Ui.click(result, R.id.look_order);
		Intent orders = shadowOf(result).getNextStartedActivity();
		assertEquals(OrderManageActivity.class.getName(), orders.getComponent().getClassName());
		assertTrue(result.isFinishing());
	}
}
