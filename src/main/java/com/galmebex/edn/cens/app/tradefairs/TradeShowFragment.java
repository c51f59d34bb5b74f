/*
 * Shows one tab of trade shows as a strip of years and a paged list of shows, loading each page
 * from ExhListRequest as the user scrolls down. loadShows is the single entry point. It shows a
 * no-connection view when offline, and when no banner data was passed in it fetches banners first
 * and resumes through onDataLoaded. Replies arrive in onExhListLoaded, which records the page
 * count and either appends the page or, after a year pick, replaces the list. currentPage,
 * totalPages, pageLoading, reloading and yearPicks carry state between these steps, and the
 * starting year and category are copied into AppConfig.TradeShowState, where the adapter reads the
 * year for its tracking path.
 */
package com.galmebex.edn.cens.app.tradefairs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.BannerLoader;
import com.galmebex.edn.cens.app.api.DataCallback;
import com.galmebex.edn.cens.app.api.ExhListListener;
import com.galmebex.edn.cens.app.api.ExhListRequest;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.TradeShowListResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TradeShowFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, DataCallback, ExhListListener, YearSelectionListener {

    private RecyclerView yearsList;
    private RecyclerView showsList;
    private NestedScrollView scrollView;

    private View scrollBottomLine;
    private View noConnectView;
    private ImageView reloadButton;

    private TradeShowAdapter tradeShowAdapter;

    private ExhListRequest tradeShowLoader;
    private String tradeShowType;
    private String categoryId;
    private String year;


    private AdInfo bannerData;
    private List<AdInfo.AdContent.AdItem> banners = new ArrayList<>();

    /**
     * Pages are numbered from 1, and totalPages stays 0 until the first list reply arrives.
     */
    private final int firstPage = 1;
    private int currentPage = firstPage;
    private int totalPages = 0;

    /**
     * This same list object is handed to TradeShowAdapter, so later pages are added to it in
     * place.
     */
    private List<TradeShowListResponse.TradeShow> allShows = new ArrayList<>();

    private boolean reloading = false;
    // true while a next-page request scrolling started is in flight
    private boolean pageLoading = false;
    // counts year picks; a reply to a request made before the latest pick is dropped
    private int yearPicks = 0;

    /**
     * The arguments go into the fragment's Bundle and are read back by readArguments when the view
     * is created.
     */
    public static TradeShowFragment newInstance(String tradeShowType, String categoryId, AdInfo banners) {
        TradeShowFragment tradeShowFragment = new TradeShowFragment();

        Bundle args = new Bundle();
        args.putString("trade_show_type", tradeShowType);
        args.putString("category_id", categoryId);
        args.putSerializable("banner_data", banners);
        tradeShowFragment.setArguments(args);

        return tradeShowFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View tradeTypeView = inflater.inflate(R.layout.fragment_trade_type, container, false);
        // Order matters: the arguments and views must exist before listeners are set and before
        // loadShows touches the views and the banner data.
        readArguments();
        bindViews(tradeTypeView);
        setListeners();
        setYearToCurrent();
        loadShows(categoryId, year, String.valueOf(currentPage));
        // Set after loadShows, so it holds the current year from setYearToCurrent; a later year
        // pick does not update it here.
        AppConfig.TradeShowState.year = year;
        AppConfig.TradeShowState.categoryId = categoryId;
        return tradeTypeView;
    }

    @SuppressLint("ClickableViewAccessibility")
    void loadShows(String categoryId, String year, String page) {
        // Loading is skipped when isAdded() is false, which also covers late callbacks arriving after
        // the views are gone.
        if (!isAdded()) {
            return;
        }

        // When offline, both lists are hidden and a listener that consumes every touch keeps the
        // scroll view still until a later successful load removes it.
        if (!AppUtils.isNetworkConnected(this.getContext())){
            yearsList.setVisibility(View.GONE);
            showsList.setVisibility(View.GONE);
            noConnectView.setVisibility(View.VISIBLE);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return;
        }

        this.year = year;

        // Without banner data the list request is put off. The banner reply comes back through
        // onDataLoaded, which calls loadShows again.
        if (bannerData == null) {
            BannerLoader tradeShowBannerLoader = new BannerLoader(getContext(), this);
            tradeShowBannerLoader.loadBanner(categoryId, "43", "", true);
            return;
        }

        // Records the year pick count at request time. The wrapper drops the reply if
        // onYearSelected has run since, so a page of an older year cannot land in the new list.
        final int pick = yearPicks;
        tradeShowLoader = new ExhListRequest(this.getContext(), new ExhListListener() {
            @Override
            public void onExhListLoaded(Object dataParsed) {
                if (pick == yearPicks) {
                    TradeShowFragment.this.onExhListLoaded(dataParsed);
                }
            }
        });
        tradeShowLoader.fetchExhList(categoryId, this.year, this.tradeShowType, page, true);

        yearsList.setVisibility(View.VISIBLE);
        showsList.setVisibility(View.VISIBLE);
        noConnectView.setVisibility(View.GONE);

        scrollView.setOnTouchListener(null);

        return;
    }

    private void bindViews(View tradeTypeView) {
        noConnectView = tradeTypeView.findViewById(R.id.trade_fairs_wifi_no_connect_view);
        reloadButton = (ImageView) tradeTypeView.findViewById(R.id.wifi_no_connection_reload);
        yearsList = (RecyclerView)tradeTypeView.findViewById(R.id.trade_fairs_years_recyclerview);
        showsList = (RecyclerView)tradeTypeView.findViewById(R.id.trade_fairs_shows_list);
        scrollView = (NestedScrollView)tradeTypeView.findViewById(R.id.trade_fairs_scroll_view);
        scrollBottomLine = tradeTypeView.findViewById(R.id.trade_fairs_scroll_view_bottom_line);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        reloadButton.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only a downward scroll with no page request pending can start a load.
                if (scrollY > oldScrollY && !pageLoading) {
                    // Fires when the bottom of the viewport passes the bottom-line view, less one
                    // toolbar height.
                    if (scrollY + v.getHeight() > scrollBottomLine.getY() - AppUtils.getToolbarHeight(getContext())) {
                        // The counter advances even past the last page. No request is sent then,
                        // and onYearSelected sets it back to the first page.
                        currentPage ++;
                        if (currentPage > totalPages) {
                            return;
                        }
                        pageLoading = true;
                        loadShows(categoryId, year, String.valueOf(currentPage));
                    }
                }
            }
        });
    }



    private void readArguments() {
        Bundle bundle = this.getArguments();
        // Missing arguments default to type and category "0", and without banner data the banners
        // list stays empty.
        tradeShowType = bundle.getString("trade_show_type", "0");
        categoryId = bundle.getString("category_id", "0");

        bannerData = (AdInfo) bundle.getSerializable("banner_data");
        if (bannerData != null) {
            banners = bannerData.getContent().getItems();
        }
    }

    private void setYearToCurrent() {
        // The default year is the device's current calendar year.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        this.year = String.valueOf(year);
    }

    private void setupYears(List<String> yearList) {

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        yearsList.setLayoutManager(llm);

        // A new year adapter is built each time, given the current year and this fragment as its
        // selection listener.
        final TradeFairsYearAdapter adapter = new TradeFairsYearAdapter(this.getContext(), yearList, year, this);
        yearsList.setAdapter(adapter);
    }

    private void appendShows(List<TradeShowListResponse.TradeShow> showList) {
        if (!isAdded()) {
            return;
        }

        if (banners != null) {
            banners = bannerData.getContent().getItems();
        }

        // The first page creates the adapter over allShows and banners. Later pages add to
        // allShows, which the adapter shares, and only notify it.
        if (tradeShowAdapter == null) {
            allShows.clear();
            allShows.addAll(showList);
            tradeShowAdapter = new TradeShowAdapter(getContext(), allShows, banners);
            showsList.setAdapter(tradeShowAdapter);
            showsList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        } else {
            allShows.addAll(showList);
            banners.toArray();
            tradeShowAdapter.notifyDataSetChanged();
        }
    }

    private void replaceShows(List<TradeShowListResponse.TradeShow> showList) {
        allShows.clear();
        allShows.addAll(showList);
        // Used after a year pick: the list keeps its adapter and is refilled with the new year's
        // first page.
        showsList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int state) {

    }

    @Override
    public void onExhListLoaded(Object dataParsed) {
        TradeShowListResponse category = (TradeShowListResponse) dataParsed;
        // The total page count comes as a numeric string; a non-numeric value
        // throws here.
        this.totalPages = Integer.valueOf(category.getTotalPages());
        // Clearing pageLoading here lets the scroll listener ask for the next page.
        pageLoading = false;
        applyResult(category);
    }

    private void applyResult(TradeShowListResponse category) {
        // onYearSelected sets reloading, which decides whether this reply replaces or extends the
        // list, and it is cleared once used.
        if (reloading) {
            replaceShows(category.getItems());
            yearsList.getAdapter().notifyDataSetChanged();
            reloading = false;
        } else {
            setupYears(category.getTags());
            appendShows(category.getItems());
        }
    }

    @Override
    public void onYearSelected(String year, boolean reloading) {
        this.year = year;
        this.reloading = reloading;

        // A new year always starts from page 1.
        currentPage = firstPage;
        yearPicks++;
        // pageLoading is cleared so that scrolling can page through the new year even if an older
        // page request never reported back.
        pageLoading = false;
        loadShows(categoryId, this.year, String.valueOf(firstPage));
    }

    @Override
    public void onClick(View view) {
        // The reload button retries the page that was current when loading stopped.
        if (view.getId() == R.id.wifi_no_connection_reload) {
            loadShows(categoryId, this.year, String.valueOf(currentPage));
        }
    }

    @Override
    public void onDataLoaded(Object dataParsed) {
        // This is the banner reply from BannerLoader. Once bannerData is set, loadShows goes on to
        // fetch the shows.
        this.bannerData = (AdInfo) dataParsed;
        this.banners = bannerData.getContent().getItems();

        loadShows(categoryId, this.year, String.valueOf(currentPage));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

}
