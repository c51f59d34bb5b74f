/*
 * Loads the search summary through two chained requests. SearchResultNumApi returns the per-tab
 * counts and the follow flag. BannerLoader then returns the ad data, and only after that does
 * updateHeader build the header text, the tab strip and the ViewPager. The order matters because
 * setupTabs reads tabCounts and setupViewPager reads searchData, and the callbacks fill both.
 * Follow and unfollow go through FavoriteInsertLoader and DelFavoriteRequest, and the icon changes
 * only on an OK reply.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.BannerLoader;
import com.galmebex.edn.cens.app.api.DataCallback;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.api.SearchResultNumApi;
import com.galmebex.edn.cens.app.api.SearchResultNumCallback;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.model.SearchCountsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the search summary for one keyword: a header with the total hit count and a follow toggle,
 * plus three tabs (products, companies, news) backed by a ViewPager. Tab and page positions are
 * kept in step through AppConfig's search state.
 */
public class SearchResultFragment extends android.support.v4.app.Fragment implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, FavoriteListener, DataCallback,
        SearchResultNumCallback, DelFavoriteListener {

    private TextView resultText;
    private TextView addKeywordText;
    private TextView dotView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView addKeywordImage;

    private String keyword;
    /**
     * Counts in tab order (product, company, news), rebuilt by updateHeader before setupTabs reads
     * them.
     */
    private int[] tabCounts;
    /**
     * Badge text for counts of 999 and above.
     */
    private final String overflowText = " 999+ ";
    /**
     * Set from the count response, then changed only by OK follow or unfollow replies; it decides
     * which request a header click sends.
     */
    private boolean following = false;
    private int productCount = 0;
    private int companyCount = 0;
    private int newsCount = 0;
    /**
     * tabTitles and tabIcons run parallel to tabCounts: index 0 products, 1 companies, 2 news.
     */
    private int[] tabTitles = new int[] { R.string.search_product_list,
            R.string.search_company_list, R.string.search_cens_news };
    private int[] tabIcons = new int[] {
            R.drawable.search_result_tab_product_list_parts_icon,
            R.drawable.search_result_tab_company_list_parts_icon,
            R.drawable.search_result_tab_cens_news_parts_icon };
    /**
     * Badge views of the tabs, indexed like tabCounts; cleared before each rebuild.
     */
    private List<TextView> tabDots = new ArrayList<>();
    /**
     * Ad response from BannerLoader; it stays null until onDataLoaded, and setupViewPager depends
     * on it.
     */
    private AdInfo searchData;
	private List<AdInfo.AdContent.AdItem> bannerList = new ArrayList<>();

    public SearchResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment SearchResultFragment.
     */
    public static SearchResultFragment newInstance(String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("wanted_search_keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_result,
                container, false);

        readArguments();

		bindViews(view);

		setListeners();

		// Starts the request chain; the tabs and the pager stay unbuilt until both replies arrive.
		loadResults();

        return view;
    }

    private void readArguments() {
        keyword = getArguments().getString("wanted_search_keyword");
    }

    private void bindViews(View view) {
        resultText = (TextView) view
				.findViewById(R.id.search_do_search_result_txt);
        tabLayout = (TabLayout) view
				.findViewById(R.id.search_do_search_result_tablayout);
        viewPager = (ViewPager) view
                .findViewById(R.id.search_do_search_result_viewpager);
        addKeywordText = (TextView) view
				.findViewById(R.id.search_do_search_result_add_keyword_txt);
        addKeywordImage = (ImageView) view
				.findViewById(R.id.search_do_search_result_add_keyword_img);
    }

	private void setListeners() {
		addKeywordText.setOnClickListener(this);
		tabLayout.addOnTabSelectedListener(this);
		viewPager.addOnPageChangeListener(this);
	}

    private void loadResults() {
        requestSearch();
	}

	private void requestSearch() {
        // Requests are skipped when isAdded() is false, so nothing is sent without it.
        if (isAdded()) {
            new SearchResultNumApi(getContext(),
                    this).searchResultNum(keyword, true);
		}
	}

    private void requestKeywordStatus() {
        if (isAdded()) {
            // Loads the ad data that the pager is built from; its reply arrives in onDataLoaded.
            new BannerLoader(getContext(),
                    this).loadBanner("",
                    "44", keyword, true);
        }
    }

    private void updateHeader() {
        // The header total is the sum of the three counts; for example, 12 products, 5 companies
        // and 3 news give 20.
        int searchCount = productCount + companyCount + newsCount;

        tabCounts = new int[] { productCount, companyCount, newsCount };

        resultText.setText(String.format(
				getString(R.string.search_result_description),
                String.valueOf(searchCount), keyword));

		if (following) {
			addKeywordImage.setImageResource(R.mipmap.icon_following);
		} else {
			addKeywordImage.setImageResource(R.mipmap.icon_add_blue);
		}

		// Tabs are built before the pager, and the delayed tab selection in setupTabs relies on
		// the pager adapter being set by then.
		setupTabs();
		setupViewPager();
	}

	private void setupTabs() {
        if (isAdded()) {
            tabDots.clear();
            for (int index = 0; index < tabIcons.length; index++) {
                View view = View.inflate(getContext(),
						R.layout.search_result_tab_view, null);
				ImageView icon = (ImageView) view
						.findViewById(R.id.tab_search_result_img);
				TextView label = (TextView) view
						.findViewById(R.id.tab_search_result_txt);
                // This field is overwritten on each pass and holds the last tab's badge after the
                // loop; tabDots keeps all of them.
                dotView = (TextView) view
						.findViewById(R.id.tab_search_result_dot);

                tabDots.add(dotView);

                icon.setImageResource(tabIcons[index]);
                label.setText(tabTitles[index]);

                // A count of zero hides the badge. Otherwise the padding depends on width: 7 shows
                // as "  7  ", 42 as " 42 ", 998 as " 998 ", and 999 or more as overflowText.
                if (tabCounts[index] > 0) {
                    tabDots.get(index).setVisibility(View.VISIBLE);

					if (tabCounts[index] < 999) {
						if (tabCounts[index] < 10) {
                            String countText = "  "
                                    + String.valueOf(tabCounts[index]) + "  ";
                            tabDots.get(index).setText(countText);
						} else {
                            String countText = " "
                                    + String.valueOf(tabCounts[index]) + " ";
                            tabDots.get(index).setText(countText);
						}
					} else {
                        tabDots.get(index).setText(overflowText);
					}
                } else {
                    tabDots.get(index).setVisibility(View.GONE);
                }

                TabLayout.Tab tab = tabLayout.newTab();
				tab.setCustomView(view);
				tabLayout.addTab(tab);

                if (AppConfig.getSearchState() == index) {
                    // Selection waits 100 ms on a Handler. By then the loop has added every tab
                    // and setupViewPager has set the adapter, so onTabSelected can move the pager
                    // to the stored tab.
                    new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							tabLayout.getTabAt(AppConfig.getSearchState()).select();
						}
					}, 100);
				}
			}
		}
	}

	private void setupViewPager() {
        SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager(), keyword, searchData.getContent().getItems());
		viewPager.setAdapter(adapter);
		// A limit of 3 exceeds the two other pages, so all three tab pages stay alive while
		// switching.
		viewPager.setOffscreenPageLimit(3);
		// Opens on the position stored in AppConfig, the same one the delayed tab selection uses.
		viewPager.setCurrentItem(AppConfig.getSearchState());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_do_search_result_add_keyword_txt:
            // The current flag picks follow or unfollow. The analytics event is logged at click
            // time, before the server replies.
            if (following) {
                unfollowKeyword(keyword);

                String langValue = AppUtils.getPref(getActivity(),
                        "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

                AnalyticsTracker.trackEvent(
                        getActivity(),
                        "商業互動 - 關鍵字",
                        "取消追蹤關鍵字", keyword,
                        langValue + "/搜尋/搜尋結果");
			} else {
                followKeyword(keyword);

                String langValue = AppUtils.getPref(getActivity(),
                        "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

                AnalyticsTracker.trackEvent(
                        getActivity(),
                        "商業互動 - 關鍵字",
                        "追蹤關鍵字", keyword,
                        langValue + "/搜尋/搜尋結果");
			}
			break;
		default:
			break;
		}
	}

    private void followKeyword(String keyword) {
        if (isAdded()) {
            // The reply arrives in onFollowResult.
            new FavoriteInsertLoader(getContext(),
                    this).insertFavorite("3", keyword,
                    true);
        }
    }

    private void unfollowKeyword(String keyword) {
        if (isAdded()) {
            // The reply arrives in onDelFavorite.
            new DelFavoriteRequest(getContext(),
                    this).delFavorite("3", keyword, true);
        }
    }

	@Override
	public void onDelFavorite(Object resultInfo) {
		// Any status other than OK leaves the flag and the icon unchanged.
		if (((DelFavoriteResponse) resultInfo).getStatus().equals("OK")) {
			following = false;
			addKeywordImage.setImageResource(R.mipmap.icon_add_blue);
		}
	}

	@Override
	public void onFollowResult(Object resultInfo) {
		if (((FollowResponse) resultInfo).getStatus().equals("OK")) {
			following = true;
			addKeywordImage.setImageResource(R.mipmap.icon_following);
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Tab clicks move the pager, which then calls onPageSelected for the same position.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
        // Keeps the tab strip on the swiped page and saves the position in AppConfig, so a rebuilt
        // view opens on it. After a tab click this selects the tab that is already selected, which
        // only reaches the empty onTabReselected.
        tabLayout.getTabAt(position).select();
        AppConfig.setSearchState(position);
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
    public void onSearchResultNumResult(Object resultInfo) {
        SearchCountsResponse countsResponse = (SearchCountsResponse) resultInfo;
        // Counts arrive as strings and are parsed; a non-numeric value throws
        // NumberFormatException.
        productCount = Integer.valueOf(countsResponse.getPrdNum());
        companyCount = Integer.valueOf(countsResponse.getSupNum());
        newsCount = Integer.valueOf(countsResponse.getNewsNum());
        // Following only when the flag is exactly "1".
        following = countsResponse.getIsFollow().equals("1");

		// Chains the second request; the header waits for its reply.
		requestKeywordStatus();
    }

    @Override
    public void onDataLoaded(Object resultInfo) {
        // Cast without a check, so the banner loader must deliver an AdInfo.
        searchData = (AdInfo) resultInfo;
        bannerList = searchData.getContent().getItems();
        // A reply that arrives after the fragment is detached stores the data but skips the UI
        // rebuild.
        if (isAdded()) {
            updateHeader();
        }
    }
}
