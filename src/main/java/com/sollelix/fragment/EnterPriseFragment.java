/*
 * Shows a paged, city-filtered list of Factory entries with pull-to-refresh at the top and
 * load-more at the bottom. init finds the views, sets the row click that opens
 * IntegralMallActivity with the row's companyId, and initData builds the adapter, dialog and
 * sorting helpers before requesting page 1. mCurrentPage, cityId and mListEnterprise are shared
 * state: header refresh and a city picked in EnterPriseCityActivity clear the list and reset the
 * page to 1, while footer load advances the page. Each response is appended to mListEnterprise,
 * which the adapter reads directly, and a short page turns load-more off.
 */
package com.sollelix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.EnterPriseCityActivity;
import com.sollelix.activity.IntegralMallActivity;
import com.sollelix.adapter.DiscountAdapter;
import com.sollelix.bean.City;
import com.sollelix.bean.Factory;
import com.sollelix.utils.CharacterParser;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.PinyinComparator;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class EnterPriseFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshView.OnFooterLoadListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private static final String TAG = "EnterPriseFragment";
	private City mCity;
	private String cityName;
	/**
	 * Starts empty and is sent unchanged as the cityId parameter until EnterPriseCityActivity
	 * returns a city.
	 */
	private String cityId = "";
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout mLayoutCity;
	private TextView mTvCityName;
	private PinyinComparator mComparator;
	private CharacterParser characterParser;

	/**
	 * Request code for the city picker, matched in onActivityResult.
	 */
	private int FLAG_CITY = 1;
	private Dialog mDialog;
	/**
	 * Page numbers start at 1; reset on refresh or city change, incremented on footer load.
	 */
	private int mCurrentPage = 1;

	private ListView mListView;
	/**
	 * Single list holding all loaded pages; setData hands the adapter this same instance.
	 */
	private ArrayList<Factory> mListEnterprise;
	private EnterPriseAdapter mEnterPriseAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getViewId() {
		return R.layout.layout_enterprise;
	}

	@Override
	protected void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		mLayoutCity = (LinearLayout) findViewById(R.id.layout_city);
		mTvCityName = (TextView) findViewById(R.id.enterprise_city);
		mListView = (ListView) findViewById(R.id.enterprise);

		mLayoutCity.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						IntegralMallActivity.class);
				// The row position indexes mListEnterprise directly, which lines up because the
				// adapter draws its rows from that same list.
				intent.putExtra("companyId", mListEnterprise.get(position)
						.getCompanyId());
				startActivity(intent);
			}
		});

		initData();
	}

	public void initData() {
		mListEnterprise = new ArrayList<Factory>();
		// The adapter has no data yet, so getCount returns 0 until the first response arrives.
		mEnterPriseAdapter = new EnterPriseAdapter(getActivity());
		mListView.setAdapter(mEnterPriseAdapter);

		// Both gestures start enabled; load-more is later switched by the size of each returned
		// page.
		mPullToRefreshView.setLoadMoreEnable(true);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		mComparator = new PinyinComparator();
		characterParser = new CharacterParser();

		// Created before the first request because getEnterPriseList calls isShowing on it.
		mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);

		getEnterPriseList(getActivity(), cityId, "" + mCurrentPage);
	}

	@Override
	public void onClick(View v) {
		if (v == mLayoutCity) {
			Intent intent = new Intent(getActivity(),
					EnterPriseCityActivity.class);
			startActivityForResult(intent, FLAG_CITY);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick changes anything; cancelling the city screen keeps the current
		// list and city.
		if (requestCode == FLAG_CITY && resultCode == Activity.RESULT_OK) {
			// Cleared before the new request so results from the old city are not mixed with the
			// new one.
			mListEnterprise.clear();
			mCurrentPage = 1;
			cityName = data.getStringExtra("cityName");
			cityId = data.getStringExtra("cityId");
			mTvCityName.setText(cityName);
			getEnterPriseList(getActivity(), cityId, "" + mCurrentPage);
		}
	}

	private void getEnterPriseList(Context context, String cityId, String page) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();

		// Both values are strings; e.g. cityId "12" and page "3" are handed with the base path to
		// MakeJson.getDataUrl, which builds the GET address.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityId", cityId);
		params.put("page", page);

		RequestParams headers = new RequestParams();
		// The cookie comes from UserInfoUtils.readNewCookies and is sent as a header.
		headers.addHeader("Cookie", UserInfoUtils.readNewCookies(context));

		HttpUtils http = new HttpUtils();
		// Responses are cached for 5000 ms, so a repeat of the same page within five seconds may
		// come from the cache.
		http.configCurrentHttpCacheExpiry(5000L);

		http.send(HttpRequest.HttpMethod.GET, MakeJson.getDataUrl(
				"https://app.dental-service.example:8803/soya/factory/mechanic/getMechanicList.do", params), headers,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both indicators are finished whichever gesture started the request,
						// because the same callback serves refresh, load-more and city change.
						mPullToRefreshView.onHeaderRefreshFinish();
						mPullToRefreshView.onFooterLoadFinish();
						mDialog.dismiss();
						String result = responseInfo.result;
						if (result != null && !result.equals("")) {
							ArrayList<Factory> list = Factory.getFactory(result);
							// Appends rather than replaces, e.g. 10 rows already shown plus a
							// 7-item page gives 17 rows.
							mListEnterprise.addAll(list);
							// Re-points the adapter at the same list, then notifies it so the
							// ListView redraws.
							mEnterPriseAdapter.setData(mListEnterprise);
							mEnterPriseAdapter.notifyDataSetChanged();
							
							// A page shorter than 10 items is the last one
							if (list.size() < 10) {
								// With a page of 7 items load-more is turned off; a page of
								// exactly 10 keeps it on.
								mPullToRefreshView.setLoadMoreEnable(false);
							} else {
								mPullToRefreshView.setLoadMoreEnable(true);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list keeps its current contents and only the indicators
						// and dialog are closed.
						mPullToRefreshView.onFooterLoadFinish();
						mPullToRefreshView.onHeaderRefreshFinish();
						mDialog.dismiss();
					}
				});
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// After the first page, this asks for page 2, then 3, and so on.
		mCurrentPage++;
		getEnterPriseList(getActivity(), cityId, "" + mCurrentPage);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The list is cleared and refilled from page 1 for the current city.
		mListEnterprise.clear();
		mCurrentPage = 1;
		getEnterPriseList(getActivity(), cityId, "" + mCurrentPage);
	}

	/**
	 * Copies name, id, number and phone into new Factory objects and assigns a sort letter from
	 * the first pinyin letter of the full name.
	 */
	private ArrayList<Factory> fillData(ArrayList<Factory> list) {
		ArrayList<Factory> mSortList = new ArrayList<Factory>();
		int length = list.size();
		for (int i = 0; i < length; i++) {
			Factory factory = new Factory();
			factory.setFullName(list.get(i).getFullName());
			factory.setCompanyId(list.get(i).getCompanyId());
			factory.setCompanyNO(list.get(i).getCompanyNO());
			factory.setServicePhone(list.get(i).getServicePhone());

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getFullName());
			// Upper-cases the first pinyin character, e.g. a name whose pinyin starts with "b"
			// yields "B".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// A letter A to Z is kept; anything else, such as a digit, is grouped under "#".
				factory.setSortLetters(sortString.toUpperCase());
			} else {
				factory.setSortLetters("#");
			}

			mSortList.add(factory);
		}
		return mSortList;
	}

	private class EnterPriseAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<Factory> listEnterprise;

		/**
		 * Caches each row's child views so a recycled row skips findViewById.
		 */
		class ViewHolder {
			private ImageView enterprise_icon, icon_activity;
			private TextView enterprise_name, attention_num;
			private GridView grid_activity;
		}

		public EnterPriseAdapter(Context context) {
			this.context = context;
		}

		public void setData(ArrayList<Factory> list) {
			this.listEnterprise = list;
		}

		@Override
		public int getCount() {
			// Returns 0 until setData has been called.
			return listEnterprise == null ? 0 : listEnterprise.size();
		}

		@Override
		public Object getItem(int position) {
			return listEnterprise.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			Factory factory = listEnterprise.get(position);

			// Inflates only when the ListView offers no recycled row; otherwise the cached holder
			// is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_enterprise, null);

				holder.enterprise_icon = (ImageView) convertView
						.findViewById(R.id.icon_enterprise);
				holder.enterprise_name = (TextView) convertView
						.findViewById(R.id.name_enterprise);
				holder.attention_num = (TextView) convertView
						.findViewById(R.id.attention_num);
				holder.grid_activity = (GridView) convertView
						.findViewById(R.id.grid_activity);
				holder.icon_activity = (ImageView) convertView
						.findViewById(R.id.icon_activity);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.enterprise_name.setText(factory.getFullName());
			// Shows the like count followed by the R.string.attention text.
			holder.attention_num.setText(factory.getLikeCount()
					+ getString(R.string.attention));
			// ImageLoader loads the logo into the row icon using options built from the iv_model
			// drawable.
			ImageLoader.getInstance().displayImage(factory.getLogo(),
					holder.enterprise_icon,
					DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));

			// Rows are recycled, so both branches reset the icon and grid; otherwise a reused row
			// would keep the previous factory's activities.
			if (!factory.getListActivity().isEmpty()) {
				holder.icon_activity.setVisibility(View.VISIBLE);
				holder.grid_activity.setAdapter(new DiscountAdapter(context, factory.getListActivity()));
			} else {
				holder.icon_activity.setVisibility(View.GONE);
				holder.grid_activity.setAdapter(null);
			}

			return convertView;
		}

	}
}
