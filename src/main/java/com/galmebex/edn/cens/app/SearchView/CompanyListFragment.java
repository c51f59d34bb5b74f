/*
 * Shows supplier search results for a keyword page by page, with banners from the arguments mixed
 * in by CompanyListAdapter. onCreateView resets the adapter and requests page 1.
 * SupplierSearchLoader answers through onResult, which stores totalPages and either builds the
 * adapter on the first page's list or appends the new companies to that same list. A scroll
 * listener asks for the next page once the last row shows, and the loading flag blocks more
 * requests until an OK response clears it. An empty result or a "WRONG" status shows a message
 * naming the keyword.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.SupplierSearchCallback;
import com.galmebex.edn.cens.app.api.SupplierSearchLoader;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.CompanyListResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompanyListFragment extends Fragment implements SupplierSearchCallback {

    private List<CompanyListResponse.CompanyItem> companies;

    private CompanyListAdapter adapter;

    private String keyword;

    private RecyclerView recyclerView;

    private View nullView;

    private TextView nullDescription;

    private final String searchType = "sup";

    /**
     * currentPage counts from 1; totalPages comes from each OK response, and loading stays true
     * from a scroll-triggered request until the next OK response.
     */
    private int currentPage = 1;
    private int totalPages = 0;
    private boolean loading = false;

    /**
     * Latest response, stored by onResult and read by showResults.
     */
    private CompanyListResponse response;

    private List<AdInfo.AdContent.AdItem> banners;


    public CompanyListFragment() {
        // Required empty public constructor
    }

    /**
     * banners must be a Serializable list, and loadArguments casts it back to ArrayList, so an
     * ArrayList is expected. The fragment must be created here, because loadArguments reads these
     * arguments without a null check.
     */
    public static CompanyListFragment newInstance(String keyword, List<AdInfo.AdContent.AdItem> banners) {

        CompanyListFragment fragment = new CompanyListFragment();
        Bundle args = new Bundle();
        args.putString("search_keyword",keyword);
        args.putSerializable("banner_list",(Serializable)banners);
        fragment.setArguments(args);
        return fragment;

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_result_company_list, container, false);

        loadArguments();

        bindViews(view);

        // A new view starts the list again from the first page.
        adapter = null;
        currentPage = 1;
        loadPage(currentPage);

        String lang = AppUtils.getPref(getContext(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getContext(),  lang + "/搜尋/搜尋結果/公司");

        return view;

    }


    private void loadArguments(){

        keyword = getArguments().getString("search_keyword");
        // keyword must not be null here, as Log.d throws on a null message.
        Log.d("SearchResultCompanyList",keyword);
        banners = (ArrayList<AdInfo.AdContent.AdItem>)getArguments().getSerializable("banner_list");
    }

    private void bindViews(View view){

        nullDescription = (TextView)view.findViewById(R.id.search_result_null_description);
        nullView = view.findViewById(R.id.search_result_companies_search_null_view);
        recyclerView = (RecyclerView)view.findViewById(R.id.search_result_companies_recyclerview);
    }


    private void loadPage(int currentPage){

        // Skipped when the fragment is not attached, since getContext would then return null; the
        // page number is sent as a string.
        if(isAdded()) {

            new SupplierSearchLoader(getContext(), this).searchSuppliers(keyword, searchType, String.valueOf(currentPage), true);

        }

    }

    /***********************************************************************************/
    // 展示結果RecyclerView
    /***********************************************************************************/

    private void showResults(){


        if(isAdded()) {

            // The first page's list becomes the adapter's own list; later pages are appended to
            // it, and the adapter sees them because it holds the same reference.
            if(adapter == null){

                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                companies = response.getCompanies();
                adapter = new CompanyListAdapter(getContext(), companies, banners, keyword);
                recyclerView.setAdapter(adapter);

            }else{

                companies.addAll(response.getCompanies());
                adapter.notifyDataSetChanged();

            }


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls count. With 10 rows (banners included), the first
                    // visible at 6 and 4 visible, 6 + 4 >= 10, so the next page is requested.
                    if (dy > 0) {
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                        if (!loading) {
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                                // Set before the page check, so once the last page has loaded,
                                // loading stays true and no further requests are made.
                                loading = true;

                                currentPage++;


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



   /***********************************************************************************/
   // 抓取搜尋結果
   /***********************************************************************************/

    @Override
    public void onResult(Object object) {

        response = (CompanyListResponse) object;

        if (response.getStatus().equals("OK")) {

            loading = false;

            // totalPages must be a decimal string, or Integer.valueOf throws
            // NumberFormatException.
            totalPages = Integer.valueOf(response.getTotalPages());


            // An OK response with no companies shows the empty view, whichever page it answers.
            if (response.getCompanies().size() > 0) {

                showResults();
                showList();

            } else {

                /***********************************************************************************/
                // 顯示搜尋結果為空
                /***********************************************************************************/
                showEmpty();
            }

        } else if (response.getStatus().equals("WRONG")) {

            // Any status other than "OK" and "WRONG" leaves the screen and the loading flag as
            // they were.
            showEmpty();

        }

    }

    private void showEmpty() {

        // The visibility changes come first; only the text needs the context, so only it is
        // guarded by isAdded.
        recyclerView.setVisibility(View.GONE);
        nullView.setVisibility(View.VISIBLE);

        if(isAdded()) {
            // The oops_search_null string is formatted with the keyword as its argument.
            nullDescription.setText(String.format(getContext().getString(R.string.oops_search_null), keyword));
        }
    }


    private void showList() {

        recyclerView.setVisibility(View.VISIBLE);
        nullView.setVisibility(View.GONE);

    }
}
