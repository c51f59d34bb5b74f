/*
 * Shows the user's followed products. newInstance puts the product list in the argument bundle.
 * onCreateView reads the list back, finds the RecyclerView, takes the count listener from the
 * hosting FollowingActivity and builds a ProductsAdapter from them. It then logs a page view whose
 * path starts with the in-app language. The order of the calls matters: setupRecycler reads the
 * list, the view and the listener that the earlier calls set.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.FavoriteDetailResponse;

import java.io.Serializable;
import java.util.List;

public class FollowingProductsFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<FavoriteDetailResponse.FollowedProduct> products;
    private CountListener listener;

    public static FollowingProductsFragment newInstance(List<FavoriteDetailResponse.FollowedProduct> products) {
        FollowingProductsFragment fragment = new FollowingProductsFragment();
        Bundle args = new Bundle();
        // The product list must be Serializable, such as an ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable("following_products", (Serializable) products);
        fragment.setArguments(args);
        return fragment;
    }

    public FollowingProductsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following_products, container, false);
        loadArguments();
        bindViews(view);
        loadListener();
        setupRecycler();
        // GA
        String adpx = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(), adpx + "/My CENS/買家/我追蹤的產品");

        return view;
    }

    private void loadArguments() {
        // This is an unchecked cast of what newInstance stored. getArguments() is null for a
        // fragment built without newInstance.
        products = (List<FavoriteDetailResponse.FollowedProduct>) getArguments().getSerializable("following_products");
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.following_products_detail_recyclerview);
    }

    private void loadListener() {
        if (isAdded()) {
            // If the host is not a FollowingActivity, the listener stays null and the adapter does
            // not report count changes.
            if (getActivity() instanceof FollowingActivity) {
                listener = ((FollowingActivity) getActivity()).getCountListener();
            }
        }
    }

    private void setupRecycler() {
        // This runs without checking whether the fragment is attached. It builds the adapter from
        // the argument list and a listener that may be null.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ProductsAdapter adapter = new ProductsAdapter(getContext(), products, listener);
        recyclerView.setAdapter(adapter);
    }
}
