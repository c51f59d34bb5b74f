/*
 * Shows the news tab of a search. It reads the keyword and banner ads from its arguments, asks
 * SearchNewsApi for page 1 of the "news" category and receives each page through
 * onSearchNewsResult. A successful non-empty page either creates the NewsResultAdapter over that
 * page's list or appends to the same list and notifies the adapter; an empty page or a WRONG
 * status shows the empty view. Further pages are requested from a scroll listener. The page,
 * loading and totalPages fields decide when the next request goes out.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.SearchNewsApi;
import com.galmebex.edn.cens.app.api.SearchNewsCallback;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.NewsListResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsResultFragment extends android.support.v4.app.Fragment implements
        SearchNewsCallback {

    private TextView emptyText;
    private RecyclerView recyclerView;
    private View emptyView;
    private String keyword;
    /**
     * Category sent with every search request.
     */
    private final String category = "news";
    /**
     * Page to request; the scroll listener increments it before asking, so the second request is
     * for page 2.
     */
    private int page = 1;
    /**
     * Taken from the latest OK response; while it is 0, the check page <= totalPages stops any
     * scroll-triggered request.
     */
    private int totalPages = 0;
    /**
     * Set when the list end is reached and cleared only by an OK response, so one page request is
     * pending at a time. After the last page it stays set, and later scrolls request nothing.
     */
    private boolean loading = false;
    private NewsResultAdapter adapter;
    /**
     * Backing list of the adapter: the first page's list object itself, with later pages appended
     * into it.
     */
    private List<NewsListResponse.NewsItem> newsList;
    private NewsListResponse searchResponse;
    private List<AdInfo.AdContent.AdItem> bannerList;

    public NewsResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment NewsResultFragment.
     */
    public static NewsResultFragment newInstance(String keyword,
												 List<AdInfo.AdContent.AdItem> bannerList) {
        // The banner list is stored as Serializable, so the list passed in must implement it;
        // readArguments reads it back as an ArrayList.
        NewsResultFragment fragment = new NewsResultFragment();

        Bundle bundle = new Bundle();
        bundle.putString("search_keyword", keyword);
        bundle.putSerializable("banner_list", (Serializable) bannerList);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_cens_news,
                container, false);

        // Arguments are read first because the search request below sends the keyword.
        readArguments();

		bindViews(view);

		// A new view starts the list again from the first page.
		adapter = null;
		page = 1;
		loadNewsPage(page);

		String langValue = AppUtils.getPref(getContext(), "lang_in_app",
				AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

		// One page view is logged each time the view is created.
		AnalyticsTracker.trackPageView(getContext(), langValue
				+ "/搜尋/搜尋結果/產業新聞");

        return view;
    }

    private void bindViews(View view) {
        emptyText = (TextView) view
				.findViewById(R.id.search_result_null_description);
        emptyView = view.findViewById(R.id.search_result_news_search_null_view);
        recyclerView = (RecyclerView) view
				.findViewById(R.id.search_result_news_recyclerview);
    }

    private void readArguments() {
        keyword = getArguments().getString("search_keyword");
        // The cast expects an ArrayList; any other runtime list type fails with
        // ClassCastException.
        bannerList = (ArrayList<AdInfo.AdContent.AdItem>) getArguments().getSerializable("banner_list");
    }

    private void loadNewsPage(int requestPage) {
        // Skips the request when the fragment isn't attached, since the API is built with
        // getContext.
        if (isAdded()) {
            // The result comes back through onSearchNewsResult on this fragment.
            new SearchNewsApi(getContext(),
                    this).searchNews(keyword, category,
                    String.valueOf(requestPage), true);
		}
	}

    private void setupList() {
        if (isAdded()) {
			// On the first result this installs the layout manager and the adapter. Later results
			// are appended to the shared list, and all rows are refreshed, which also recomputes
			// banner slots.
			if (adapter == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                newsList = searchResponse.getNewsList();
                adapter = new NewsResultAdapter(getContext(), newsList,
                        bannerList, keyword);
                recyclerView.setAdapter(adapter);
            } else {
                // Appending works only because newsList is the same object the adapter holds.
                newsList.addAll(searchResponse.getNewsList());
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

					// Only downward scrolls can trigger paging.
					if (dy > 0) {
                        int visibleItemCount = recyclerView.getLayoutManager()
								.getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager()
								.getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerView
                                .getLayoutManager()).findFirstVisibleItemPosition();

                        // True when the last row is on screen. With 10 rows, first visible
                        // position 6 and 4 attached children, 6 + 4 >= 10. The counts include
                        // banner rows.
                        if (!loading
								&& (visibleItemCount + pastVisibleItems >= totalItemCount)) {
							loading = true;
                            // The counter advances even when no request follows. With totalPages
                            // 3, reaching the end after page 3 moves page to 4, sends nothing and
                            // leaves loading set, which ends paging.
                            page++;

                            if (page <= totalPages) {
                                loadNewsPage(page);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSearchNewsResult(Object resultInfo) {
        // Cast without a check, so the callback must deliver a NewsListResponse.
        searchResponse = (NewsListResponse) resultInfo;

		// A status other than OK or WRONG leaves the screen as it is.
		if (searchResponse.getStatus().equals("OK")) {
			loading = false;
			// Integer.valueOf throws NumberFormatException if the total isn't a number.
			totalPages = Integer.valueOf(searchResponse.getTotalPages());
			// 若有產業新聞 show list, 無 show empty view
			if (searchResponse.getNewsList().size() > 0) {
				setupList();
				showList();
			} else {
				// Also reached by an empty OK page at any page number, which hides a list already
				// shown.
				showEmptyState();
			}
		} else if (searchResponse.getStatus().equals("WRONG")) {
			showEmptyState();
		}
	}

	private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // 更新關鍵字
        if (isAdded()) {
            // Guarded because the string resource needs a Context; the keyword is formatted into
            // it.
            emptyText.setText(String.format(getContext()
                    .getString(R.string.oops_search_null), keyword));
        }
    }

    private void showList() {
        // Called after setupList so the list replaces the empty view.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }
}
