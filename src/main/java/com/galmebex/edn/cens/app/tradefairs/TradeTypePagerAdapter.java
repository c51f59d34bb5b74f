/*
 * Supplies the trade show pager with one TradeShowFragment per page, all sharing one category and
 * one set of banner data and differing only in show type. Positions 0 to 3 map to types "0" to
 * "3", and any other position falls back to type "0". The page count is whatever the caller
 * passes, so the caller decides how many pages exist.
 */
package com.galmebex.edn.cens.app.tradefairs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galmebex.edn.cens.app.model.AdInfo;

public class TradeTypePagerAdapter extends FragmentPagerAdapter {

    private AdInfo bannerData;
    private String categoryId;
    private int pageCount = 0;


    public TradeTypePagerAdapter(FragmentManager fm, AdInfo bannerData, String categoryId, int pageCount) {
        super(fm);
        this.bannerData = bannerData;
        this.categoryId = categoryId;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return TradeShowFragment.newInstance("0", categoryId, bannerData);
            case 1:
                return TradeShowFragment.newInstance("1", categoryId, bannerData);
            case 2:
                return TradeShowFragment.newInstance("2", categoryId, bannerData);
            case 3:
                return TradeShowFragment.newInstance("3", categoryId, bannerData);
            default:
                return TradeShowFragment.newInstance("0", categoryId, bannerData);

        }
    }

    @Override
    public int getCount() {

        return pageCount;
    }
}
