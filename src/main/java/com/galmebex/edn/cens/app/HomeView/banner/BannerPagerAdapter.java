package com.galmebex.edn.cens.app.HomeView.banner;

import android.support.v4.a.j;
import android.support.v4.a.o;
import android.support.v4.a.u;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over fragments added in order; the position given to a equals the order in which
 * addFragment was called.
 */
public class BannerPagerAdapter extends u {
	private List<j> fragments;

	public BannerPagerAdapter(o m) {
		super(m);
		fragments = new ArrayList<>();
	}

	@Override
	public j a(int position) {
		return fragments.get(position);
	}

	@Override
	public int b() {
		return fragments.size();
	}

	public void addFragment(j fragment) {
		fragments.add(fragment);
	}
}
