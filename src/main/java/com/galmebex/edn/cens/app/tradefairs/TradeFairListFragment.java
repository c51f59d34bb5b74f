/*
 * Builds the online trade-show list screen: a tab bar kept in step with a pager of show-type
 * pages, and an auto-scrolling banner carousel above it. onCreateContentView reads arguments,
 * binds views, wires listeners, asks BannerLoader for data and starts a 3-second timer;
 * onDataLoaded then builds both the show pager and the banner. Banner pages are padded with a copy
 * of the last item at index 0 and of the first at the end, and the timer, touch listener and a
 * Handler jump between copies and real pages to loop endlessly. Page changes store the show type
 * in AppConfig.TradeShowState and report a page view.
 */
package com.galmebex.edn.cens.app.tradefairs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.HomeView.banner.BannerFragment;
import com.galmebex.edn.cens.app.HomeView.banner.BannerPagerAdapter;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.BannerLoader;
import com.galmebex.edn.cens.app.api.DataCallback;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 線上展覽列表頁
 */

public class TradeFairListFragment
        extends BaseFragment
        implements TabLayout.OnTabSelectedListener,  ViewPager.OnPageChangeListener,  View.OnClickListener,DataCallback  {

    private static final String ARG_TRADE_SHOW_TYPE = "trade_show_type";
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_IS_SHOW_BACK_BTN = "is_show_back_btn";
    /**
     * Created on each online loadData call with this fragment as its DataCallback, so results come
     * back through onDataLoaded.
     */
    private BannerLoader tradeShowLoader;
    /**
     * Holds "0" to "3" by default; selectDefaultTab turns it into the tab to select.
     */
    private String tradeShowType;
    /**
     * Passed unchanged to every TradeTypePagerAdapter built in setupPagerAdapter.
     */
    private String categoryId;
    private boolean showBackButton;

    private TabLayout tabLayout;
    private ViewPager showsViewPager;
    private ImageView backIcon;
    private CardView bannerCardView;
    private ViewPager bannerViewPager;
    private LinearLayout bannerDotLayout;
    /**
     * Number of banner pages including the two wrap-around copies; stays 0 until setupBanner runs,
     * so the dot row is empty before then.
     */
    private int pageCount = 0;
    private int firstRealPosition = 1; // the first real banner
    /**
     * With 3 banners setupBanner sets this to 3 (the real last banner) and lastPosition to 4 (the
     * copy of the first); position 0 is the copy of the last.
     */
    private int secondLastPosition=0; //second last position
    private int lastPosition = 0; //the last banner
    /**
     * Null means auto-scroll is stopped: a touch on the banner cancels and nulls it, and the next
     * scroll-state change restarts it.
     */
    private Timer autoScrollTimer;
    private ArrayList<String> bannerImageUrls = new ArrayList<>();
    private ArrayList<String> bannerLinks = new ArrayList<>();

    /**
     * Null until onDataLoaded; the offline path in loadData hands whatever is here to the show
     * pager.
     */
    private AdInfo bannerData;

    /**
     * Values go into the arguments Bundle so they survive fragment recreation and are read back by
     * readArguments.
     */
    public static TradeFairListFragment newInstance(
            String tradeShowType,String categoryId ,boolean showBackButton) {
        TradeFairListFragment fragment = new TradeFairListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRADE_SHOW_TYPE, tradeShowType);
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putBoolean(ARG_IS_SHOW_BACK_BTN, showBackButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_trade_fairs, container, false);

        // Must run before setupListeners, because selectDefaultTab, called from there, reads
        // tradeShowType.
        readArguments();

        // Views have to be bound before listeners are attached and the back button is shown or
        // hidden.
        bindViews(view);

        setupListeners();

        updateBackButton();

        loadData();

        // The timer starts here, before any banner data has arrived; it only posts the current
        // page index to autoScrollHandler.
        startAutoScroll();

        Log.d("TRADE--","Locale = "+ Locale.getDefault().toLanguageTag());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages are refreshed only when the fragment is attached, hosted by MainActivity and
        // online.
        if(isAdded() && getActivity() instanceof MainActivity && AppUtils.isNetworkConnected(getContext()) ){
            ((MainActivity)getActivity()).refreshMessages();
        }
    }

    @Override
    public void onDestroyView() {
        // The banner ticker starts with the view in onCreateView, so it stops with it.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * The same defaults apply whether the Bundle is missing or a key is absent: type "0", category
     * "1", no back button.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (null != args) {
            tradeShowType = args.getString(ARG_TRADE_SHOW_TYPE, "0");
            categoryId = args.getString(ARG_CATEGORY_ID, "1");
            showBackButton = args.getBoolean(ARG_IS_SHOW_BACK_BTN, false);
        }
        else {
            tradeShowType = "0";
            categoryId = "1";
            showBackButton = false;
        }
    }

    private void bindViews(View view) {

        tabLayout = view.findViewById(R.id.trade_fairs_tablayout);
        showsViewPager = view.findViewById(R.id.trade_fairs_shows_viewpager);
        backIcon = view.findViewById(R.id.trade_fairs_back_icon);
        bannerCardView = view.findViewById(R.id.home_toolbar_banner_cardview);
        bannerViewPager = view.findViewById(R.id.home_toolbar_banner_viewpager);
        bannerDotLayout = view.findViewById(R.id.home_toolbar_banner_dot_layout);

    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no room in the layout.
     */
    private void updateBackButton() {
        if (showBackButton) {
            backIcon.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        backIcon.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        showsViewPager.addOnPageChangeListener(this);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        showsViewPager.setOffscreenPageLimit(4);
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
            // Runs on every scroll-state change, whether from a swipe or from the auto-scroll
            // handler.
            @Override
            public void onPageScrollStateChanged(final int state) {
                // A touch nulls the timer, so auto-scroll resumes as soon as the pager changes
                // state again.
                if (autoScrollTimer == null) {
                    startAutoScroll();
                }

                // 延遲 100ms 後更新指示點
                Timer timer = new Timer();
                // A new one-shot Timer is created per state change; its task sends -1, which
                // autoScrollHandler treats as a dot refresh.
                final TimerTask resetTask = new TimerTask() {
                    @Override
                    public void run() {
                        autoScrollHandler.sendEmptyMessage(-1);
                    }
                };
                timer.schedule(resetTask, 100);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        /**
         * 手動滑動時停止自動輪播，並把頭尾的複製頁換回對應的真實頁
         */
        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                }

                // With 3 banners, touching while on copy page 0 jumps without animation to 3 (the
                // real last); on copy page 4 it jumps to 1 (the real first).
                if (bannerViewPager.getCurrentItem() == 0) {
                    bannerViewPager.setCurrentItem(secondLastPosition, false);
                }

                if (bannerViewPager.getCurrentItem() == lastPosition) {
                    bannerViewPager.setCurrentItem(1, false);
                }

                // Returning false leaves the touch for the ViewPager to handle, so swiping still
                // works.
                return false;
            }
        });

        selectDefaultTab();
    }

    /**
     * Runs on the thread that created the fragment; msg.what carries either the current page index
     * from the auto-scroll timer or -1 for a dot refresh.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler autoScrollHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timers can still fire after the fragment is detached; those messages are dropped
            // here.
            if ( !isAdded() ){
                return ;
            }

            // On copy page 0: with 3 banners it jumps to 3 (real last) and then animates to 4, the
            // copy of the first.
            if (msg.what == 0) {
                //先把要顯示的圖片設成（總圖片的數目-1），然後還原
                bannerViewPager.setCurrentItem(secondLastPosition, false);
                bannerViewPager.setCurrentItem(lastPosition, true);
            } else if (msg.what == lastPosition) {
                bannerViewPager.setCurrentItem(1, false);
                bannerViewPager.setCurrentItem(2, true);
            } else if ( msg.what == -1 ){
                int realPosition = bannerViewPager.getCurrentItem();

                // Copy pages map to the dot of the real banner they duplicate: page 0 lights the
                // last real dot, lastPosition lights dot 1.
                if (realPosition == 0) {
                    updateDotIndicator(secondLastPosition);
                } else if (realPosition == lastPosition) {
                    updateDotIndicator(firstRealPosition);
                } else {
                    updateDotIndicator(realPosition);
                }
            } else {
                // Any real page just advances one page with animation, e.g. from 2 to 3.
                bannerViewPager.setCurrentItem(msg.what+1, true);
            }
        }
    };

    private void selectDefaultTab() {
        // Selection runs 100 ms later rather than during view setup; selecting a tab moves the
        // show pager through onTabSelected.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only values 0 to 3 select a tab; any other number leaves the selection
                // unchanged.
                switch (Integer.valueOf(tradeShowType)) {
                    case 0:
                        TabLayout.Tab tab = tabLayout.getTabAt(0);
                        tab.select();
                        break;
                    case 1:
                        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                        tab1.select();
                        break;
                    case 2:
                        TabLayout.Tab tab2 = tabLayout.getTabAt(2);
                        tab2.select();
                        break;
                    case 3:
                        TabLayout.Tab tab3 = tabLayout.getTabAt(3);
                        tab3.select();
                        break;
                }
            }
        }, 100);
    }

    void loadData(){
        // Online, the result arrives later in onDataLoaded, which builds both pagers; offline,
        // only the show pager is built, with the data held so far.
        if ( isAdded() && AppUtils.isNetworkConnected(getContext()) ){
            tradeShowLoader = new BannerLoader(getContext(), this);
            // Passes fixed request arguments; the loader reports back through this fragment's
            // DataCallback.
            tradeShowLoader.loadBanner("0","42", "",true);
        } else {
            // no network: set up the pager with the data already held
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupPagerAdapter(bannerData);
                }
            }, 100);
        }
    }

    /**
     * 設定pagerAdapter
     */
    private void setupPagerAdapter(AdInfo data){
        if( isAdded() ){
            showsViewPager.setAdapter(new TradeTypePagerAdapter(getChildFragmentManager(), data,categoryId,tabLayout.getTabCount()));
            // Moves the new pager to the selected tab so the tabs and pages agree.
            showsViewPager.setCurrentItem(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the tab bar in step with swipes; selecting the tab that is already selected raises
        // onTabReselected, not onTabSelected, so this does not loop.
        tabLayout.getTabAt(position).select();

        // Shared static state that TradeFairsYearAdapter reads when it builds its own page-view
        // path.
        AppConfig.TradeShowState.tradeShowType = String.valueOf(position);

        String channel="";
        // Position 0 maps to "All", 1 to 3 to string resources, and any other position leaves the
        // channel empty.
        switch (AppConfig.TradeShowState.tradeShowType) {
            case "0":
                channel="All";
                break;
            case "1":
                channel = getActivity().getResources().getString(R.string.tradeshow_channel_1);
                break;
            case "2":
                channel=  getActivity().getResources().getString(R.string.tradeshow_channel_2);
                break;
            case "3":
                channel=  getActivity().getResources().getString(R.string.tradeshow_channel_3);
                break;
        }

        String lang  = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        // The path is the language, fixed segments, then channel and year: lang "en", position 0,
        // year Y gives "en/…/All-Y".
        AnalyticsTracker.trackPageView(getActivity(),lang+"/\u7dda\u4e0a\u5c55\u89bd/\u4e3b\u9801/"+
                channel+"-"+AppConfig.TradeShowState.year );

    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d("Constraints","onTabSelected: "+tab.getPosition());

        // Selecting a tab moves the pager, which calls onPageSelected and records the page view.
        showsViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * The callback must deliver an AdInfo, or the cast fails; the data is kept for later offline
     * rebuilds.
     */
    @Override
    public void onDataLoaded(Object o) { //get data
        bannerData = (AdInfo)o;
        Log.d("getBannerSuccess","object:"+o.getClass().getSimpleName());
        // The show pager is built before the banner, so it appears even when setupBanner returns
        // early for an empty banner list.
        setupPagerAdapter(bannerData);
        setupBanner(bannerData);
    }

    /**
     * Only the back icon registers this listener, so any click here finishes the host activity.
     */
    @Override
    public void onClick(View v) {
        if ( isAdded() ){
            getActivity().finish();
        }
    }

    /** 設定banner **/
    private void setupBanner(AdInfo data){
        // With no banner items the banner is left as it is, since get(0) below needs one.
        if ( data.getContent().getItems().isEmpty() )
            return;
        if ( isAdded() ){

            // Fresh lists on every call, so a reload does not add to the previous banner pages.
            bannerImageUrls = new ArrayList<>();
            bannerLinks = new ArrayList<>();
            List<AdInfo.AdContent.AdItem> bannerList;
            ArrayList<String> adIds = new ArrayList<>();
            bannerList = data.getContent().getItems();
            int maxSize = bannerList.size();
            // Copies id, image and link of each item at the same index, keeping the three lists
            // aligned.
            for (int i=0;i<maxSize;i++) {
                adIds.add(i, bannerList.get(i).getAdId());
                // Images and links are handed to BannerFragment in that order.
                bannerImageUrls.add(i, bannerList.get(i).getAdImage());
                bannerLinks.add(i, bannerList.get(i).getAdLink());
            }

            // copies of the first and last banners wrap around both ends
            final String firstBannerId = bannerList.get(0).getAdId();
            final String lastBannerId = bannerList.get(maxSize-1).getAdId();

            final String firstBannerImageUrl = bannerList.get(0).getAdImage();
            String firstBannerLink = bannerList.get(0).getAdLink();
            final String lastBannerImageUrl = bannerList.get(maxSize-1).getAdImage();
            String lastBannerLink = bannerList.get(maxSize-1).getAdLink();

            // Inserting at index 0 shifts the real items to 1..n: items A, B, C become C, A, B, C,
            // A across all three lists.
            bannerImageUrls.add(0,lastBannerImageUrl);
            bannerLinks.add(0,lastBannerLink);
            adIds.add(0,lastBannerId);
            adIds.add(adIds.size(),firstBannerId);
            bannerImageUrls.add(bannerImageUrls.size(),firstBannerImageUrl);
            bannerLinks.add(bannerLinks.size(),firstBannerLink);

            // With 3 items: pageCount 5, lastPosition 4, secondLastPosition 3; the handler and
            // touch listener depend on these values.
            pageCount = bannerList.size() + 2;
            lastPosition = pageCount - 1;
            secondLastPosition = pageCount - 2;

            // banner
            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getChildFragmentManager());

            // One BannerFragment per padded page, so the adapter holds n+2 pages with the same
            // order as the three lists.
            for (int index = 0; index <bannerImageUrls.size() ; index++) {
                bannerPagerAdapter.addFragment(BannerFragment.newInstance(bannerImageUrls.get(index),bannerLinks.get(index), adIds.get(index), "TradeFairsFragment"));

            }

            bannerViewPager.setAdapter(bannerPagerAdapter);
            // Starts on the first real banner without animation, and the dot row is drawn to
            // match.
            bannerViewPager.setCurrentItem(1, false);
            updateDotIndicator(1);

        }

    }

    /**
     * Called on view creation and from the scroll-state listener whenever a touch has stopped the
     * timer.
     */
    private void startAutoScroll() {

        // Cancels any running timer so only one auto-scroll timer sends ticks at a time.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        autoScrollTimer = new Timer();
        // First tick after 3 s, then every 3 s; each tick runs on the timer thread and posts the
        // current page index to autoScrollHandler.
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoScrollHandler.sendEmptyMessage(bannerViewPager.getCurrentItem());
            }
        }, 3000, 3000);  //廣告停留時間設定

    }

    /**
     * Builds a 20x20-pixel focused dot inside a wrapper with 10-pixel side margins; returns null
     * when the fragment is not attached.
     */
    private View createSelectedDot(){
        if ( isAdded() ){
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            params.setMargins(10, 0, 10, 0);
            linearLayout.setLayoutParams(params);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.auto_banner_dot_focus);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(20, 20);
            imageView.setLayoutParams(params1);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(imageView);
            return linearLayout;
        }
        return null;
    }

    /**
     * Same construction as createSelectedDot but with the normal dot drawable; returns null when
     * detached.
     */
    private View createNormalDot(){
        if ( isAdded() ){
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            params.setMargins(10, 0, 10, 0);
            linearLayout.setLayoutParams(params);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.auto_banner_dot_normal);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(20, 20);
            imageView.setLayoutParams(params1);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(imageView);
            return linearLayout;
        }

        return null;
    }

    /** 輪播跑點 */
    private void updateDotIndicator(int realPosition) {
        if ( isAdded() ){
            bannerDotLayout.removeAllViews();
            // Loops over real pages only: with pageCount 5 it makes dots for pages 1, 2 and 3, and
            // realPosition 2 focuses the middle dot.
            for (int i = 1; i < pageCount - 1; i++) {
                if (realPosition != i) {
                    View toAddView = createNormalDot();
                    if (toAddView.getParent() != null) {
                        ((ViewGroup) toAddView.getParent()).removeView(toAddView);
                    }
                    bannerDotLayout.addView(toAddView);

                } else {
                    View toAddView = createSelectedDot();
                    if (toAddView.getParent() != null) {
                        ((ViewGroup) toAddView.getParent()).removeView(toAddView);
                    }

                    bannerDotLayout.addView(toAddView);
                }
            }
        }
    }

}
