/*
 * Shows a paged product list for one category, picked by a label in the arguments as new, hot or
 * recommended products. Loading is a chain of callbacks: onCreateView asks BannerLoader for ad
 * info, onDataLoaded stores it and requests page one from the loader that matches the label, and
 * that loader's listener method appends the items to the shared list and renders them. The first
 * render builds the adapter from both the items and the ad info, so the ad info must arrive before
 * any page. Later pages are requested from a scroll listener and only refresh the existing
 * adapter.
 */
package com.galmebex.edn.cens.app.Template;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.BannerLoader;
import com.galmebex.edn.cens.app.api.DataCallback;
import com.galmebex.edn.cens.app.api.HotProductListener;
import com.galmebex.edn.cens.app.api.HotProductLoader;
import com.galmebex.edn.cens.app.api.ProductListListener;
import com.galmebex.edn.cens.app.api.ProductListLoader;
import com.galmebex.edn.cens.app.api.RecommendedProductFetcher;
import com.galmebex.edn.cens.app.api.RecommendedProductListener;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.HotProductData;
import com.galmebex.edn.cens.app.model.HotProductResponse;
import com.galmebex.edn.cens.app.model.ProductListData;
import com.galmebex.edn.cens.app.model.RecomPrdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every loader's listener interface so each loader calls back into this one instance,
 * which holds the paging state they all share.
 */
public class ProductsListFragment extends Fragment implements HotProductListener, ProductListListener, DataCallback, RecommendedProductListener {
    private BannerLoader productListPresenter;
    private HotProductLoader hotProductsPresenter;
    private ProductListLoader newProductsPresenter;
    private RecommendedProductFetcher recommendPresenter;

    private ProductsListAdapter productsAdapter;

    private ProductListData firstPageResponse;
    private HotProductResponse secondPageResponse;
    private RecomPrdData thirdPageResponse;
    /**
     * Set in onDataLoaded; renderProducts reads its items on page one, so it must be non-null
     * before the first page renders.
     */
    private AdInfo userInfo;

    private ImageView backgroundImageView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private String productsTypeCode;
    private String listType;
    private String categoryId;
    private final String newProductsLabel = "New Products";
    private final String hotProductsLabel = "Hot Products";
    private final String recommendLabel = "You may like...";

    /**
     * Index of the last visible row, updated on every scroll and compared with the item count to
     * detect the end of the list.
     */
    private int lastVisiblePosition;
    /**
     * Each response overwrites totalPages, so the count from the latest page decides whether
     * scrolling asks for more.
     */
    private int pageIndex = 1;
    private int totalPages = 1;
    /**
     * True while a scroll-triggered request is pending, which stops the listener from asking
     * twice; renderProducts clears it.
     */
    private boolean isLoadingPage;
    /**
     * Holds the items of all loaded pages in order; each callback appends to it rather than
     * replacing it.
     */
    private List<HotProductData.ProductItem> products = new ArrayList<>();

