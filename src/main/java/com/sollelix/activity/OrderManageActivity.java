/*
 * Hosts five order-list pages (all, processing, checkout, finished, cancelled) in a ViewPager kept
 * in step with a RadioGroup tab strip, plus a keyword search box, a filter mode and a factory
 * picker. Each page is a fragment that this activity calls directly to reload its list, and each
 * fragment's inner receiver is registered here to hear three broadcast actions: enter filter mode,
 * leave filter mode, and company changed. Shared state is the chosen company id, the search text
 * and the fixed page number; switching tabs or pages clears the company id and broadcasts that
 * reset. The factory list is fetched once at start-up, then reused or refetched when the picker
 * opens.
 */
package com.sollelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.appManager.AppManager;
import com.sollelix.bean.Factory;
import com.sollelix.fragment.AllorderFragment;
import com.sollelix.fragment.OrderCancelFragment;
import com.sollelix.fragment.OrderCheckoutFragment;
import com.sollelix.fragment.OrderFinishFragment;
import com.sollelix.fragment.OrderProcessFragment;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.view.ClearEditText;
import com.sollelix.widget.PopMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @Title:订单管理Activity界面
 */
public class OrderManageActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * The pager whose current item (0 to 4) picks which fragment a search or factory choice is
	 * sent to.
	 */
	private ViewPager _myOrderViewpager;
	private FragmentManager _fraManager;
	private MyFragmentAdapter _myFragmentAdapter;
	/**
	 * Page list in pager order, filled by the adapter's constructor; index n matches radio case n
	 * and current-item n everywhere below.
	 */
	private ArrayList<Fragment> _fragmentList;
	private AllorderFragment _allorderFragment;
	private OrderProcessFragment _orderPFragment;
	private OrderCheckoutFragment _orderCheckoutFragment;
	private OrderFinishFragment _orderFinsihFragment;
	private OrderCancelFragment _cancelorderDragment;
	private ClearEditText _et_search_name;
	private LinearLayout _ll_order_search;
	private TextView _to_search, _order_operate_title;
	private RadioButton _all_order, _order_processing, _order_checkout,
			_order_finish, _order_cancel;
	/**
	 * Underline bars under the five tabs; the selected one gets soya_cor8 and the rest soya_cor14.
	 */
	private View _show_all, _show_processing, _show_checkout, _show_finish,
			_show_cancel;
	private RadioGroup _myRadioGrounp;
	private String _search;
	private ImageView _order_count;
	private RelativeLayout _rl_imageback;
	/**
	 * Action broadcast when the count icon switches the screen into filter mode.
	 */
	public static final String _FILTER_ORDER = "filterOrder1";
	/**
	 * Action broadcast when back or the back icon leaves filter mode.
	 */
	public static final String _CANCEL_ORDER = "cancelorder";
	private AllorderFragment.AllOrderReceiver _allReceiver;
	private OrderProcessFragment.OrderProcessReceiver _processReceiver;
	private OrderCheckoutFragment.OrderPayReceiver _payReceiver;
	private OrderFinishFragment.OrderFinishReceiver _finishReceiver;
	private OrderCancelFragment.OrderCancelReceiver _orderCancelReceiver;
	/**
	 * True between a tap on the count icon and the next back press; back closes the activity only
	 * when this is false.
	 */
	private boolean isFilter;
	private TextView _tv_choose_fc;
	/**
	 * Factories parsed from the last successful fetch; picker position p (from 1) maps to element
	 * p - 1 here.
	 */
	private ArrayList<Factory> _fcList;
	private PopMenu _fcNamePopMenu;
	/**
	 * Company filter passed to every list request and broadcast under _COMPANY; null means no
	 * filter.
	 */
	private String _comPanyId = null;
	/**
	 * Never changed in the code shown, so every request asks for page "1".
	 */
	private int pages = 1;
	/**
	 * Action of the company-changed broadcast; its "id" extra holds _comPanyId, which may be null.
	 */
	public static String _COMPANY = "companyId";
	public static String TAG = "OrderManager";
	/**
	 * Full names taken from _fcList in the same order, cached so the picker can be filled without
	 * a new request.
	 */
	public String[] _fcNameArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manager);
		// initView must run before registerReceiver, because the receivers are built as inner
		// instances of the fragments created there.
		initView();
		// Passing null only preloads the factory names; no menu is shown when the reply arrives.
		getUserFactoryList(null);
		registerReceiver();
	}

	public void initView() {
		// The picker starts with the "全部" entry at position 0, which the item listener treats as
		// clearing the company filter.
		_fcNamePopMenu = new PopMenu(this);
		_fcNamePopMenu.addItem("全部");
		_fcNamePopMenu.setOnItemClickListener(onFcNameIntemListener);
		_ll_order_search = (LinearLayout) findViewById(R.id.ll_search_order);
		_order_operate_title = (TextView) findViewById(R.id.order_operate_title);

		_tv_choose_fc = (TextView) findViewById(R.id.tv_choose_factory);
		_tv_choose_fc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When hasOneItem() is false the menu already holds more entries and is shown as
				// is; otherwise names are added from the cache, or fetched with this view so the
				// reply opens the menu.
				if (!_fcNamePopMenu.hasOneItem()) {
					_fcNamePopMenu.showAsDropDown(view);
				} else {
					if (_fcNameArr != null && _fcNameArr.length > 0) {
						_fcNamePopMenu.addItems(_fcNameArr);
						_fcNamePopMenu.showAsDropDown(view);
					} else {
						getUserFactoryList(view);
					}
				}
			}
		});

		_order_count = (ImageView) findViewById(R.id.order_count);
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_order_count.setOnClickListener(this);
		_rl_imageback.setOnClickListener(this);
		// 1.Viewpager相关初始化
		_allorderFragment = new AllorderFragment();
		_orderPFragment = new OrderProcessFragment();
		_orderCheckoutFragment = new OrderCheckoutFragment();
		_orderFinsihFragment = new OrderFinishFragment();
		_cancelorderDragment = new OrderCancelFragment();
		_fragmentList = new ArrayList<Fragment>();
		_myOrderViewpager = (ViewPager) findViewById(R.id.myorder_vPager);
		_myRadioGrounp = (RadioGroup) findViewById(R.id.radio_grounp);
		_all_order = (RadioButton) findViewById(R.id.order_all);
		_order_processing = (RadioButton) findViewById(R.id.order_processing);
		_order_checkout = (RadioButton) findViewById(R.id.order_checkout);
		_order_finish = (RadioButton) findViewById(R.id.order_finish);
		_order_cancel = (RadioButton) findViewById(R.id.order_cancel);
		_et_search_name = (ClearEditText) findViewById(R.id.et_search_name);
		_to_search = (TextView) findViewById(R.id.to_search);
		_to_search.setOnClickListener(this);
		_show_all = findViewById(R.id.show_all);
		_show_processing = findViewById(R.id.show_processing);
		_show_finish = findViewById(R.id.show_finish);
		_show_checkout = findViewById(R.id.show_checkout);
		_show_cancel = findViewById(R.id.show_cancel);

		_fraManager = getSupportFragmentManager();
		_myFragmentAdapter = new MyFragmentAdapter(_fraManager);
		_myOrderViewpager.setAdapter(_myFragmentAdapter);
		// A limit of 5 with five pages keeps every fragment alive, so the direct fragment calls
		// and receivers below reach pages not on screen.
		_myOrderViewpager.setOffscreenPageLimit(5);
		// 2.Viewpager滑动监听事件
		_myOrderViewpager
				.setOnPageChangeListener(new MyOnPageChangeListeners());
		// 3.监听事件RadioGroup事件监听
		_myRadioGrounp
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						// Every tab change clears the factory choice, resets the label and
						// broadcasts a null company id before the pager moves.
						_comPanyId = null;
						_tv_choose_fc.setText("选择加工厂");
						Intent cIntent = new Intent(_COMPANY);
						cIntent.putExtra("id", _comPanyId);
						sendBroadcast(cIntent);
						// Each case moves the pager to the tab's index and marks only that tab's
						// underline with soya_cor8.
						switch (checkedId) {
						case R.id.order_all:
							_myOrderViewpager.setCurrentItem(0);
							_show_all
									.setBackgroundColor(getResources()
											.getColor(R.color.soya_cor8));
							_show_processing.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_checkout.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_finish.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_cancel.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							break;
						case R.id.order_processing:
							_myOrderViewpager.setCurrentItem(1);
							_show_all
									.setBackgroundColor(getResources()
											.getColor(R.color.soya_cor14));
							_show_processing.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor8));
							_show_checkout.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_finish.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_cancel.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							break;
						case R.id.order_checkout:
							_myOrderViewpager.setCurrentItem(2);
							_show_all
									.setBackgroundColor(getResources()
											.getColor(R.color.soya_cor14));
							_show_processing.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_checkout.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor8));
							_show_finish.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_cancel.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							break;
						case R.id.order_finish:
							_myOrderViewpager.setCurrentItem(3);
							_show_all
									.setBackgroundColor(getResources()
											.getColor(R.color.soya_cor14));
							_show_processing.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_checkout.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_finish.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor8));
							_show_cancel.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							break;

						case R.id.order_cancel:
							_myOrderViewpager.setCurrentItem(4);
							_show_all
									.setBackgroundColor(getResources()
											.getColor(R.color.soya_cor14));
							_show_processing.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_checkout.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_finish.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor14));
							_show_cancel.setBackgroundColor(getResources()
									.getColor(R.color.soya_cor8));
							break;
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking; onPause ends the same TAG so each visible spell is timed.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the five registrations made in onCreate; each receiver was registered once
		// there.
		unregisterReceiver(_allReceiver);
		unregisterReceiver(_processReceiver);
		unregisterReceiver(_finishReceiver);
		unregisterReceiver(_payReceiver);
		unregisterReceiver(_orderCancelReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_imageback:
			// In filter mode the back icon restores the search bar and count icon, broadcasts the
			// leave-filter action and stays open; only outside filter mode does it close the
			// activity.
			if (isFilter) {
				_order_operate_title.setVisibility(View.GONE);
				_ll_order_search.setVisibility(View.VISIBLE);
				_order_count.setVisibility(View.VISIBLE);
				findViewById(R.id.order_count_word).setVisibility(View.VISIBLE);
				Intent noFilter = new Intent(_CANCEL_ORDER);
				sendBroadcast(noFilter);
				isFilter = false;
			} else
				AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.to_search:
			// Trimmed text, so input of spaces only counts as empty and shows the prompt without a
			// request.
			_search = _et_search_name.getText().toString().trim();
			if (_search == null || _search.equals("")) {
				ToastUtils.shortShow("请输入搜索内容");
				break;
			}
			// 屏蔽输入框
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard with HIDE_NOT_ALWAYS so it is hidden before results load.
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);

			// Only the visible page runs the search, using the current company filter, page "1"
			// and the trimmed text; null is passed for the two middle arguments.
			switch (_myOrderViewpager.getCurrentItem()) {
			case 0:
				_allorderFragment.getAllOrderList(_comPanyId, null, null, pages
						+ "", _search);
				break;
			case 1:
				_orderPFragment.getProcessOrderList(_comPanyId, null, null, pages
						+ "", _search);
				break;
			case 2:
				_orderCheckoutFragment.getAllCheekoutOrderList(_comPanyId, null,
						null, pages + "", _search);
				break;
			case 3:
				_orderFinsihFragment.getFinishOrderList(_comPanyId, null, null, pages
						+ "", _search);
				break;
			case 4:
				_cancelorderDragment.getCancelOrderList(_comPanyId, null, null, pages
						+ "", _search);
				break;
			}
			break;
		case R.id.order_count:
			// Swaps the search bar for the title only if the search bar is showing; the flag and
			// broadcast below happen on every tap.
			if (_ll_order_search.getVisibility() == View.VISIBLE
					&& _order_operate_title.getVisibility() == View.GONE) {
				_order_operate_title.setVisibility(View.VISIBLE);
				_ll_order_search.setVisibility(View.GONE);
				_order_count.setVisibility(View.GONE);
				findViewById(R.id.order_count_word).setVisibility(View.GONE);
			}
			isFilter = true;
			Intent intent = new Intent(_FILTER_ORDER);
			sendBroadcast(intent);
			break;
		}
	}

	// 注册广播
	private void registerReceiver() {
		// 全部订单广播 注册
		IntentFilter filter = new IntentFilter();
		// Each receiver gets its own filter with the same three actions, so one broadcast reaches
		// all five fragments at once.
		filter.addAction(_FILTER_ORDER);
		filter.addAction(_CANCEL_ORDER);
		filter.addAction(_COMPANY);
		// Inner-class creation binds each receiver to the fragment instance held in the matching
		// field, so the receiver acts on that page.
		_allReceiver = _allorderFragment.new AllOrderReceiver();
		registerReceiver(_allReceiver, filter);
		// 生产中订单广播 注册
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(_FILTER_ORDER);
		filter2.addAction(_CANCEL_ORDER);
		filter2.addAction(_COMPANY);
		_processReceiver = _orderPFragment.new OrderProcessReceiver();
		registerReceiver(_processReceiver, filter2);
		// 待结款广播 注册
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(_FILTER_ORDER);
		filter3.addAction(_CANCEL_ORDER);
		filter3.addAction(_COMPANY);
		_payReceiver = _orderCheckoutFragment.new OrderPayReceiver();
		registerReceiver(_payReceiver, filter3);
		// 完成广播 注册
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction(_FILTER_ORDER);
		filter4.addAction(_COMPANY);
		filter4.addAction(_CANCEL_ORDER);
		_finishReceiver = _orderFinsihFragment.new OrderFinishReceiver();
		registerReceiver(_finishReceiver, filter4);
		// 已取消广播 注册
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction(_FILTER_ORDER);
		filter5.addAction(_COMPANY);
		filter5.addAction(_CANCEL_ORDER);
		_orderCancelReceiver = _cancelorderDragment.new OrderCancelReceiver();
		registerReceiver(_orderCancelReceiver, filter5);
	}

	// 获取用户相应加工厂
	public void getUserFactoryList(final View view) {
		// Posts the request parameters built by MakeJson; the callback runs later, so the caller
		// never gets the list back directly.
		RequestParams params = MakeJson.getUserFactory(this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						// A null or empty reply leaves the cached list and names unchanged and
						// shows nothing.
						if (result != null && !result.equals("")) {
							// 解析
							_fcList = Factory.getFactory(result);
							int length = _fcList.size();
							// The names array is rebuilt from scratch so its indexes stay parallel
							// to _fcList; for three factories it gets names 0 to 2.
							_fcNameArr = new String[length];
							for (int i = 0; i < length; i++) {
								_fcNameArr[i] = _fcList.get(i).getFullName();
							}
							// Only a call made from a tap on the picker opens the menu; the
							// start-up call passes null and just fills the cache.
							if (view != null) {
								// If the menu already has more than one entry it is cleared and
								// "全部" put back first, so names are not listed twice and the
								// position offset of one holds.
								if (!_fcNamePopMenu.hasOneItem()) {
									_fcNamePopMenu.removeAllItems();
									_fcNamePopMenu.addItem("全部");
								}
								_fcNamePopMenu.addItems(_fcNameArr);
								_fcNamePopMenu.showAsDropDown(view);
							}
						}
					}
				});
	}

	// 加工厂列表条目点击事件
	AdapterView.OnItemClickListener onFcNameIntemListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
			// Shows the tapped entry's text from its tv_item view as the picker label.
			_tv_choose_fc.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			// Position 0 is "全部" and clears the filter; otherwise the entry maps one back into
			// _fcList, so position 2 picks _fcList.get(1).
			if (position >= 1) {
				_comPanyId = _fcList.get(position - 1).getCompanyId();
			} else {
				_comPanyId = null;
			}
			// Only the visible page reloads with the new company and an empty search; the
			// broadcast below then passes the same id to every fragment's receiver.
			switch (_myOrderViewpager.getCurrentItem()) {
			case 0:
				_allorderFragment.getAllOrderList(_comPanyId, null, null, pages
						+ "", "");
				Intent allIntent = new Intent(_COMPANY);
				allIntent.putExtra("id", _comPanyId);
				sendBroadcast(allIntent);
				break;
			case 1:
				_orderPFragment.getProcessOrderList(_comPanyId, null,
						null, pages + "", "");
				Intent pIntent = new Intent(_COMPANY);
				pIntent.putExtra("id", _comPanyId);
				sendBroadcast(pIntent);
				break;
			case 2:
				_orderCheckoutFragment.getAllCheekoutOrderList(_comPanyId,
						null, null, pages + "", "");
				Intent cIntent = new Intent(_COMPANY);
				cIntent.putExtra("id", _comPanyId);
				sendBroadcast(cIntent);
				break;
			case 3:
				_orderFinsihFragment.getFinishOrderList(_comPanyId,
						null, null, pages + "", "");
				Intent fIntent = new Intent(_COMPANY);
				fIntent.putExtra("id", _comPanyId);
				sendBroadcast(fIntent);
				break;
			case 4:
				_cancelorderDragment.getCancelOrderList(_comPanyId,
						null, null, pages + "", "");
				Intent oIntent = new Intent(_COMPANY);
				oIntent.putExtra("id", _comPanyId);
				sendBroadcast(oIntent);
				break;
			}
			// The menu is closed only after the reload and broadcast have been started.
			_fcNamePopMenu.dismiss();
		}
	};
	
	// 重写返回键方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True marks the key as handled; only non-back keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Matches the back icon in onClick: leave filter mode if active, otherwise close
			// through AppManager.
			if (isFilter) {
				_order_operate_title.setVisibility(View.GONE);
				_ll_order_search.setVisibility(View.VISIBLE);
				_order_count.setVisibility(View.VISIBLE);
				findViewById(R.id.order_count_word).setVisibility(View.VISIBLE);
				Intent noFilter = new Intent(_CANCEL_ORDER);
				sendBroadcast(noFilter);
				isFilter = false;
			} else
				AppManager.getAppManager().finishActivity(this);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 4.Viewpager适配器
	private class MyFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Fills the shared page list, so the five fragments must be created and _fragmentList made
		 * before this adapter is built, as initView does.
		 */
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
			_fragmentList.add(_allorderFragment);
			_fragmentList.add(_orderPFragment);
			_fragmentList.add(_orderCheckoutFragment);
			_fragmentList.add(_orderFinsihFragment);
			_fragmentList.add(_cancelorderDragment);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same stored instances rather than new ones, so the fields used for
			// direct calls are the fragments on screen.
			return _fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return _fragmentList.size();
		}
	}

	// 5.添加ViewPager改变事件
	private class MyOnPageChangeListeners implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageSelected(int position) {
			// Swiping to a page clears the company filter and broadcasts a null id, the same reset
			// the radio listener does.
			_tv_choose_fc.setText("选择加工厂");
			_comPanyId = null;
			Intent cIntent = new Intent(_COMPANY);
			cIntent.putExtra("id", _comPanyId);
			sendBroadcast(cIntent);
			// Each case checks the matching radio button and marks its underline; checking a
			// button also fires the RadioGroup listener, which moves the pager to this same index
			// and sends the reset again.
			switch (position) {

			case 0:
				_myOrderViewpager.setCurrentItem(0);
				_all_order.setChecked(true);
				_order_finish.setChecked(false);
				_order_processing.setChecked(false);
				_order_checkout.setChecked(false);
				_show_all.setBackgroundColor(getResources().getColor(
						R.color.soya_cor8));
				_show_processing.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_checkout.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_finish.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_cancel.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				break;
			case 1:
				_all_order.setChecked(false);
				_order_finish.setChecked(false);
				_order_processing.setChecked(true);
				_order_checkout.setChecked(false);
				_myOrderViewpager.setCurrentItem(1);
				_show_all.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_processing.setBackgroundColor(getResources().getColor(
						R.color.soya_cor8));
				_show_checkout.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_finish.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_cancel.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				break;
			case 2:
				_all_order.setChecked(false);
				_order_finish.setChecked(false);
				_order_processing.setChecked(false);
				_order_checkout.setChecked(true);
				_myOrderViewpager.setCurrentItem(2);
				_show_all.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_processing.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_checkout.setBackgroundColor(getResources().getColor(
						R.color.soya_cor8));
				_show_finish.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_cancel.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				break;
			case 3:
				_all_order.setChecked(false);
				_order_finish.setChecked(true);
				_order_processing.setChecked(false);
				_order_checkout.setChecked(false);
				_myOrderViewpager.setCurrentItem(3);
				_show_all.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_processing.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_checkout.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_finish.setBackgroundColor(getResources().getColor(
						R.color.soya_cor8));
				_show_cancel.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				break;
			case 4:
				_all_order.setChecked(false);
				_order_finish.setChecked(false);
				_order_cancel.setChecked(true);
				_order_processing.setChecked(false);
				_order_checkout.setChecked(false);
				_myOrderViewpager.setCurrentItem(4);
				_show_all.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_processing.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_checkout.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_finish.setBackgroundColor(getResources().getColor(
						R.color.soya_cor14));
				_show_cancel.setBackgroundColor(getResources().getColor(
						R.color.soya_cor8));
				break;

			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
}
