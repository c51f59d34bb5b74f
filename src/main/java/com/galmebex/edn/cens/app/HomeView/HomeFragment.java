/*
 * Runs the home screen: an auto-scrolling banner carousel, a strip of industry category tabs with
 * a pager, search and voice-search entry points, and an offline view with a reload button.
 * Creation reads the category list from the arguments, binds the views, wires the listeners,
 * builds the tabs and starts the banner timer, then asks CategoryApi for category details using
 * the stored version. Tabs follow the API order until a click profile arrives; after that they are
 * rebuilt with the clicked categories first. The callbacks onCategoryLoaded, onProfileLoaded and
 * onUpdateChecked each lead back into loadTabs. Banner timer ticks go through bannerHandler, which
 * reads the banner index fields set by setBannerItems.
 */
package com.galmebex.edn.cens.app.HomeView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.CategorySetting.CategorySettingActivity;
import com.galmebex.edn.cens.app.HomeView.TabCategoriesView.IndustryTabFragment;
import com.galmebex.edn.cens.app.HomeView.TabCategoriesView.TabPagerAdapter;
import com.galmebex.edn.cens.app.HomeView.banner.BannerFragment;
import com.galmebex.edn.cens.app.HomeView.banner.BannerPagerAdapter;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.SearchView.SearchActivity;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.CategoryApi;
import com.galmebex.edn.cens.app.api.CategoryListener;
import com.galmebex.edn.cens.app.api.CategoryRequest;
import com.galmebex.edn.cens.app.api.CategoryUpdateListener;
import com.galmebex.edn.cens.app.api.DataCallback;
import com.galmebex.edn.cens.app.api.HomeInfoFetcher;
import com.galmebex.edn.cens.app.api.ProfileFetcher;
import com.galmebex.edn.cens.app.api.ProfileListener;
import com.galmebex.edn.cens.app.model.BannerResponse;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for the tab strip, the banner pager, clicks, banner touches and the
 * data callbacks, so each interface method below is wired to a view or loader in setListeners,
 * onCreateContentView or startHomeLoader.
 */
public class HomeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, DataCallback, ProfileListener, CategoryUpdateListener, CategoryListener {
    private ImageView micButton;
    private TextView searchText;
    private CardView bannerCard;
    private ViewPager bannerPager;
    private LinearLayout bannerDots;

    private TabLayout tabLayout;
    private ViewPager tabPager;

    private ImageView defineCategoryIcon;
    private TextView defineCategoryText;
    private RelativeLayout defineCategoryLayout;

    /**
     * Full category list, held as parallel code, id and name lists; null until the arguments or
     * onCategoryLoaded supply it, and loadTabs fetches it while it stays null.
     */
    private CategoryListResponse categoryData;
    private CategoryApi detailLoader;
    private ProfileFetcher homeDataLoader;
    /**
     * Click profile from ProfileFetcher; while it is null or has no industry items, loadTabs keeps
     * the API order.
     */
    private ProfileData userClicks;

    private View wifiNoConnectView;
    private ImageView wifiReloadButton;
    /**
     * Split point used by formatTabTitle to break English tab titles over two lines.
     */
    private final String separator = "&";
    /**
     * Intent extra key shared by the search-box click and the voice-result path, so SearchActivity
     * gets the keyword under one key either way.
     */
    private final String searchKeyword = "search_keyword";

    /**
     * The category list travels as a Serializable argument, so it is restored with the fragment;
     * loadCategoryData reads it back under the same "category_data" key.
     */
    public static HomeFragment newInstance(CategoryListResponse o) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_data", o);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // categoryData must be read before loadTabs, and views must be bound before setListeners
        // and loadTabs touch them, so the order of these calls matters.
        loadCategoryData();
        bindViews(view);
        setListeners();
        loadTabs();
        // The timer starts before any banner exists; until setBannerItems runs, every banner index
        // is 0, so each tick only falls into the handler's page-0 case.
        restartBannerTimer();

        // Uses the version stored under "category_detail_version" in "local_data", and falls back
        // to defaultVersion (an empty string) when nothing has been saved yet.
        String localVersion = getActivity().getSharedPreferences("local_data", Context.MODE_PRIVATE).getString("category_detail_version", defaultVersion);