    /**
     * The label must equal one of the three label constants, or readListType and requestNextPage
     * match no case and nothing loads.
     */
    public static ProductsListFragment newInstance(String type, String id) {
        ProductsListFragment fragment = new ProductsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("products_list_type", type);
        bundle.putString("category_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products_list, container, false);
        // Resets paging state because the view can be recreated on the same instance, and stale
        // items or page numbers would otherwise carry over.
        pageIndex = 1;
        products.clear();
        isLoadingPage = false;
        // Must run before loadProducts, because the banner request sends productsTypeCode.
        readListType();
        loadProducts();
        bindViews(view);
        return view;
    }

    private void readListType() {
        listType = getArguments().getString("products_list_type");
        switch (listType) {
            case newProductsLabel:
                productsTypeCode = "39";
                break;

            case hotProductsLabel:
                productsTypeCode = "41";
                break;

            case recommendLabel:
                productsTypeCode = "40";
                break;

            // Any other label leaves productsTypeCode unchanged, which is null on a fresh
            // instance.
            default:
        }
        categoryId = getArguments().getString("category_id");
    }

    private void loadProducts() {
        // Every load and render checks isAdded() first, so callbacks that arrive after the fragment is
        // detached do nothing.
        if (isAdded()) {
            productListPresenter = new BannerLoader(getContext(), this);
            // The fragment is passed in as the callback, and onDataLoaded is the method that takes
            // an AdInfo and starts the first page request.
            productListPresenter.loadBanner(categoryId, productsTypeCode, "", true);
        }
    }

    private void bindViews(View view) {
        backgroundImageView = (ImageView) view.findViewById(R.id.products_list_bg);
        recyclerView = (RecyclerView) view.findViewById(R.id.products_list_recyclerview);
    }

    @Override
    public void onProductListLoaded(Object productListData) {
        firstPageResponse = (ProductListData) productListData;
        totalPages = Integer.valueOf(firstPageResponse.getTotalPages());
        products.addAll(firstPageResponse.getProducts());

        // Only the new-products list sets a background, the blurred image of the first product;
        // the empty check keeps get(0) from failing on an empty page.
        if (isAdded() && !products.isEmpty())
            Glide.with(getContext()).load(products.get(0).getImageUrl()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 88)}).into(backgroundImageView);
        renderProducts(products);
    }

    @Override
    public void onLoaded(Object productListData) {
        secondPageResponse = (HotProductResponse) productListData;
        totalPages = Integer.valueOf(secondPageResponse.getTotalPages());
        products.addAll(secondPageResponse.getListData());
        renderProducts(products);
    }

    @Override
    public void onRecommendedProductsLoaded(Object productListData) {
        thirdPageResponse = (RecomPrdData) productListData;
        totalPages = Integer.valueOf(thirdPageResponse.getTotalPages());
        products.addAll(thirdPageResponse.getListData());
        renderProducts(products);
    }

    /**
     * The loading flag is cleared first, so a later scroll can request again even when the
     * fragment is detached and nothing is drawn.
     */
    private void renderProducts(List<HotProductData.ProductItem> products) {
        isLoadingPage = false;
        if (isAdded()) {
            // Page one creates the layout manager, adapter and scroll listener once; later pages
            // only notify that adapter, since a listener added per page would send duplicate
            // requests.
            if (pageIndex == 1) {
                layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                productsAdapter = new ProductsListAdapter(
                        getContext(),
                        products,
                        userInfo.getContent().getItems(),
                        getArguments().getString("products_list_type")
                );
                recyclerView.setAdapter(productsAdapter);

                // Load the next page once the list is scrolled to its last item
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Fires only when scrolling stops with the last item visible and no
                        // request pending; with 20 items, the last visible index must be 19.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingPage && (lastVisiblePosition+1)==productsAdapter.getItemCount()) {
                            // With totalPages 3 and page 2 shown, this moves to 3 and requests it;
                            // one more scroll to the end moves to 4 and sends nothing.
                            pageIndex++;
                            if (pageIndex <= totalPages) {
                                isLoadingPage = true;
                                requestNextPage();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    }
                });
            } else if (pageIndex > 1)
                recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDataLoaded(Object adInfo) {
        userInfo = (AdInfo) adInfo;
        // The ad info is stored before the request because renderProducts reads it when page one
        // arrives.
        requestNextPage();
    }

    /**
     * Builds a fresh loader on each call and asks it for the current pageIndex; the reply returns
     * through the listener method that matches the label.
     */
    private void requestNextPage() {
        if (isAdded()) {
            switch (listType) {
                case newProductsLabel:
                    newProductsPresenter = new ProductListLoader(getContext(), this);
                    newProductsPresenter.loadProducts(categoryId, pageIndex, true);
                    break;

                case hotProductsLabel:
                    hotProductsPresenter = new HotProductLoader(getContext(), this);
                    hotProductsPresenter.loadHotProducts(categoryId, pageIndex, true);
                    break;

                case recommendLabel:
                    recommendPresenter = new RecommendedProductFetcher(getContext(), this);
                    recommendPresenter.loadRecommendedProducts(categoryId, pageIndex, true);
                    break;

                default:
            }
        }
    }

}
