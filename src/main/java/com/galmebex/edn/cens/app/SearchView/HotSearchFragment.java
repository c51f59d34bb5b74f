/*
 * Fragment that fetches popular keywords when its view is created and shows them in a vertical
 * list. PopularRequest reports back through onPopularLoaded. On an "OK" status it takes the
 * keyword listener from the hosting SearchActivity and builds a HotKeywordAdapter; any other
 * status leaves the list empty.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.PopularCallback;
import com.galmebex.edn.cens.app.api.PopularRequest;
import com.galmebex.edn.cens.app.model.PopularData;

import java.util.List;

public class HotSearchFragment extends Fragment
        implements PopularCallback {

    private RecyclerView recyclerView;

    private OnHotKeywordSelectedListener listener;

    /**
     * The arguments Bundle is empty; nothing is passed in.
     */
    public static HotSearchFragment newInstance() {

        HotSearchFragment fragment = new HotSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hot_search, container, false);

        bindViews(view);

        loadKeywords();

        return view;
    }

    private void bindViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.search_hot_search_recyclerview);
    }

    private void loadKeywords() {

        // Skips the request when the fragment is not attached, since getContext would give null
        // then.
        if (isAdded()) {

            PopularRequest request = new PopularRequest(getContext(), this);

            request.fetchPopular(true);
        }
    }

    @Override
    public void onPopularLoaded(Object object) {

        PopularData response = (PopularData) object;
        if (response.getStatus().equals("OK")) {

            // The listener is fetched only when data arrives. It stays null when the host is not a
            // SearchActivity, and row taps then do nothing.
            if (isAdded() && getActivity() instanceof SearchActivity) {

                listener = ((SearchActivity) getActivity()).getKeywordListener();
            }

            showKeywords(response.getCensadwords());
        }
    }

    private void showKeywords(List<PopularData.PopularItem> keywords) {

        // The reply can arrive after the fragment is detached; the list is not touched then.
        if (isAdded()) {

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new HotKeywordAdapter(getContext(), keywords, listener));
        }
    }
}
