/*
 * Shows the product tab of a search. It reads the keyword and banners from its arguments, asks
 * ProductSearchLoader for page 1, and takes the replies through onResult or onError as the search
 * callback. The first reply with products builds a SearchResultAdapter over that reply's list, and
 * later pages are appended to the same list before the adapter is told to redraw. Paging uses
 * totalPages from each reply, currentPage, and isLoading, which the scroll listener sets and
 * onResult or onError clear. An OK reply with no products, a WRONG status, or an error on the
 * first page shows the empty view with the keyword.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.ProductSearchCallback;
import com.galmebex.edn.cens.app.api.ProductSearchLoader;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.ProductListResponse;

import java.util.ArrayList;

public class SearchResultProductFragment extends Fragment implements ProductSearchCallback{
    private String keyword = "";
    private ProductListResponse productResponse;
    private ArrayList<ProductListResponse.ProductGroup> products;
    private SearchResultAdapter adapter;
    private ArrayList<AdInfo.AdContent.AdItem> banners;
    private final String searchType = "prd";

    /**
     * Set from each OK reply, and stays 0 until the first reply arrives.
     */
    private int totalPages = 0;
    private int currentPage = 1;
    /**
     * True from the moment the scroll listener asks for another page until a reply or error
     * arrives, so the end of the list triggers only one request at a time.
     */
    private boolean isLoading = false;

    private TextView nullDescription;
    private View nullView;
    private RecyclerView recyclerView;

    public SearchResultProductFragment() {
        // Required empty public constructor
    }

    /**
     * Keyword and banners go into the arguments bundle, so they survive re-creation of the
     * fragment by the framework and are read back in readArguments.
     */
    public static SearchResultProductFragment newInstance(String search_text,  ArrayList<AdInfo.AdContent.AdItem> bannerList) {
        SearchResultProductFragment fragment = new SearchResultProductFragment();
        Bundle args = new Bundle();
        args.putString("search_keyword", search_text);
        args.putSerializable("banner_list",bannerList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_product_list, container, false);
        readArguments();
        bindViews(view);

        // Only page 1 is requested here; later pages are requested by the scroll listener added in
        // showResults. A new view starts the list again from the first page.
        adapter = null;
        currentPage = 1;
        isLoading = false;
        loadPage(currentPage);

        String sourceType = AppUtils.getPref(getContext(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getContext(), sourceType+"/搜尋/搜尋結果/產品");
        return view;
    }

    private void readArguments() {
        keyword = getArguments().getString("search_keyword");
        banners = (ArrayList<AdInfo.AdContent.AdItem>) getArguments().getSerializable("banner_list");
    }

    private void bindViews(View view){
        nullDescription = (TextView) view.findViewById(R.id.search_result_null_description);
        nullView = view.findViewById(R.id.search_result_products_search_null_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.search_result_products_recyclerview);
    }

    private void loadPage(int page) {
        // No request is made when the fragment is not attached, since getContext can return null
        // then.
        if (isAdded()) {
            ProductSearchLoader loader = new ProductSearchLoader(getContext(), this);
            loader.searchProducts(keyword, searchType, String.valueOf(page), true);
        }
    }

    private void showResults() {
        if (isAdded()) {
            if (adapter == null) { // 新搜尋結果
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // The adapter receives this same list object, so the addAll on later pages grows
                // the adapter's data directly.
                products = productResponse.getPages();
                adapter = new SearchResultAdapter(getContext(), products, banners, keyword);
                recyclerView.setAdapter(adapter);
            } else { // Scroll to load more
                products.addAll(productResponse.getPages());
                adapter.notifyDataSetChanged();
            }

            // Each call adds one more listener, and all of them share the fragment's isLoading and
            // currentPage. The first listener to pass the check sets isLoading, and the others
            // skip that scroll.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) { // scroll down
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                        if (!isLoading) {
                            // The check passes when the last row is on screen. Example: first
                            // visible 6 plus 5 visible gives 11 >= 11 rows. currentPage is raised
                            // even past totalPages. In that case no request is sent and isLoading
                            // stays true, so no further page is tried.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                isLoading = true;
                                currentPage += 1;
                                if (currentPage <= totalPages) {
                                    loadPage(currentPage);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResult(Object object) {
        productResponse = (ProductListResponse) object;
        if (productResponse.getStatus().equals("OK")) {
            isLoading = false;
            // Integer.valueOf throws NumberFormatException if the total-pages string is not a
            // number.
            totalPages = Integer.valueOf(productResponse.getTotalPages());
            // A reply with no products shows the empty view even when earlier pages are already on
            // screen.
            if (productResponse.getPages().size() > 0) {
                showResults();
                showResultList();
            } else {
                // null状態
                showEmptyState();
            }
        } else if (productResponse.getStatus().equals("WRONG")) {
            // 异常
            showEmptyState();
        }
    }

    @Override
    public void onError(String message) {
        if (isLoading) { // a later page failed; keep shown results and allow retry on scroll
            isLoading = false;
            // Undoing the page increment makes the next scroll to the end ask for the same page
            // again.
            currentPage -= 1;
        } else {
            showEmptyState();
        }
    }

    /**
     * The list and empty views are switched in every case. The message, made by filling the
     * keyword into oops_search_null, is set only while the fragment is attached.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        nullView.setVisibility(View.VISIBLE);
        if (isAdded()) {
            nullDescription.setText(String.format(getContext().getString(R.string.oops_search_null), keyword));
        }
    }

    private void showResultList() {
        recyclerView.setVisibility(View.VISIBLE);
        nullView.setVisibility(View.GONE);
    }

}
