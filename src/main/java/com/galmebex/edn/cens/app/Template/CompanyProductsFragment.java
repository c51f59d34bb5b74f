/*
 * Shows one company's product list. A static factory packs the company name, logo URL, category
 * count and products into the fragment's arguments, and onCreateView reads them back, binds the
 * header views, fills them and attaches a list adapter. The steps in onCreateView must run in that
 * order, because loadContent and setupRecyclerView use the fields that readArguments and bindViews
 * set. The activity title is set only when the host is a WebViewActivity.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.Homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司產品列表(單) - Fragment
 */

public class CompanyProductsFragment extends Fragment {
    private String companyName;
    private String logoUrl;
    private String categoryCount;
    private List<Homepage.HomeEvent> products;
    private RecyclerView productsRecyclerView;
    private ImageView backgroundImage;
    private ImageView logoImage;
    private TextView nameText;

    /**
     * The four keys written here must match the ones readArguments reads; products is taken as an
     * ArrayList so the Bundle can hold it as a Serializable.
     */
    public static CompanyProductsFragment newInstance(String company_name,String logo_url,String category_count,ArrayList<Homepage.HomeEvent> products) {
        CompanyProductsFragment fragment = new CompanyProductsFragment();
        Bundle args = new Bundle();
        args.putString("company_name", company_name);
        args.putString("company_logo_url", logo_url);
        args.putString("category_count", category_count);
        args.putSerializable("company_products_list", products);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_comp_prds_list, container, false);

        readArguments();
        bindViews(rootView);
        loadContent();
        setupRecyclerView();

        return rootView;
    }

    private void readArguments() {
        companyName = getArguments().getString("company_name");
        logoUrl=getArguments().getString("company_logo_url");
        categoryCount=getArguments().getString("category_count");
        // Restores the list stored by newInstance under the same key through a raw List cast.
        products = (List)getArguments().getSerializable("company_products_list");
    }

    private void bindViews(View rootView) {
        backgroundImage = (ImageView) rootView.findViewById(R.id.company_products_list_bg);
        logoImage=(ImageView) rootView.findViewById(R.id.company_products_list_logo);
        nameText=(TextView) rootView.findViewById(R.id.company_products_list_name);
        productsRecyclerView = (RecyclerView) rootView.findViewById(R.id.company_products_list_recyclerview);
    }

    private void loadContent() {
        // This early return skips the whole header, not just the title, so the logo, name and
        // background stay as laid out when the host is another activity.
        if (!isAdded() || !(getActivity() instanceof WebViewActivity)) {
            return;
        }
        ((WebViewActivity)getActivity()).setTitleText(String.format(getString(R.string.pushiler),categoryCount));
        Glide.with(getContext())
                .load(logoUrl)
                .into(logoImage);
        nameText.setText(companyName);
        // The header background is the first product's photo, blurred with a value of 88; with an
        // empty list the background keeps its layout default.
        if(products.size()!=0){
            // blurred first product image as the header background
            Glide.with(getContext())
                    .load(products.get(0).getPhoto())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 88)})
                    .into(backgroundImage);
        }
    }

    private void setupRecyclerView() {
        // Unlike loadContent, this only needs the fragment attached, so the list is still filled
        // under any host activity.
        if (!isAdded()) {
            return;
        }

        // A default LinearLayoutManager stacks the product rows vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        productsRecyclerView.setLayoutManager(layoutManager);

        CompanyProductsListAdapter adapter = new CompanyProductsListAdapter(getContext(), products);
        productsRecyclerView.setAdapter(adapter);
    }
}
