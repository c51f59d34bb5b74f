/*
 * Binds a list of Homepage.HomeEvent products to RecyclerView rows, each showing a photo or a
 * placeholder, the name, the model and a follow icon chosen from getIsFollow. Tapping a row opens
 * a ProductDetailFragment, but only when the context is a WebViewActivity. The inquiry and follow
 * buttons both check the stored "identity" and "registration_status" preferences before calling
 * openInquiry or toggleFollow. toggleFollow sends an insert or delete favorite request, and on an
 * "OK" status setFollow rewrites the flag on the matching items and redraws the list. The list
 * passed to the constructor is kept by reference and changed in place.
 */
package com.galmebex.edn.cens.app.Template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.model.Homepage;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

/**
 * 公司產品列表(單) - CollectionView(產品...) Adapter
 */
public class CompanyProductsListAdapter extends RecyclerView.Adapter<CompanyProductsListAdapter.ProductViewHolder> {
    /**
     * Used to inflate rows, load images, read preferences, build dialogs and start activities; it
     * is also cast to WebViewActivity for row taps.
     */
    private Context context;
    private List<Homepage.HomeEvent> products;
    /**
     * Set on every follow tap to the holder's current adapter position, which can be -1
     * (RecyclerView.NO_POSITION); starts at -1 before any tap.
     */
    private int selectedIndex=-1;
    public CompanyProductsListAdapter(Context context, List<Homepage.HomeEvent> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout_* attributes on the item layout's root are not
        // applied to the row.
        View rootView = View.inflate(context, R.layout.products_list_item, null);
        return new ProductViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        // getPhoto must not be null here; an empty string shows the bundled placeholder instead of
        // starting a Glide load.
        if(products.get(position).getPhoto().equals("")){
            holder.productImage.setImageResource(R.mipmap.img_product_placeholder);
        }else {
            Glide.with(context)
                    .load(products.get(position).getPhoto())
                    .into(((ProductViewHolder)holder).productImage);
        }

        holder.titleText.setText(products.get(position).getProductName());
        holder.modelText.setText(products.get(position).getModel());
        // Only the exact string "1" shows the following icon; any other value, "0" included, shows
        // the add-follow icon.
        if(products.get(position).getIsFollow().equals("1")){
            holder.followButton.setImageResource(R.mipmap.btn_following);
        }else {
            holder.followButton.setImageResource(R.mipmap.btn_add_follow);
        }

        // This listener reads the list with the position captured at bind time, while the two
        // buttons below ask the holder for its current adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other host context a row tap does nothing.
                if (context instanceof WebViewActivity) {
                    String alias = ((WebViewActivity) context).getPageTemplate();
                    String id = products.get(position).getProductId();
                    Log.d("CompanyPrdsListAdapter",products.get(position).getCatId());
                    Log.d("CompanyPrdsListAdapter",products.get(position).getProductName());
                    ProductDetailFragment detail = ProductDetailFragment.newInstance(id, alias,true);
                    ((WebViewActivity) context).showFragment(detail);
                }
            }
        });

        holder.inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identity preference defaults to "visitor". A buyer must also have
                // registration_status "1". A supplier also needs a stored buy_id or buy_account
                // plus registration_status "1". Any other identity value makes the tap do nothing.
                if(AppUtils.getPref(context,"identity","visitor").equals("buyer")){
                    if(AppUtils.getPref(context,"registration_status","0").equals("1")){
                        // getAdapterPosition can return NO_POSITION if the row is being removed;
                        // openInquiry returns early in that case.
                        openInquiry(holder.getAdapterPosition());
                    }
                    else{
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
                else if(AppUtils.getPref(context,"identity","visitor").equals("visitor")){
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.not_login))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
                else if(AppUtils.getPref(context,"identity","visitor").equals("supplier")){
                    // The alert appears only when both buy_id and buy_account are empty; a value
                    // in either one lets the supplier continue to the registration check.
                    if (AppUtils.getPref(context, "buy_id", "").equals("") && AppUtils.getPref(context, "buy_account", "").equals("")) {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        if(AppUtils.getPref(context,"registration_status","0").equals("1")){
                            openInquiry(holder.getAdapterPosition());
                        }
                        else{
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    }
                }
            }
        });
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the range check, so selectedIndex keeps -1 when the tap arrives
                // for a row with no position.
                selectedIndex=holder.getAdapterPosition();
                // Skipping NO_POSITION keeps toggleFollow from calling products.get(-1).
                if(holder.getAdapterPosition()>-1){
                    if(AppUtils.getPref(context,"identity","visitor").equals("buyer")){
                        if(AppUtils.getPref(context,"registration_status","0").equals("1")){
                            toggleFollow(selectedIndex);
                        }
                        else{
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();

                        }
                    }
                    else if(AppUtils.getPref(context,"identity","visitor").equals("visitor")){
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.not_login))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                    else if(AppUtils.getPref(context,"identity","visitor").equals("supplier")){
                        if (AppUtils.getPref(context, "buy_id", "").equals("") && AppUtils.getPref(context, "buy_account", "").equals("")) {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else {
                            if(AppUtils.getPref(context,"registration_status","0").equals("1")){
                                toggleFollow(selectedIndex);
                            }
                            else{
                                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                        .setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.inquiry_not_advmember))
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                        }
                    }
                }
            }
        });



    }
    /**
     * The direction comes from the current local flag: "0" sends a follow request and any other
     * value sends an unfollow. The flag itself changes only when the server callback reports "OK".
     */
    private void toggleFollow(int position) {
        if (products.get(position).getIsFollow().equals("0")) {
            followCompany(products.get(position).getProductId());
        } else {
            unfollowCompany(products.get(position).getProductId());
        }
    }
    /**
     * Returns on NO_POSITION so a tap during a row removal cannot index the list with -1.
     */
    private void openInquiry(int position) {
            if(position==RecyclerView.NO_POSITION){
                return;
            }
            Intent intent = new Intent(context, InquiryToActivity.class);
            intent.putExtra("inquiry_type", "product");
            // The product id is sent under the "product_company_id" extra, with "product" as the
            // inquiry type.
            intent.putExtra("product_company_id", products.get(position).getProductId());
            context.startActivity(intent);
    }

    /**
     * The callback casts the response to FollowResponse; only a status of exactly "OK" marks the
     * product as followed, and any other status leaves the list and the icon unchanged.
     */
    private void followCompany(final String id) {
        FavoriteInsertLoader request = new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object response) {
                if (((FollowResponse) response).getStatus().equals("OK")) {
                    setFollow(id, "1");
                }
            }
        });
        request.insertFavorite("1", id, true);
    }
    private void unfollowCompany(final String id) {
        // Same pattern as followCompany, but with a delete request and DelFavoriteResponse; an
        // "OK" status clears the flag to "0".
        DelFavoriteRequest request = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object response) {
                if (((DelFavoriteResponse) response).getStatus().equals("OK")) {
                    setFollow(id, "0");
                }
            }
        });
        request.delFavorite("1", id, true);
    }
    /**
     * Matches on product id across the whole list, so every entry with that id is updated, not
     * only the tapped row. notifyDataSetChanged then rebinds every visible row so the icons pick
     * up the new flag.
     */
    private void setFollow(String id, String isFollow) {
        for (Homepage.HomeEvent product : products) {
            if (id.equals(product.getProductId())) {
                product.setIsFollow(isFollow);
            }
        }
        CompanyProductsListAdapter.this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null.
        return products.size();
    }





    /**
     * Looks up the row's child views once per inflated row so that onBindViewHolder only sets
     * their contents.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage ;
        private TextView titleText;
        private TextView modelText;
        private TextView inquiryButton;
        private ImageView followButton;
        public ProductViewHolder(View v) {
            super(v);
            productImage = (ImageView) v.findViewById(R.id.products_list_item_image);
            titleText = (TextView) v.findViewById(R.id.products_list_item_title);
            modelText = (TextView) v.findViewById(R.id.products_list_item_model_content);
            inquiryButton = (TextView) v.findViewById(R.id.products_list_item_inquiry);
            followButton = (ImageView) v.findViewById(R.id.products_list_item_following);

        }
    }


}
