/*
 * Supplies the three tabs of a search result to a view pager, and each tab is built from the
 * keyword and banner list given to the constructor. getCount fixes the tab count at three. getItem
 * picks the fragment from position modulo 3: 0 gives products, 1 gives companies and 2 gives news.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galmebex.edn.cens.app.model.AdInfo;

import java.util.ArrayList;

//搜尋結果PagerAdapter
public class SearchPagerAdapter extends FragmentPagerAdapter {

    private String keyword;
    private ArrayList<AdInfo.AdContent.AdItem> banners;

    public SearchPagerAdapter(FragmentManager fm, String keyword, ArrayList<AdInfo.AdContent.AdItem> banners) {
        super(fm);
        this.keyword = keyword;
        this.banners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        // For the positions 0 to 2 that the pager asks for, the modulo leaves them unchanged. A
        // new fragment instance is built each time the pager calls getItem.
        switch (position % 3) {
            case 0:     // Fragment # 0 - This will show Product
                return SearchResultProductFragment.newInstance(keyword, banners);
            case 1:         // Fragment # 1 - This will show Companies
                return CompanyListFragment.newInstance(keyword, banners);
            case 2:     // Fragment # 2 - This will show News
                return NewsResultFragment.newInstance(keyword, banners);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
