/*
 * Binds recommended products into rows showing an image, name, model, company and follow icon, and
 * wires three taps per row. The row opens a product web page, the inquiry button opens an inquiry
 * form, and the follow button toggles following. Both buttons first check stored preferences for
 * identity and registration, and show an alert when those checks fail. A follow toggle sends a
 * network request, and only its success callback changes the product's status in the list and
 * redraws it.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.BannerResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

/**
 * Grid of recommended products with follow and inquiry buttons. Follow results come back through
 * per-request listener callbacks and are applied to the product with the requested ID.
 */
public class YouMayLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Shared with the follow callbacks, which change `followStatus` on these objects in place.
     */
    private List<BannerResponse.BannerGroup.HomeInfoRecommendedProduct> products;
    /**
     * Holds the row whose follow button was tapped last.
     */
    private int selectedPosition = -1; /* 追蹤商品陣列的當前位置 */

    public YouMayLikeAdapter(Context context, List<BannerResponse.BannerGroup.HomeInfoRecommendedProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // `type` is ignored, since every row uses the same layout.
        return createHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder yMLHolder, int position) {
        // The cast holds because `createHolder` only ever builds `YouMayLikeHolder`.
        bindItem((YouMayLikeHolder) yMLHolder, position);
    }

    public YouMayLikeHolder createHolder(ViewGroup viewGroup, int type) {
        View rootView = View.inflate(context, R.layout.home_you_may_like_item, null);
        return new YouMayLikeHolder(rootView);
    }

    public void bindItem(final YouMayLikeHolder holder, final int position) {
        // An empty image URL shows the placeholder, and any other value is loaded with Glide.
        if (products.get(position).getImageUrl().equals("")) {
            holder.image.setImageResource(R.mipmap.img_product_placeholder);
        } else {
            Glide.with(context).load(products.get(position).getImageUrl()).into(holder.image);
        }
        holder.productName.setText(products.get(position).getName());
        holder.productModel.setText(products.get(position).getModel());
        holder.company.setText(products.get(position).getCompanyName());
        // Only a status of exactly "1" shows the following icon; any other value shows the add
        // icon.
        if (products.get(position).getFollowStatus().equals("1")) {
            /*追蹤中*/
            holder.followButton.setImageResource(R.mipmap.btn_following);
        } else {
            /*尚未追蹤*/
            holder.followButton.setImageResource(R.mipmap.btn_add_follow);
        }
        hideSpace(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The position is read when the tap happens, so the product matches the row's
                // current place in the list.
                intent.putExtra("prd_id", products.get(holder.getAdapterPosition()).getId());
                intent.putExtra("webview_title", context.getResources().getString(R.string.templete_product_detail));
                intent.putExtra("firstFrom", "產品-相關產品/"+"公司ID-公司名稱/" +"產品ID-產品名稱/");
                context.startActivity(intent);
            }
        });
        holder.inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identity defaults to "visitor". A buyer needs `registration_status` "1"; a
                // visitor gets the not-logged-in alert; and a supplier needs `buy_id` or
                // `buy_account` set plus registration. Any other identity value makes the tap do
                // nothing.
                if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                    if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                        openInquiry(holder.getAdapterPosition());
                    } else {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                } else if (AppUtils.getPref(context, "identity", "visitor")
                        .equals("visitor")) {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.not_login))
                            .setPositiveButton(R.string.ok, null)
                            .show();

                } else if (AppUtils.getPref(context, "identity", "visitor")
                        .equals("supplier")) {
                    // The supplier alert appears only when both `buy_id` and `buy_account` are
                    // empty; either one being set moves on to the registration check.
                    if (AppUtils.getPref(context, "buy_id", "").equals("")
                            && AppUtils.getPref(context, "buy_account", "").equals("")) {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            openInquiry(holder.getAdapterPosition());
                        } else {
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
        // Runs the same identity and registration checks as the inquiry button, but ends in
        // `toggleFollow` instead of `openInquiry`.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `getAdapterPosition()` returns -1 when the holder is no longer bound. It is
                // stored first, and the check below then skips the whole branch.
                selectedPosition = holder.getAdapterPosition();
                if (holder.getAdapterPosition() > -1) {
                    if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                        if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            toggleFollow(selectedPosition);
                        } else {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    } else if (AppUtils.getPref(context, "identity", "visitor")
                            .equals("visitor")) {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.not_login))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else if (AppUtils.getPref(context, "identity", "visitor")
                            .equals("supplier")) {
                        if (AppUtils.getPref(context, "buy_id", "").equals("")
                                && AppUtils.getPref(context, "buy_account", "").equals("")) {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else {
                            if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                                toggleFollow(selectedPosition);
                            } else {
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
     * `leftSpace` and `rightSpace` are hidden per position by `hideSpace`.
     */
    public class YouMayLikeHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView followButton;
        private TextView productName;
        private TextView productModel;
        private TextView company;
        private TextView inquiryButton;
        private View leftSpace;
        private View rightSpace;

        public YouMayLikeHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.home_you_may_like_item_img);
            followButton = (ImageView) itemView.findViewById(R.id.home_you_may_like_item_following);
            productName = (TextView) itemView.findViewById(R.id.home_you_may_like_item_prod_name);
            productModel = (TextView) itemView.findViewById(R.id.home_you_may_like_item_prod_model);
            company = (TextView) itemView.findViewById(R.id.home_you_may_like_item_company);
            inquiryButton = (TextView) itemView.findViewById(R.id.home_you_may_like_item_inquiry);
            leftSpace = itemView.findViewById(R.id.home_you_may_like_item_left_space);
            rightSpace = itemView.findViewById(R.id.home_you_may_like_item_right_space);
        }
    }

    /**
     * Positions 0 and 2 hide the right spacer, and 1 and 3 hide the left one. Later positions are
     * untouched, and nothing sets a spacer back to `VISIBLE`, so a recycled holder keeps what its
     * earlier position hid.
     */
    private void hideSpace(YouMayLikeHolder yMLHolder, final int position) {
        switch (position) {
            case 0:
                yMLHolder.rightSpace.setVisibility(View.GONE);
                break;
            case 1:
                yMLHolder.leftSpace.setVisibility(View.GONE);
                break;
            case 2:
                yMLHolder.rightSpace.setVisibility(View.GONE);
                break;
            case 3:
                yMLHolder.leftSpace.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 追蹤商品的切換方法
     */
    private void toggleFollow(int position) {
        // Status "1" sends an unfollow request and any other value sends a follow request. The
        // list is not changed here; the icon only changes when the server callback reports OK, so
        // a second tap before that sends the same request again.
        if (products.get(position).getFollowStatus().equals("1")) { /*已追蹤的情況下，點擊此按鈕將移除此商品的追蹤*/
            unfollowProduct(products.get(position).getId());
            // The event label reads company/id-name, for example `CompanyA/P12-Valve`. The path
            // combines the language preference with the static `AppConfig.selectedCategory`.
            String label = products.get(position).getCompanyName()+"/"+products.get(position).getId()+"-"+products.get(position).getName();
            String message = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            AnalyticsTracker.trackEvent(context,"商業互動 - 產品","追蹤產品",label,message+"/首頁 - 推薦商品/"+AppConfig.selectedCategory);
        } else {
            followProduct(products.get(position).getId());
            String label = products.get(position).getCompanyName()+"/"+products.get(position).getId()+"-"+products.get(position).getName();
            String message = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            /* 注意字串 */
            AnalyticsTracker.trackEvent(context,"商業互動 - 產品","取消追蹤產品",label,message+"/首頁 - 推薦商品/"+AppConfig.selectedCategory);
        }
    }

    /* 開啟詢價頁面 */
    private void openInquiry(int position) {
        Intent intent = new Intent(context, InquiryToActivity.class);
        intent.putExtra("inquiry_type", "product");
        // The product's ID is sent under the `product_company_id` key, with the inquiry type fixed
        // to "product".
        intent.putExtra("product_company_id", products.get(position).getId());
        intent.putExtra("from", "首頁-推薦商品/"+"產業類別");
        context.startActivity(intent);
    }

    /* 追蹤商品 */
    private void followProduct(final String productId) {
        // The callback casts the response to `FollowResponse`, and only status "OK" marks the
        // product followed. It matches by the captured ID rather than by position, so it still
        // finds the product if rows have moved meanwhile.
        FavoriteInsertLoader loader = new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object response) {
                if (((FollowResponse) response).getStatus().equals("OK")) {
                    applyFollowStatus(productId, "1");
                }
            }
        });
        loader.insertFavorite("1", productId, true);
    }

    /* 解除追蹤商品 */
    private void unfollowProduct(final String productId) {
        // Mirrors `followProduct`: on an "OK" `DelFavoriteResponse`, every product with this ID is
        // set to "0".
        DelFavoriteRequest request = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object response) {
                if (((DelFavoriteResponse) response).getStatus().equals("OK")) {
                    applyFollowStatus(productId, "0");
                }
            }
        });
        request.delFavorite("1", productId, true);
    }

    /**
     * Sets the status on every product whose ID matches, so duplicates all change. It then rebinds
     * all rows so their icons reflect the new status, even when no product matched.
     */
    private void applyFollowStatus(String productId, String status) {
        for (BannerResponse.BannerGroup.HomeInfoRecommendedProduct product : products) {
            if (productId.equals(product.getId())) {
                product.setFollowStatus(status);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // No header row here, so positions map straight to list indexes.
        return products.size();
    }
}
