/*
 * Shows six tab headers above a ViewPager whose pages are CaseListFragment instances, one per
 * EmrType fetched from the server. init wires every header and button to this fragment as click
 * listener, builds a progress dialog and starts the GET in getEmrType; a successful response fills
 * mTypeList and initViewPager builds one page per type. Tab clicks and page swipes both go through
 * showTab, so the highlighted header follows the visible page. The add button opens AddEmrActivity
 * with a new EmrCase carrying the type at the pager's current index, which depends on pages and
 * mTypeList sharing one order.
 */
package com.sollelix.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.activity.AddEmrActivity;
import com.sollelix.activity.SearchEmrActivity;
import com.sollelix.adapter.MyFragmentAdapter;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.EmrType;
import com.sollelix.utils.UserInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EmrFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "EmrFragment";
	/**
	 * Each tab header is a RelativeLayout whose child 0 is a TextView and child 1 an indicator
	 * line, the layout showTab relies on.
	 */
	private RelativeLayout mLayoutOrthodontic, mLayoutPeriodontal,
			mLayoutEstuary, mLayoutdental, mLayoutRepair, mLayoutCrop, mLayoutAddEmr;
	private RelativeLayout mLayoutSearch;
	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList;
	/**
	 * Set only by a successful getEmrType response, so it stays null until then and the add button
	 * does nothing before the types arrive.
	 */
	private ArrayList<EmrType> mTypeList;
	/**
	 * One progress dialog shared by the type request, dismissed in both the success and the
	 * failure callback.
	 */
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the XML root's layout_* attributes are not applied
		// against the container.
		View view = inflater.inflate(R.layout.doctor_emr, null);
		init(view);
		return view;
	}

	public void init(View view) {

		mLayoutdental = (RelativeLayout) view.findViewById(R.id.tab_dental);
		mLayoutEstuary = (RelativeLayout) view.findViewById(R.id.tab_estuary);
		mLayoutPeriodontal = (RelativeLayout) view
				.findViewById(R.id.tab_periodontal);
		mLayoutOrthodontic = (RelativeLayout) view
				.findViewById(R.id.tab_orthodontic);
		mLayoutRepair = (RelativeLayout) view.findViewById(R.id.tab_repair);
		mLayoutCrop = (RelativeLayout) view.findViewById(R.id.tab_crop);

		mViewPager = (ViewPager) view.findViewById(R.id.emr_viewPager);

		mLayoutAddEmr = (RelativeLayout) view.findViewById(R.id.add_emr);
		mLayoutSearch = (RelativeLayout) view.findViewById(R.id.search_emr);

		mLayoutdental.setOnClickListener(this);
		mLayoutEstuary.setOnClickListener(this);
		mLayoutPeriodontal.setOnClickListener(this);
		mLayoutOrthodontic.setOnClickListener(this);
		mLayoutRepair.setOnClickListener(this);
		mLayoutCrop.setOnClickListener(this);
		mLayoutAddEmr.setOnClickListener(this);
		mLayoutSearch.setOnClickListener(this);
		
		// Must be built before getEmrType runs, because that method calls isShowing on it straight
		// away.
		mDialog = new Dialog(getActivity(), R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);

		getEmrType();
	}

	/**
	 * Pages are created in list order, so page i shows list.get(i); with three types, page 0 is
	 * the first type and page 2 the last.
	 */
	public void initViewPager(ArrayList<EmrType> list) {
		if (list != null && !list.isEmpty()) {
			mFragmentList = new ArrayList<Fragment>();
			for (EmrType type : list) {
				CaseListFragment fragment = CaseListFragment.newInstance(type);
				mFragmentList.add(fragment);
			}
		}
		mViewPager.setAdapter(new MyFragmentAdapter(getFragmentManager(),
				mFragmentList));
		mViewPager.setCurrentItem(0);
		// Keeps the tab highlight in step when the user swipes instead of tapping a header.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_emr:
			Intent search = new Intent(getActivity(),
					SearchEmrActivity.class);
			startActivity(search);
			break;
		case R.id.add_emr:
			// Before the types load, or if the server returned none, the tap is ignored.
			if (mTypeList != null && !mTypeList.isEmpty()) {
				Intent intent = new Intent(getActivity(),
						AddEmrActivity.class);
				EmrCase emrCase = new EmrCase();
				// The pager index picks the type, e.g. while page 2 is showing, the third type
				// from the server is attached to the new case.
				emrCase.setEmrType(mTypeList.get(mViewPager.getCurrentItem()));
				intent.putExtra("emrcase", emrCase);
				startActivity(intent);
			}
			break;
		// Each tab case passes its own layout first so showTab highlights it; the order of the
		// remaining five does not matter because all of them are dimmed.
		case R.id.tab_dental:
			showTab(mLayoutdental, mLayoutEstuary, mLayoutPeriodontal,
					mLayoutOrthodontic, mLayoutRepair, mLayoutCrop);
			// When this changes the page, ViewPager also calls onPageSelected, which repeats the
			// same showTab call with no further effect.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tab_estuary:
			showTab(mLayoutEstuary, mLayoutPeriodontal, mLayoutOrthodontic,
					mLayoutRepair, mLayoutCrop, mLayoutdental);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tab_periodontal:
			showTab(mLayoutPeriodontal, mLayoutOrthodontic, mLayoutRepair,
					mLayoutCrop, mLayoutdental, mLayoutEstuary);
			mViewPager.setCurrentItem(2);
			break;
		case R.id.tab_orthodontic:
			showTab(mLayoutOrthodontic, mLayoutRepair, mLayoutCrop,
					mLayoutdental, mLayoutEstuary, mLayoutPeriodontal);
			mViewPager.setCurrentItem(3);
			break;
		case R.id.tab_repair:
			showTab(mLayoutRepair, mLayoutCrop, mLayoutdental, mLayoutEstuary,
					mLayoutPeriodontal, mLayoutOrthodontic);
			mViewPager.setCurrentItem(4);
			break;
		case R.id.tab_crop:
			showTab(mLayoutCrop, mLayoutdental, mLayoutEstuary,
					mLayoutPeriodontal, mLayoutOrthodontic, mLayoutRepair);
			mViewPager.setCurrentItem(5);
			break;

		default:
			break;
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// These positions must match the indices the header clicks pass to setCurrentItem in
			// onClick; a position above 5 changes no highlight.
			switch (position) {
			case 0:
				showTab(mLayoutdental, mLayoutEstuary, mLayoutPeriodontal,
						mLayoutOrthodontic, mLayoutRepair, mLayoutCrop);
				break;
			case 1:
				showTab(mLayoutEstuary, mLayoutPeriodontal, mLayoutOrthodontic,
						mLayoutRepair, mLayoutCrop, mLayoutdental);
				break;
			case 2:
				showTab(mLayoutPeriodontal, mLayoutOrthodontic, mLayoutRepair,
						mLayoutCrop, mLayoutdental, mLayoutEstuary);
				break;
			case 3:
				showTab(mLayoutOrthodontic, mLayoutRepair, mLayoutCrop,
						mLayoutdental, mLayoutEstuary, mLayoutPeriodontal);
				break;
			case 4:
				showTab(mLayoutRepair, mLayoutCrop, mLayoutdental,
						mLayoutEstuary, mLayoutPeriodontal, mLayoutOrthodontic);
				break;
			case 5:
				showTab(mLayoutCrop, mLayoutdental, mLayoutEstuary,
						mLayoutPeriodontal, mLayoutOrthodontic, mLayoutRepair);
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	// The first layout passed is highlighted, the rest are dimmed
	public void showTab(Object... objects) {
		int length = objects.length;
		for (int i = 0; i < length; i++) {
			// Every argument must be a RelativeLayout, or the cast throws ClassCastException.
			RelativeLayout layout = (RelativeLayout) objects[i];
			TextView text = (TextView) layout.getChildAt(0);
			View line = layout.getChildAt(1);
			if (i == 0) {
				text.setTextColor(getResources().getColor(R.color.app_bg_blue));
				line.setVisibility(View.VISIBLE);
			} else {
				text.setTextColor(getResources()
						.getColor(R.color.app_text_gray));
				line.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session and page timing start here and are closed by the matching calls in
		// onPause.
		MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(TAG);
	}
	
	public void getEmrType(){
		// Dismissing before showing leaves exactly one visible dialog when the method is called
		// again.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();

		HttpUtils http = new HttpUtils();

		// Responses are cached for 5000 ms, so a repeat request within five seconds may be
		// answered from the cache.
		http.configCurrentHttpCacheExpiry(5000L);

		RequestParams params = new RequestParams();
		// The stored session cookie goes out as a request header.
		params.addHeader("Cookie", UserInfoUtils.readCookies(getActivity()));

		http.send(HttpRequest.HttpMethod.GET, "https://app.dental-service.example:8803/soya/disease/getType.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						mDialog.dismiss();

						String result = responseInfo.result;
						// An empty or null body leaves mTypeList unchanged and the pager without
						// pages.
						if (result != null && !result.equals("")) {

							// Overwritten on every non-empty response; if parsing yields null or
							// an empty list, initViewPager is skipped.
							mTypeList = EmrType.getEmrTypeList(result);
							if (mTypeList != null && !mTypeList.isEmpty()) {
								initViewPager(mTypeList);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only hides the dialog; nothing retries, so the pager stays empty
						// until the view is recreated.
						mDialog.dismiss();
					}
				});
	}
}
