/*
 * Binds a horizontal list of new products; each row has an image, a name, a company, an inquiry
 * button and a follow toggle. bindProduct sets the row content and the edge spacing and attaches
 * three click listeners. Before acting, these listeners read the current adapter position and the
 * user's stored identity and registration preferences. They then open the product page, open an
 * inquiry or call toggleTracking. toggleTracking sends an add or delete favorite request. Its
 * callback changes the follow status on the matching product objects through applyFollowStatus,
 * which redraws the whole list.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Horizontal list of new products; follow and unfollow results are applied to the product with the
 * requested ID.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {

    private Context context;
    /**
     * Each product's follow status is a string: "1" shows the following icon, and "0" makes the
     * follow button add a follow.
     */
    private List<BannerResponse.BannerGroup.HomeInfoNewProduct> products;

    private String langCode;
    /**
     * These are scratch values that the item click handler writes just before it logs the page
     * view and then reuses for the intent extras. langCode is also read by toggleTracking for its
     * event screen.
     */
    private String productName;
    private String productId;
    private String companyName;

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        bindProduct(holder, position);
    }

    public ProductListAdapter(Context context, List<BannerResponse.BannerGroup.HomeInfoNewProduct> products) {
        this.context = context;
        this.products = products;
    }

    public ProductViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so the RecyclerView does not apply the layout
        // params of the item layout's root. The lint warning about inflating with a null parent is
        // suppressed for that.
        @SuppressLint("InflateParams") View itemView = android.view.View.inflate(parent.getContext(), R.layout.home_new_products_item, null);
        return new ProductViewHolder(itemView);
    }

    public void bindProduct(final ProductViewHolder holder, final int position) {

        // equals is called on getImageUrl, so it must not return null. An empty URL shows the
        // placeholder instead of a Glide load.
        if (products.get(position).getImageUrl().equals("")) {
            holder.productImage.setImageResource(R.mipmap.img_product_placeholder);
        } else {
            //正常載圖
            Glide.with(context).load(products.get(position).getImageUrl()).into(holder.productImage);
        }

        holder.productNameView.setText(products.get(position).getName());
        holder.companyNameView.setText(products.get(position).getCompanyName());

        // Only "1" shows the following icon; every other value shows the add-follow icon.
        if ((products.get(position).getFollowStatus()).equals("1")) {
            holder.followButton.setImageResource(R.mipmap.btn_following);
        } else {
            holder.followButton.setImageResource(R.mipmap.btn_add_follow);
        }

        // Every branch sets both the left space and the right margin, because a recycled holder
        // keeps the layout of the position it last showed. With a single product, position 0 is
        // also the last position and the first branch wins. That row shows the left space and gets
        // a 1 dp right margin, not 15 dp.
        if (position == 0) {
            //顯示左邊的外層space
            holder.leftSpace.setVisibility(View.VISIBLE);
            //產品右邊外層space1dp
            LinearLayout.LayoutParams rightOuterSpace = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            rightOuterSpace.setMargins(0, 0, (int) AppUtils.dpToPx(context, 1), 0);
            holder.rightSpace.setLayoutParams(rightOuterSpace);
        } else if (position == products.size() - 1) {
            //隱藏左邊的外層space
            holder.leftSpace.setVisibility(View.GONE);
            //產品右邊外層space15dp
            LinearLayout.LayoutParams rightOuterSpace = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            rightOuterSpace.setMargins(0, 0, (int) AppUtils.dpToPx(context, 15), 0);
            holder.rightSpace.setLayoutParams(rightOuterSpace);
        } else {
            //隱藏左邊的外層space
            holder.leftSpace.setVisibility(View.GONE);
            //產品右邊外層space1dp
            LinearLayout.LayoutParams rightOuterSpace = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            rightOuterSpace.setMargins(0, 0, (int) AppUtils.dpToPx(context, 1), 0);
            holder.rightSpace.setLayoutParams(rightOuterSpace);
        }

        //判斷查看產品點在哪一個item
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("prd_id", products.get(holder.getAdapterPosition()).getId());
                intent.putExtra("webview_title", context.getResources().getString(R.string.templete_product_detail));

                //GA
                langCode = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                productName = products.get(holder.getAdapterPosition()).getName();
                productId = products.get(holder.getAdapterPosition()).getId();
                companyName = products.get(holder.getAdapterPosition()).getCompanyName();
                AnalyticsTracker.trackPageView(context, langCode + "/產品/" + companyName + "/" + productId + " - " + productName);

                // firstFrom is a fixed label, and the product fields go into separate extras. Key
                // spellings such as "getCpmpanyName" form the contract with the receiving activity
                // and must stay as they are.
                intent.putExtra("firstFrom", "產品/公司ID-公司名稱/產品ID-產品名稱/");
                intent.putExtra("getProductName", productName);
                intent.putExtra("getProductId", productId);
                intent.putExtra("getCpmpanyName", companyName);

                context.startActivity(intent);

            }
        });

        //判斷詢價點在哪一個item
        holder.inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The identity preference defaults to "visitor". A buyer needs registration_status
                // "1", and a visitor sees the not-logged-in alert. A supplier needs a non-empty
                // buy_id or buy_account and then registration_status "1". Any other identity value
                // does nothing. Each check reads the preference again.
                if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                    //判斷是非為付費會員，才可詢價
                    if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                        openInquiry(holder.getAdapterPosition());
                    } else {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                    //訪客
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.not_login))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                    //先確認是非有綁定買方帳號

                    if (AppUtils.getPref(context, "buy_id", "").equals("") && AppUtils.getPref(context, "buy_account", "").equals("")) {
                        // Reached only when both buy_id and buy_account are empty; a value in
                        // either one goes on to the registration check.
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            //跳轉詢價頁，需帶入參數點擊的產品id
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

        //判斷加入追蹤點在哪一個item
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 when the row has no current position, and a tap in
                // that state is ignored. The identity and registration rules that follow are the
                // same as for the inquiry button.
                if (holder.getAdapterPosition() > -1) {
                    //先確認用戶的登入狀態
                    if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                        //再確認是非為付費會員，才可詢價
                        if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            // The icon is not changed here; it changes only when the request
                            // callback reports "OK".
                            toggleTracking(holder.getAdapterPosition());
                        } else {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                        //訪客
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.not_login))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                        //先確認是非有綁定買方帳號
                        if (AppUtils.getPref(context, "buy_id", "").equals("") && AppUtils.getPref(context, "buy_account", "").equals("")) {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else {
                            //再確認是非為付費會員，才可詢價
                            if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                                toggleTracking(holder.getAdapterPosition());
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
     * A status of "0" adds a follow, and any other value, such as "1", removes it. Both paths log
     * an event whose label is company/id-name, for example "X Co/42-Valve". The event screen joins
     * langCode with the category selected in AppConfig.
     */
    private void toggleTracking(int position) {
        if (products.get(position).getFollowStatus().equals("0")) {
            trackProduct(products.get(position).getId());
            //GA
            String gaScreenDescription = products.get(position).getCompanyName() + "/" + products.get(position).getId() + "-" + products.get(position).getName();
            AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "追蹤產品", gaScreenDescription, langCode + "/首頁 - 最新產品/" + AppConfig.selectedCategory);
        } else {
            //取消追蹤產品
            untrackProduct(products.get(position).getId());
            //GA
            String gaScreenDescription = products.get(position).getCompanyName() + "/" + products.get(position).getId() + "-" + products.get(position).getName();
            AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "取消追蹤產品", gaScreenDescription, langCode + "/首頁 - 最新產品/" + AppConfig.selectedCategory);

        }
    }

    /**
     * The product's ID goes under the key "product_company_id", along with a fixed inquiry type
     * and a fixed source label.
     */
    private void openInquiry(int position) {
        //跳轉詢價頁，需帶入參數點擊產品商品id、詢價類型、頁面來源
        Intent privateIntent = new Intent(context, InquiryToActivity.class);
        privateIntent.putExtra("inquiry_type", "product");
        privateIntent.putExtra("product_company_id", products.get(position).getId());
        privateIntent.putExtra("from", "首頁-最新產品/產業類別");
        context.startActivity(privateIntent);
    }

    /**
     * The callback is tied to the product ID rather than to the position, so it still finds the
     * product if rows have moved by the time the result returns.
     */
    private void trackProduct(final String productId) {
        // The "1" argument and the trailing true are passed through to the loader unchanged.
        // Success is reported through onFollowResult.
        new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object response) {
                // The response is cast to FollowResponse, and equals is called on its status, so
                // getStatus must not return null.
                String statusMsg = ((FollowResponse) response).getStatus();
                if (statusMsg.equals("OK")) {
                    applyFollowStatus(productId, "1");
                }
            }
        }).insertFavorite("1", productId, true);
    }

    private void untrackProduct(final String productId) {
        // This mirrors trackProduct with the delete request; a successful result sets the status
        // to "0".
        new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object fav) {
                String result = ((DelFavoriteResponse) fav).getStatus();
                // Same rule as onFollowResult: only an "OK" result flips the status, and any other
                // result leaves the icon as it is.
                if (result.equals("OK")) {
                    applyFollowStatus(productId, "0");
                }
            }
        }).delFavorite("1", productId, true);
    }

    /**
     * Every product whose ID matches is updated, so duplicates in the list change together. An ID
     * that matches no product changes nothing, but the list is still redrawn. notifyDataSetChanged
     * makes each visible row bind again, which is how the follow icon picks up the new status.
     */
    private void applyFollowStatus(String productId, String status) {
        for (BannerResponse.BannerGroup.HomeInfoNewProduct product : products) {
            if (productId.equals(product.getId())) {
                product.setFollowStatus(status);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }


    /**
     * Looks up each row's views once. rootView is the item view itself and receives the
     * product-page click.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        //產品左邊外層space(顯示給第一筆的部分)
        private View leftSpace;
        //產品點擊外層區
        private LinearLayout outerLayout;
        //產品展示內層區
        private RelativeLayout innerLayout;
        //產品右邊外層space
        private View rightSpace;

        //產品欄位
        private ImageView productImage;
        private ImageView followButton;

        private TextView productNameView;
        private TextView companyNameView;
        private TextView inquiryButton;

        public ProductViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            outerLayout = (LinearLayout) itemView.findViewById(R.id.home_new_products_item_prod_outer_layout);
            innerLayout = (RelativeLayout) itemView.findViewById(R.id.home_new_products_item_prod_inner_layout);
            rightSpace = itemView.findViewById(R.id.home_new_products_item_prod_right_space);
            leftSpace = itemView.findViewById(R.id.home_new_products_item_prod_left_space);

            productImage = (ImageView) itemView.findViewById(R.id.home_new_products_item_prod_img);
            followButton = (ImageView) itemView.findViewById(R.id.home_new_products_item_following);
            productNameView = (TextView) itemView.findViewById(R.id.home_new_products_item_prod_name);
            companyNameView = (TextView) itemView.findViewById(R.id.home_new_products_item_company);
            inquiryButton = (TextView) itemView.findViewById(R.id.home_new_products_item_inquiry);

        }
    }

}
