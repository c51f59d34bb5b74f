/*
 * Supplies one IndustryTabFragment per category tab. Each tab pairs the ID and the code found at
 * the same index of two parallel lists.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> categoryIds;
    private List<String> categoryCodes;

    public TabPagerAdapter(FragmentManager fm, List<String> categoryIds, List<String> categoryCodes) {
        super(fm);
        this.categoryIds = categoryIds;
        this.categoryCodes = categoryCodes;

    }

    @Override
    public Fragment getItem(int position) {
        Log.d("TabFragmentPagerAdapter", categoryIds.get(position));
        Log.d("TabFragmentPagerAdapter", categoryCodes.get(position));
        // A new fragment is built on each request. categoryCodes needs at least as many entries as
        // categoryIds, because the page count comes from categoryIds alone.
        return IndustryTabFragment.newInstance(categoryIds.get(position), categoryCodes.get(position));
    }

    @Override
    public int getCount() {
        return categoryIds.size();
    }

}
