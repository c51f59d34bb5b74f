/*
 * Feeds a ViewPager from a list of fragments that the caller fills through addFragment. getCount
 * reports the list size, and getItem returns the stored fragment at that index, so valid positions
 * run from 0 to size minus one.
 */
package com.galmebex.edn.cens.app.HomeView.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;

	public BannerPagerAdapter(FragmentManager m) {
		super(m);
		fragments = new ArrayList<>();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}
}
