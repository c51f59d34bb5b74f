/*
 * Shows the user's followed keywords. newInstance puts the keyword list in the argument bundle.
 * onCreateView reads the list back, finds the RecyclerView, takes the count listener from the
 * hosting FollowingActivity and gives all three to a KeywordsAdapter. It then logs a page view
 * whose path starts with the in-app language. The steps run in this order because setupRecycler
 * needs the list, the view and the listener to be set already.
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

import java.io.Serializable;
import java.util.List;

public class FollowingKeywordsFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<String> keywords;
    private CountListener listener;

    public static FollowingKeywordsFragment newInstance(List<String> keywords) {
        FollowingKeywordsFragment fragment = new FollowingKeywordsFragment();
        Bundle args = new Bundle();
        // The list passed in must be Serializable, such as an ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable("following_keywords", (Serializable) keywords);
        fragment.setArguments(args);
        return fragment;
    }

    public FollowingKeywordsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following_keywords, container, false);
        loadArguments();
        bindViews(view);
        loadListener();
        setupRecycler();
        // GA
        String adpx = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(), adpx + "/My CENS/買家/我追蹤的關鍵字");

        return view;
    }

    private void loadArguments() {
        // This is an unchecked cast of the list that newInstance stored. getArguments() returns
        // null if the fragment was created without newInstance.
        keywords = (List<String>) getArguments().getSerializable("following_keywords");
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.following_keywords_detail_recyclerview);
    }

    private void loadListener() {
        // If the host is not a FollowingActivity, the listener stays null and the adapter skips
        // count updates.
        if (isAdded()) {
            if (getActivity() instanceof FollowingActivity) {
                listener = ((FollowingActivity) getActivity()).getCountListener();
            }
        }
    }

    private void setupRecycler() {
        // When the fragment is not attached, no layout manager or adapter is set and the list
        // stays empty.
        if (isAdded()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            KeywordsAdapter adapter = new KeywordsAdapter(getContext(), keywords, listener);
            recyclerView.setAdapter(adapter);
        }
    }
}