        detailLoader = new CategoryApi(getActivity(), this);
        detailLoader.getCategoryAll(localVersion, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cancels the timer, so resuming must start a fresh one for auto-scrolling to
        // continue.
        restartBannerTimer();
        // Identity prefs are read again on each resume, so the label and icon follow any identity
        // change made on other screens.
        updateDefineCategoryView();
        if (isAdded() && getActivity() instanceof MainActivity) {
            // Message refresh is asked of the host only when it is a MainActivity and the network
            // is up.
            if (AppUtils.isNetworkConnected(getContext()))
                ((MainActivity) getActivity()).refreshMessages();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field also tells onPageSelected that the timer must be recreated on the next
        // page change.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    /**
     * Shows the "define category" label and icon for buyers and visitors, and for suppliers only
     * when both "buy_id" and "buy_account" are non-empty; an identity value other than these three
     * leaves the views as they were.
     */
    private void updateDefineCategoryView() {
        if (isAdded()) {
            if (AppUtils.getPref(getContext(), "identity", "visitor").equals("buyer")) {
                defineCategoryText.setText(getContext().getResources().getString(R.string.define_category));
                defineCategoryIcon.setVisibility(View.VISIBLE);
            } else if (AppUtils.getPref(getContext(), "identity", "visitor").equals("supplier")) {
                if (!AppUtils.getPref(getContext(), "buy_id", "").equals("") && !AppUtils.getPref(getContext(), "buy_account", "").equals("")) {
                    defineCategoryText.setText(getContext().getResources().getString(R.string.define_category));
                    defineCategoryIcon.setVisibility(View.VISIBLE);
                } else {
                    defineCategoryText.setText("");
                    // INVISIBLE rather than GONE keeps the icon's space in the layout, so the row
                    // does not shift.
                    defineCategoryIcon.setVisibility(View.INVISIBLE);
                }
            } else if (AppUtils.getPref(getContext(), "identity", "visitor").equals("visitor")) {
                defineCategoryText.setText(getContext().getResources().getString(R.string.define_category));
                defineCategoryIcon.setVisibility(View.VISIBLE);
            }
        }
    }


    private void loadCategoryData() {
        // Expects arguments set by newInstance; a fragment made another way has no arguments
        // bundle to read.
        categoryData = (CategoryListResponse) getArguments().getSerializable("category_data");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View v) {
        wifiNoConnectView = v.findViewById(R.id.home_wifi_no_connect_view);
        wifiReloadButton = (ImageView) v.findViewById(R.id.wifi_no_connection_reload);
        micButton = (ImageView) v.findViewById(R.id.main_appbar_mic);
        searchText = (TextView) v.findViewById(R.id.main_appbar_search);
        bannerCard = (CardView) v.findViewById(R.id.home_toolbar_banner_cardview);
        bannerPager = (ViewPager) v.findViewById(R.id.home_toolbar_banner_viewpager);
        bannerDots = (LinearLayout) v.findViewById(R.id.home_toolbar_banner_dot_layout);
        tabLayout = (TabLayout) v.findViewById(R.id.tablayout);
        tabPager = (ViewPager) v.findViewById(R.id.tab_viewpager);
        defineCategoryText = (TextView) v.findViewById(R.id.home_define_cateogry_text);
        defineCategoryIcon = (ImageView) v.findViewById(R.id.home_define_cateogry_icon);
        defineCategoryLayout = (RelativeLayout) v.findViewById(R.id.home_define_cateogry_layout);
    }

    private void setListeners() {
        micButton.setOnClickListener(this);
        searchText.setOnClickListener(this);
        // The banner pager reports page changes to onPageSelected for the dots and reports touches
        // to onTouch, which pauses auto-scrolling.
        bannerPager.addOnPageChangeListener(this);
        bannerPager.setOnTouchListener(this);
        tabLayout.addOnTabSelectedListener(this);
        // Tab selection moves tabPager in onTabSelected, and this listener moves the tab indicator
        // when the pager is swiped, keeping the two in step.
        tabPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        defineCategoryIcon.setOnClickListener(this);
        wifiReloadButton.setOnClickListener(this);
    }
    /**
     * For n banners the pager holds n + 2 pages: page 0 copies the last item, pages 1..n are real,
     * page n + 1 copies the first. With n = 3, bannerCount = 5, lastBannerIndex = 3 and
     * wrapBannerIndex = 4; firstBannerIndex stays 1.
     */
    private int bannerCount = 0;
    private int firstBannerIndex = 1;
    private int lastBannerIndex = 0;
    private int wrapBannerIndex = 0;
    private Timer bannerTimer;

    // Auto-scrolls the banner; pages 0 and wrapBannerIndex are copies used for wrapping around.
    @SuppressLint("HandlerLeak")
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timer messages can arrive after the fragment is detached, when the views must not be
            // touched.
            if (!isAdded())
                return;
            // On the leading copy, jump without animation to the real last page showing the same
            // image, then animate one step forward to the trailing copy, so the carousel keeps
            // moving forward.
            if (msg.what == 0) {
                bannerPager.setCurrentItem(lastBannerIndex, false);
                bannerPager.setCurrentItem(wrapBannerIndex, true);
            } else if (msg.what == wrapBannerIndex) {
                bannerPager.setCurrentItem(firstBannerIndex, false);
                bannerPager.setCurrentItem(2, true);
            } else if (msg.what == -1) {
                int index = bannerPager.getCurrentItem();
                if (index == 0) {
                    updateDots(lastBannerIndex);
                } else if (index == wrapBannerIndex) {
                    updateDots(firstBannerIndex);
                } else {
                    updateDots(index);
                }
            } else {
                // On a real page the carousel advances one page; with n = 3, page 3 moves to copy
                // page 4, which the next tick turns into the jump to page 1.
                bannerPager.setCurrentItem(msg.what + 1, true);
            }
        }
    };

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // A touch cancels the timer; the next page change starts it again, so auto-scrolling
        // resumes once the user has swiped.
        if (bannerTimer == null) {
            restartBannerTimer();
        }
        // The dot refresh waits 100 ms and goes through the handler, so the pager's current item
        // has settled, including the silent jump made when a copy page is reached.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                bannerHandler.sendEmptyMessage(-1);
            }
        }, 100);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the banner stops the timer, so an automatic page change cannot run while
        // the user drags.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }

        // Moving off a copy page to its real twin before the drag leaves room to swipe in either
        // direction, because a copy sits at each end of the pager.
        if (bannerPager.getCurrentItem() == 0) {
            bannerPager.setCurrentItem(lastBannerIndex, false);
        }
        if (bannerPager.getCurrentItem() == wrapBannerIndex) {
            bannerPager.setCurrentItem(firstBannerIndex, false);
        }
        // Returning false leaves the event unconsumed, so the ViewPager still handles the swipe.
        return false;
    }

    @Override
    public void onDataLoaded(Object obj) {
        // The loader's result is cast straight to a list of banner items; any other result type
        // fails with a ClassCastException here.
        List<BannerResponse.BannerGroup.BannerItem> bannerItems = (List<BannerResponse.BannerGroup.BannerItem>) obj;
        setBannerItems(bannerItems);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // This also runs when the first tab is added to the emptied strip in loadTabs, because
        // TabLayout selects the first tab it receives.
        tabPager.setCurrentItem(tab.getPosition());
        int index_pos = tab.getPosition();
        // sortedCategoryNames starts as an empty list, so this branch runs only after loadTabs has
        // built the click-sorted order.
        if (isAdded() && sortedCategoryNames != null && sortedCategoryNames.size() != 0){
            Log.d("HomeFragment", "排序後的選擇產業類別 : " + sortedCategoryNames.get(index_pos));
            String lang = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            // AppConfig.selectedCategory is a static field shared with other screens, and it holds
            // the category name, not its code.
            AppConfig.selectedCategory = sortedCategoryNames.get(index_pos);
            AnalyticsTracker.trackPageView(getActivity(), lang + "/首頁/" + AppConfig.selectedCategory);
        } else {
            // In API order the tab position indexes categoryData's parallel lists directly; this
            // branch also fetches home info for that category code.
            String categoryId = categoryData.getCategories().getCodes().get(index_pos);

            // The fragment is handed to HomeInfoFetcher as its callback, and onDataLoaded receives
            // banner items from that callback.
            new HomeInfoFetcher(getContext(), null, this).fetch(categoryId, true);

            Log.d("HomeFragment", "排序前的選擇產業類別 : " + categoryData.getCategories().getNames().get(index_pos));
            String lang = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            AppConfig.selectedCategory = categoryData.getCategories().getNames().get(index_pos);
            AnalyticsTracker.trackPageView(getActivity(), lang + "/首頁/" + AppConfig.selectedCategory);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Hides all content and shows the offline view; showContentView is its exact inverse, and
     * loadTabs picks between them on each call.
     */
    private void showOfflineView() {
        bannerCard.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        tabPager.setVisibility(View.GONE);
        defineCategoryLayout.setVisibility(View.GONE);
        wifiNoConnectView.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        bannerCard.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        tabPager.setVisibility(View.VISIBLE);
        defineCategoryLayout.setVisibility(View.VISIBLE);
        wifiNoConnectView.setVisibility(View.GONE);
    }

    /**
     * These lists are fields that loadTabs clears and refills from the click profile on each
     * reload.
     */
    private ArrayList<String> userClickCodes = new ArrayList<>();
    private ArrayList<String> userClickIds = new ArrayList<>();
    private Map<String, String> selectedCategories = new LinkedHashMap<>();
    /**
     * Icons for the API order, taken by tab position; it has ten entries, so that path expects at
     * most ten categories.
     */
    private int[] tabIconResIds = {
            R.drawable.home_tab_auto_parts_icon,
            R.drawable.home_tab_machinery_icon,
            R.drawable.home_tab_hardware_icon,
            R.drawable.home_tab_furniture_icon,
            R.drawable.home_tab_lighting_icon,
            R.drawable.home_tab_motocycles_icon,
            R.drawable.home_tab_industrial_parts_icon,
            R.drawable.home_tab_screws_icon,
            R.drawable.home_tab_electronics_icon,
            R.drawable.home_tab_general_items_icon,
    };
    private List<IndustryTabFragment> tabCategoryItems = new ArrayList<>();
    /**
     * Names and codes in click-sorted order, built from selectedCategories' values and keys, so
     * index i in both refers to tab i.
     */
    private List<String> sortedCategoryNames = new ArrayList<>();
    private List<String> sortedCategoryCodes = new ArrayList<String>();

    /**
     * Rebuilds the whole tab strip and pager. It is re-entered from creation, the reload button,
     * onCategoryLoaded and onProfileLoaded, so it clears tabs and lists before refilling them.
     */
    private void loadTabs() {
        if (!isAdded())
            return;

        // With no network it stops after showing the offline view; the reload button calls this
        // method again to retry.
        if (!AppUtils.isNetworkConnected(getContext())) {
            showOfflineView();
            return;
        }

        showContentView();
        // Without category data it starts a category request and returns; onCategoryLoaded stores
        // the result and calls this method again.
        if (isAdded() && categoryData == null) {
            CategoryRequest request = new CategoryRequest(getContext(), this);
            request.fetchCategories(true);
            return;
        }

        // App首頁: 依照使用者點擊次數 排序過後的資料 STEP ONE
        CategoryListResponse.CategoryLists dInfo = categoryData.getCategories();
        // Click items with a null id add neither code nor id, so userClickCodes and userClickIds
        // stay the same length with matching positions.
        if (userClicks != null && userClicks.getSourceMatch().getIndustryList() != null && userClicks.getSourceMatch().getIndustryList().size() != 0){
            userClickCodes.clear();
            userClickIds.clear();
            selectedCategories.clear();
            for (int i = 0; i < userClicks.getSourceMatch().getIndustryList().size(); i ++){
                if (userClicks.getSourceMatch().getIndustryList().get(i).getCateId() != null){
                    userClickCodes.add(userClicks.getSourceMatch().getIndustryList().get(i).getCode());
                    userClickIds.add(userClicks.getSourceMatch().getIndustryList().get(i).getCateId());
                }

            }

            // App首頁: 依照使用者點擊次數 排序過後的資料 STEP TWO
            if (userClickCodes == null || userClickCodes.size() == 0) {
                // If no click item had an id, it returns after showContentView and the existing
                // tabs and pager stay as they were.
                return;
            }

            Log.d("HomeFragment", "userClick5Id:" + userClickCodes);
            Log.d("HomeFragment", "userClick5Id:" + userClickIds);

            // App首頁: 依照使用者點擊次數 排序過後的資料 STEP THREE
            LinkedHashMap<String, String> userAllCodeAndName = new LinkedHashMap<>();
            LinkedHashMap<String, String> userAllIDAndName = new LinkedHashMap<>();
            // Assumes the ids, codes and names lists are parallel and the same length, since one
            // index reads all three.
            for (int i = 0; i < categoryData.getCategories().getIds().size(); i++) {
                userAllCodeAndName.put(categoryData.getCategories().getCodes().get(i), categoryData.getCategories().getNames().get(i));
                userAllIDAndName.put(categoryData.getCategories().getIds().get(i), categoryData.getCategories().getNames().get(i));
            }
            Log.d("HomeFragment", "userAllCodeAndName_first:" + userAllCodeAndName);
            Log.d("HomeFragment", "userAllIDAndName_first:" + userAllIDAndName);

            List<String> result = new ArrayList<>();
            List<String> resultExceptionNeedToAdd = new ArrayList<>();

            List<String> resultCode = new ArrayList<String>();
            List<String> resultExceptionNeedToAddCode = new ArrayList<>();
            // Builds result from the API codes matched by a clicked code, in API order, then the
            // unmatched ones; resultCode does the same with ids. With API codes [A,B,C,D] and
            // clicked codes [C,A], result is [A,C] followed by [B,D], giving [A,C,B,D].
            for (int all_type = 0; all_type < categoryData.getCategories().getCodes().size(); all_type++) {
                for (int user_type = 0; user_type < userClickCodes.size(); user_type++) {
                    if (categoryData.getCategories().getCodes().get(all_type).equals(userClickCodes.get(user_type))) {
                        result.add(categoryData.getCategories().getCodes().get(all_type));
                    }

                    if (categoryData.getCategories().getIds().get(all_type).equals(userClickIds.get(user_type))) {
                        resultCode.add(categoryData.getCategories().getIds().get(all_type));
                    }

                    // The unmatched check runs only when user_type reaches the last index of that
                    // list. Both lists have the same length, so both checks are reached.
                    if (user_type == userClickCodes.size() - 1 && !result.contains(categoryData.getCategories().getCodes().get(all_type))) {
                        resultExceptionNeedToAdd.add(categoryData.getCategories().getCodes().get(all_type));
                    }

                    if (user_type == userClickIds.size() - 1 && !resultCode.contains(categoryData.getCategories().getIds().get(all_type))) {
                        resultExceptionNeedToAddCode.add(categoryData.getCategories().getIds().get(all_type));
                    }
                }
            }

            // Clicked categories stay in front, and the unmatched ones follow in API order.
            result.addAll(resultExceptionNeedToAdd);

            resultCode.addAll(resultExceptionNeedToAddCode);

            Log.d("HomeFragment", "result:" + result);
            Log.d("HomeFragment", "resultCode:" + resultCode);

            // App首頁: 依照使用者點擊次數 排序過後的資料 STEP FOUR
            for(String tmp_a : result) {
                for (final String key : userAllCodeAndName.keySet()) {
                    String tmp_b = userAllCodeAndName.get(key);
                    if (key != null && key.equals(tmp_a)) {
                        if (tmp_b != null) {
                            selectedCategories.put(key, tmp_b);
                        }
                    }
                }
            }
            Log.d("HomeFragment", "resultAll:" + selectedCategories);

            sortedCategoryNames = new ArrayList<>(selectedCategories.values());
            sortedCategoryCodes = new ArrayList<>(selectedCategories.keySet());
            Log.d("HomeFragment", "keysList:" + sortedCategoryCodes);
            Log.d("HomeFragment", "valueList:" + sortedCategoryNames);

            LayoutInflater inflater = getLayoutInflater();
            // Holds one icon per sorted code, so clickAllIcom.get(i) belongs to tab i.
            ArrayList<Integer> clickAllIcom = new ArrayList<>();
            // These ten codes have their own icon; any other code gets the general-items icon.
            for(int i =0; i < sortedCategoryCodes.size(); i++){
                switch (sortedCategoryCodes.get(i)){
                    case "1":
                        clickAllIcom.add(R.drawable.home_tab_auto_parts_icon);
                        break;
                    case "2090":
                        clickAllIcom.add(R.drawable.home_tab_machinery_icon);
                        break;
                    case "1423":
                        clickAllIcom.add(R.drawable.home_tab_hardware_icon);
                        break;
                    case "717":
                        clickAllIcom.add(R.drawable.home_tab_furniture_icon);
                        break;
                    case "2007":
                        clickAllIcom.add(R.drawable.home_tab_lighting_icon);
                        break;
                    case "3128":
                        clickAllIcom.add(R.drawable.home_tab_motocycles_icon);
                        break;
                    case "21277":
                        clickAllIcom.add(R.drawable.home_tab_industrial_parts_icon);
                        break;
                    case "21690":
                        clickAllIcom.add(R.drawable.home_tab_screws_icon);
                        break;
                    case "478":
                        clickAllIcom.add(R.drawable.home_tab_electronics_icon);
                        break;
                    default:
                    case "1136":
                        clickAllIcom.add(R.drawable.home_tab_general_items_icon);
                        break;
                }

            }
            Log.d("HomeFragment", "clickAllIcom:" + clickAllIcom);
            // Emptying the strip first means the first tab added below is selected again, which
            // calls onTabSelected for position 0.
            tabLayout.removeAllTabs();
            for (int i = 0; i < sortedCategoryNames.size(); i++) {
                View view = inflater.inflate(R.layout.home_tab_view, null);
                ImageView tabImage = (ImageView) view.findViewById(R.id.tab_img);
                TextView tabTextView = (TextView) view.findViewById(R.id.tab_upper_txt);
                String title = formatTabTitle(sortedCategoryNames.get(i));
                TabLayout.Tab tabItem = tabLayout.newTab();
                tabImage.setImageResource(clickAllIcom.get(i));
                tabTextView.setText(title);
                tabItem.setCustomView(view);
                tabLayout.addTab(tabItem);
                // Only the first tab's custom view is marked selected, matching the tab that
                // TabLayout selects automatically.
                if (i == 0)
                    tabLayout.getTabAt(i).getCustomView().setSelected(true);
                else
                    tabLayout.getTabAt(i).getCustomView().setSelected(false);
            }
            // The adapter receives codes and ids in the same sorted order as the tabs, so pager
            // page i matches tab i.
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), result, resultCode);
            tabPager.setAdapter(tabPagerAdapter);

            // Keeps up to ten pages on each side of the current one alive, so switching tabs does
            // not recreate the category pages.
            tabPager.setOffscreenPageLimit(10);

            Log.d("首頁TAB排序", "依照使用者排序");
        } else {
            LayoutInflater inflater = getLayoutInflater();
            tabLayout.removeAllTabs();
            // API order: one tab per category name, with codes and ids passed to the adapter in
            // the same order.
            for (int i = 0; i < dInfo.getNames().size(); i++) {
                tabCategoryItems.add(new IndustryTabFragment());
                View view = inflater.inflate(R.layout.home_tab_view, null);
                ImageView tabImage = (ImageView) view.findViewById(R.id.tab_img);
                TextView tabTextView = (TextView) view.findViewById(R.id.tab_upper_txt);
                String title = formatTabTitle(dInfo.getNames().get(i));
                Log.d("HomeFragment", title);
                TabLayout.Tab tabItem = tabLayout.newTab();
                // The icon is chosen by position, not by code, so icon i belongs to whichever
                // category the API lists in position i.
                tabImage.setImageResource(tabIconResIds[i]);
                tabTextView.setText(title);
                tabItem.setCustomView(view);
                tabLayout.addTab(tabItem);
                if (i == 0)
                    tabLayout.getTabAt(i).getCustomView().setSelected(true);
                else
                    tabLayout.getTabAt(i).getCustomView().setSelected(false);
            }
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), dInfo.getCodes(), dInfo.getIds());
            tabPager.setAdapter(tabPagerAdapter);

            tabPager.setOffscreenPageLimit(10);

            Log.d("首頁TAB排序", "依照API");
        }
    }

    /**
     * In English only, splits the title after the first "&" and drops the single character that
     * follows it: "Hardware & Tools" becomes "Hardware &" and "Tools" on two lines. Other
     * languages, and titles without "&", come back unchanged; a detached fragment gets "".
     */
    private String formatTabTitle(String originTitle) {
        if (!isAdded()) {
            return "";
        }
        StringBuffer result = new StringBuffer(originTitle);
        // The fallback here is "zh", while the other language reads in this class use
        // AppConfig.LanguageConfig.DEFAULT_LANGUAGE.
        String lang = AppUtils.getPref(getContext(), "lang_in_app", "zh");
        if (lang.equals("en")) {
            if (originTitle.contains(separator)) {
                result.delete(0, result.length());
                int index = originTitle.indexOf(separator);
                String upperLine = originTitle.subSequence(0, index + 1).toString();
                String downLine = originTitle.substring(index + 2).toString();
                result.append(upperLine);
                result.append("\n");
                result.append(downLine);
            }
        }
        return result.toString();
    }

    /**
     * Fallback category-detail version used when the "local_data" prefs have none stored.
     */
    private String defaultVersion = "";
    private ArrayList<String> bannerImageUrls = new ArrayList<>();
    private ArrayList<String> bannerLinks = new ArrayList<>();

    /**
     * Builds a new banner adapter from the items, with a copy of the last item at the front and a
     * copy of the first at the end, then sets the index fields that bannerHandler, onTouch and
     * updateDots rely on. An empty list returns early and keeps the current banners.
     */
    private void setBannerItems(List<BannerResponse.BannerGroup.BannerItem> bannerItems) {
        if (!isAdded())
            return;
        if (bannerItems.isEmpty())
            return;
        // Both lists are replaced on each call, so each load pairs its images with its own links.
        bannerImageUrls = new ArrayList<>();
        bannerLinks = new ArrayList<>();
        ArrayList<String> bannerTexts = new ArrayList<>();
        int index_tmp = bannerItems.size();
        for (int i = 0; i < index_tmp; i ++) {
            bannerTexts.add(i, bannerItems.get(i).getText());
            bannerImageUrls.add(i, bannerItems.get(i).getImageUrl());
            bannerLinks.add(i, bannerItems.get(i).getLink());
        }
        // Index 0 and index size - 1 are read here; an empty list has already returned above.
        String firstText = bannerItems.get(0).getText();
        String lastText = bannerItems.get(index_tmp - 1).getText();
        String firstUrl = bannerItems.get(0).getImageUrl();
        String firstLink = bannerItems.get(0).getLink();
        String lastUrl = bannerItems.get(index_tmp - 1).getImageUrl();
        String lastLink = bannerItems.get(index_tmp - 1).getLink();
        // Pad both ends with copies of the last and first items so the pager can wrap around.
        bannerImageUrls.add(0, lastUrl);
        bannerLinks.add(0, lastLink);
        bannerTexts.add(0, lastText);
        bannerTexts.add(bannerTexts.size(), firstText);
        bannerImageUrls.add(bannerImageUrls.size(), firstUrl);
        bannerLinks.add(bannerLinks.size(), firstLink);

        // With 3 items the padded lists have 5 entries: bannerCount = 5, wrapBannerIndex = 4 and
        // lastBannerIndex = 3.
        bannerCount = bannerItems.size() + 2;
        wrapBannerIndex = bannerCount - 1;
        lastBannerIndex = bannerCount - 2;
        BannerPagerAdapter adapter = new BannerPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < bannerImageUrls.size(); i ++) {
            adapter.addFragment(BannerFragment.newInstance(bannerImageUrls.get(i), bannerLinks.get(i), bannerTexts.get(i), "HomeFragment"));
        }
        bannerPager.setAdapter(adapter);
        // Starts on the real first item, not its copy at page 0, and lights the matching dot.
        bannerPager.setCurrentItem(1, false);
        updateDots(1);
    }

    /**
     * Replaces any running timer, so repeated calls never leave two timers ticking; the first tick
     * comes after 3 s and repeats every 3 s.
     */
    private void restartBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        bannerTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's thread and only sends the current page index as the
                // message code; bannerHandler does the paging.
                bannerHandler.sendEmptyMessage(bannerPager.getCurrentItem());
            }
        };
        bannerTimer.schedule(task, 3000, 3000);
    }

    /**
     * Builds the highlighted dot: a 20 x 20 pixel image in a wrapper with 10 pixel side margins.
     * createNormalDot builds the same shape with the normal image.
     */
    private View createFocusDot() {
        if (!isAdded()) {
            return null;
        }
        LinearLayout focusDotLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        focusDotLayout.setLayoutParams(layoutParams);

        ImageView focusDotImg = new ImageView(getContext());
        focusDotImg.setImageResource(R.drawable.auto_banner_dot_focus);
        focusDotImg.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
        focusDotImg.setScaleType(ImageView.ScaleType.FIT_XY);
        focusDotLayout.addView(focusDotImg);
        return focusDotLayout;
    }

    private View createNormalDot() {
        if (!isAdded()) {
            return null;
        }
        LinearLayout normalDotLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        normalDotLayout.setLayoutParams(layoutParams);

        ImageView normalDotImg = new ImageView(getContext());
        normalDotImg.setImageResource(R.drawable.auto_banner_dot_normal);
        normalDotImg.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
        normalDotImg.setScaleType(ImageView.ScaleType.FIT_XY);
        normalDotLayout.addView(normalDotImg);
        return normalDotLayout;
    }

    /**
     * Redraws the dots, one per real banner for pager pages 1 to bannerCount - 2, so the copy
     * pages get no dot. With bannerCount 5, dots stand for pages 1, 2 and 3; before banners load,
     * bannerCount is 0 and no dot is drawn.
     */
    private void updateDots(int currentIndex) {
        if (!isAdded()) {
            return;
        }

        bannerDots.removeAllViews();
        for (int i = 1; i < bannerCount - 1; i ++) {
            if (currentIndex != i) {
                View normalDot = createNormalDot();
                if (normalDot.getParent() != null) {
                    ((ViewGroup)normalDot.getParent()).removeView(normalDot);
                }
                bannerDots.addView(normalDot);
            } else {
                View focusDot = createFocusDot();
                if (focusDot.getParent() != null) {
                    ((ViewGroup)focusDot.getParent()).removeView(focusDot);
                }
                bannerDots.addView(focusDot);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case except reload first checks isAdded, because it needs a context to build its
        // intent.
        switch (v.getId()) {
            case R.id.main_appbar_mic:
                if (isAdded()) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                    try {
                        // Request code 1 is the one onActivityResult checks to treat the result as
                        // spoken search text.
                        startActivityForResult(intent , 1);
                    } catch (ActivityNotFoundException e){
                        // Reached when no activity can handle the speech-recognition intent; the
                        // user gets an error dialog instead of a crash.
                        new AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.error_speech_text_null))
                                .setPositiveButton(getResources().getString(R.string.ok), null)
                                .show();
                    }
                }
                break;
            case R.id.main_appbar_search:
                if (isAdded()) {
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    // An empty keyword opens the search screen with no query filled in.
                    intent.putExtra(searchKeyword, "");
                    startActivity(intent);
                }
                break;
            case R.id.home_define_cateogry_icon:
                if (isAdded()) {
                    Intent intent = new Intent(getContext(), CategorySettingActivity.class);
                    // Passes the current category list, which is still null if categories have not
                    // loaded yet.
                    intent.putExtra("category_data", categoryData);
                    String lang = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    AnalyticsTracker.trackPageView(getActivity(), lang + "/選擇產業類別");
                    startActivity(intent);
                }
                break;
            case R.id.wifi_no_connection_reload:
                // Retries the whole load; loadTabs checks connectivity again and shows the content
                // view only when it is back.
                loadTabs();
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        if (isAdded() && resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == 1) {
                ArrayList<String> thingsYouSaid = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Takes the first of the recognizer's candidate phrases as the search keyword.
                String keyword = thingsYouSaid.get(0);
                Intent intent_key = new Intent(getContext(), SearchActivity.class);
                intent_key.putExtra(searchKeyword, keyword);
                startActivity(intent_key);
            }
        }
    }

    @Override
    public void onCategoryLoaded(Object obj) {
        // Stores the fetched categories and rebuilds the tabs with them, then passes them on to
        // MainActivity when that is the host.
        categoryData = (CategoryListResponse) obj;
        loadTabs();
        if (isAdded() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).trySetMember(categoryData);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Maps the in-app language pref to a locale ("zh" to Traditional Chinese, "gb" to
        // Simplified Chinese, "en" to English) before the view is created, so strings loaded later
        // come out in that language.
        String mLanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        Locale mLocale = null;

        switch (mLanguage) {
            case "zh":
                mLocale = Locale.TRADITIONAL_CHINESE;
                break;

            case "gb":
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;

            case "en":
                mLocale = Locale.ENGLISH;
        }

        Locale.setDefault(mLocale);
        // Applies the locale to the context's resources, which the views and getString calls in
        // this fragment read.
        Configuration config = new Configuration();
        config.locale = mLocale;
        // update configuration
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onProfileLoaded(Object profileObjs){
        // Storing the profile before the rebuild lets loadTabs take the click-sorted path when the
        // profile has industry items.
        userClicks = (ProfileData) profileObjs;
        loadTabs();

    }
    @Override
    public void onUpdateChecked(boolean needUpdate) {
        // An update is answered once its rows are written, which can be after Home was left.
        if (!isAdded())
            return;
        // Requests the click profile, whose arrival in onProfileLoaded reorders the tabs.
        startHomeLoader();
    }
    private void startHomeLoader(){

        // Registers the fragment as the fetcher's ProfileListener; onProfileLoaded is that
        // interface's method here.
        homeDataLoader = new ProfileFetcher(getActivity(), this);

        homeDataLoader.loadProfile(true);

    }
}
