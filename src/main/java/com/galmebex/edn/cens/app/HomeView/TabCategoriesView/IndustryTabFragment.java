/*
 * Shows one category tab of the home screen. The fragment gets a category ID and code as arguments
 * and reads them back when its view is created. It then sets up a vertical list backed by
 * HomeSectionAdapter and starts a HomeInfoFetcher request for that ID. The fetcher gets the
 * fragment itself as its callback, so results come back through onLoaded, which hands the returned
 * group to the adapter. The arguments must be read before the list is set up, because the adapter
 * is built with the ID and the code.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.HomeInfoFetcher;
import com.galmebex.edn.cens.app.api.PayloadCallback;
import com.galmebex.edn.cens.app.model.BannerResponse;

public class IndustryTabFragment extends BaseFragment implements PayloadCallback {

    private RecyclerView recyclerView;

    //首頁-分類產品的CAT_ID
    private String cateId;

    //首頁-分類產品的CAT_CODE
    private String catCode;

    private HomeInfoFetcher categoryLoader;

    private BannerResponse categoryResponse;

    private HomeSectionAdapter adapter;

    //業界分類
    private BannerResponse.BannerGroup categoryData;

    /**
     * The keys "cateId" and "cat_code" must match the ones readArguments uses. If a key differs,
     * the matching field is left null.
     */
    public static IndustryTabFragment newInstance(String cateId, String catCode) {
        IndustryTabFragment fragment = new IndustryTabFragment();
        Bundle args = new Bundle();
        args.putString("cateId", cateId);
        args.putString("cat_code", catCode);
        // setArguments stores the args bundle on the fragment, and readArguments reads it back via getArguments().
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        // The order matters: loadCategory runs last, so the adapter already exists if results
        // arrive.
        readArguments();
        setupRecyclerView(view);
        loadCategory(cateId);
        return view;
    }

    /**
     * getArguments is used without a null check, so the fragment must be created through
     * newInstance.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        cateId = bundle.getString("cateId");
        catCode = bundle.getString("cat_code");
    }

    @Override
    public void onLoaded(Object payload) {

        // The payload is cast to BannerResponse without a check. If the adapter has not been
        // created yet, the group is only kept in categoryData and is not shown.
        categoryResponse = (BannerResponse) payload;

        categoryData = categoryResponse.getData();
        if (adapter != null) {
            adapter.setData(categoryData);
        }
    }

    private void setupRecyclerView(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_industrial_category_recyclerview);

        //set LinearLayoutManager to LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomeSectionAdapter(getContext(), cateId, catCode);
        recyclerView.setAdapter(adapter);
    }

    //獲取分類產品取資料
    public void loadCategory(String cat_id) {
        // The fetch runs only when isAdded() holds; otherwise nothing is loaded and the list stays
        // empty.
        if (isAdded()) {
            categoryLoader = new HomeInfoFetcher(getContext(), this);
            categoryLoader.fetch(cat_id, false);
        }
    }

}
