/*
 * Lists the companies the user follows in a RecyclerView, from a list passed as a serializable
 * argument. CompaniesAdapter receives that list together with FollowingActivity's CountListener,
 * which stays null under any other host. A page view is recorded on creation. readArguments and
 * attachHost must run before setupRecycler, because the adapter takes both of their results.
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

/**
 * This class shows the list of followed companies.
 */

public class FollowingCompaniesFragment extends Fragment {

    private List<FavoriteDetailResponse.FollowedCompany> companies;
    private RecyclerView companiesRecyclerView;
    private CountListener followingHost;

    public FollowingCompaniesFragment() {
    }

    public static FollowingCompaniesFragment newInstance(List<FavoriteDetailResponse.FollowedCompany> companies) {
        FollowingCompaniesFragment fragment = new FollowingCompaniesFragment();
        Bundle args = new Bundle();
        // The cast requires the given List implementation to be Serializable, or a
        // ClassCastException is thrown here.
        args.putSerializable("following_companies", (Serializable) companies);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following_companies, container, false);
        readArguments();
        bindViews(view);
        attachHost();
        setupRecycler();

        String langKeyForGA = AppUtils.getPref(getActivity(),
                "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(),
                langKeyForGA + "/My CENS/買家/我追蹤的公司");
        return view;
    }

    private void readArguments() {
        // The list is read back under the same key that newInstance used.
        companies = (List<FavoriteDetailResponse.FollowedCompany>) getArguments().getSerializable("following_companies");
    }

    /**
     * This method gets reference of all views.
     *
     * @param view This argument is of type View.
     */
    private void bindViews(View view) {
        companiesRecyclerView = view.findViewById(R.id.following_companies_detail_recyclerview);
    }

    private void attachHost() {
        // The listener comes only from FollowingActivity; any other host passes null to the
        // adapter.
        if(isAdded() && getActivity() instanceof FollowingActivity) {
            followingHost = ((FollowingActivity)getActivity()).getCountListener();
        }
    }

    /**
     * This sets and initializes the CompaniesAdapter to display Companies data.
     */
    private void setupRecycler() {
        if(isAdded()) {
            companiesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter gets the list as read from the arguments, with no copying or filtering.
            CompaniesAdapter companiesAdapter = new CompaniesAdapter(getContext(), companies, followingHost);
            companiesRecyclerView.setAdapter(companiesAdapter);
        }
    }

}
