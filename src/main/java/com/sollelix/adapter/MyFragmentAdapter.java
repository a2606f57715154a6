/*
 * Feeds a ViewPager from a fixed list of fragments, so page i is element i and a null list gives
 * zero pages. The list is kept as given, not copied.
 */
package com.sollelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;

	public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.fragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}
}
