/*
 * Binds product search results into RecyclerView rows and handles each row's actions: opening the
 * product detail, asking for a quote, following or unfollowing, and opening a banner's ad link.
 * getItemViewType decides whether a row is a banner, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder maps the adapter position back to a product index. The quote and
 * follow buttons check stored preferences through AppUtils: identity, registration_status and, for
 * suppliers, buy_id and buy_account. Follow state is the status string of each group's first
 * ProductDetail. It changes only after the server answers OK, and then every row is bound again.
 * The products list is kept by reference, so rows that the caller appends to it appear after a
 * data-change notification.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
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
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.model.ProductListResponse;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

/**
 * Lists search results with an ad banner in every fourth row (adapter positions 3, 7, 11, ...)
 * when banners is non-empty; with no banners every row is a product. Each follow or unfollow
 * request reports to a listener of its own, which updates the product that request was sent for.
 */
public class SearchResultAdapter extends
        RecyclerView.Adapter {
    private Context context;
    private List<ProductListResponse.ProductGroup> products;
    private List<AdInfo.AdContent.AdItem> banners;
    private String keyword;
    /**
     * The bare opening tag that applyFontColor swaps for a colored one. Any other font tag, such
     * as one that already has attributes, is left as it is.
     */
    private final String fontTag = "<font>";
    /**
     * View type codes returned by getItemViewType and tested again in onCreateViewHolder.
     */
    private final int TYPE_PRODUCT = 0;
    private final int TYPE_BANNER = 1;
    /**
     * Product-list index of the last follow button tapped.
     */
    private int selectedPosition = -1;

    /**
     * Both lists are stored as references, not copies. banners must not be null, because size() is
     * called on it in getItemCount, getItemViewType and every bind.
     */
    public SearchResultAdapter(
            Context context, List<ProductListResponse.ProductGroup> products, List<AdInfo.AdContent.AdItem> ad_List, String keyword) {
        this.context = context;
        this.products = products;
        this.banners = ad_List;
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than these two returns null, but getItemViewType only ever yields
        // TYPE_PRODUCT or TYPE_BANNER.
        if (TYPE_PRODUCT == viewType) {
            View itemView = View.inflate(context, R.layout.products_list_item, null);
            return new ProductViewHolder(itemView);
        } else if (TYPE_BANNER == viewType) {
            View itemView = View.inflate(context, R.layout.trade_fairs_shows_banner_item, null);
            return new BannerViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        // With banners, every fourth adapter position is a banner, so the product row at adapter
        // position i shows product i - i/4. Example: position 5 gives 5 - 1 = 4, and position 8
        // gives 8 - 2 = 6, because positions 3 and 7 are banners. Without banners the position is
        // the product index.
        int pos = i;
        if (holder instanceof ProductViewHolder) {
            if (banners.size() > 0) {
                pos = i - i / 4;
            }

            // Only the first ProductDetail of each group is shown, so every group needs at least
            // one detail. An empty image URL shows the placeholder, and any other URL is loaded
            // through Glide.
            if (products.get(pos).getProducts().get(0).getImageUrl().equals("")) {
                ((ProductViewHolder)holder).productImage.setImageResource(R.mipmap.img_product_placeholder);
            } else {
                Glide.with(context).load(products.get(pos).getProducts().get(0).getImageUrl()).into(((ProductViewHolder)holder).productImage);
            }


            ((ProductViewHolder)holder).titleText.setText(Html.fromHtml(applyFontColor(products.get(pos).getProducts().get(0).getTitle())));
            ((ProductViewHolder)holder).modelContentText.setText(Html.fromHtml(applyFontColor(products.get(pos).getProducts().get(0).getDetail())));
            ((ProductViewHolder)holder).companyText.setText(Html.fromHtml(applyFontColor(products.get(pos).getCompanyName())));

            // Status "1" shows the following icon. Any other value shows the add-follow icon.
            // After a follow reply, the icon is refreshed here by the rebind.
            if (products.get(pos).getProducts().get(0).getFollowStatus().equals("1")) {
                ((ProductViewHolder)holder).followButton.setImageResource(R.mipmap.btn_following);
            } else {
                ((ProductViewHolder)holder).followButton.setImageResource(R.mipmap.btn_add_follow);
            }

            //條列點擊
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row is bound, so
                    // it matches the row's current place. NO_POSITION means the holder has no
                    // current position, and the click is dropped.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (banners.size() > 0) {
                        position = position - position/4;
                    }

                    // Opens the detail page for the group's first product, passing its id and the
                    // detail-page title string as extras.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("prd_id", products.get(position).getProducts().get(0).getProductId());

            /* 設定webview的標題 */
                    intent.putExtra("webview_title", context.getResources().getString(R.string.templete_product_detail));
                    context.startActivity(intent);
                }
            });

            //詢價按鈕
            ((ProductViewHolder)holder).inquiryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Same banner-row mapping as in binding. Example: a tap at adapter position 9
                    // opens the quote for product 9 - 2 = 7.
                    if (banners.size() > 0) {
                        position = position - position/4;
                    }

                    // Quote access follows the identity preference, which defaults to visitor.
                    // Buyers need registration_status "1". Visitors get the not-logged-in alert.
                    // Suppliers need a buy_id or buy_account and then registration_status "1". Any
                    // other identity value does nothing.
                    if(AppUtils.getPref(context,"identity","visitor").equals("buyer")){
                        //詢價判斷是否為進階會員
                        if (AppUtils.getPref(context,"registration_status","0").equals("1")) {
                            openInquiry(position);
                        }else{
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }

                    }else if(AppUtils.getPref(context,"identity","visitor").equals("visitor")){
                        //詢價應為buyer但仍未登入

                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.not_login))
                                .setPositiveButton(R.string.ok, null)
                                .show();

                    }else if (AppUtils.getPref(context,"identity","visitor").equals("supplier")){
                        // A supplier is stopped only when both buy_id and buy_account are empty.
                        // Either one alone lets the check go on to registration_status.
                        if(AppUtils.getPref(context,"buy_id","").equals("") && AppUtils.getPref(context,"buy_account","").equals("")){
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();

                        }else{
                            if (AppUtils.getPref(context,"registration_status","0").equals("1")) {
                                openInquiry(position);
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

            //追蹤按鈕
            ((ProductViewHolder)holder).followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mapping runs before the NO_POSITION check below. With banners, -1
                    // becomes -1 - (-1 / 4) = -1 - 0 = -1, because Java integer division truncates
                    // toward zero. The check then stops the click before selectedPosition is used.
                    selectedPosition = holder.getAdapterPosition();
                    if (banners.size() > 0) {
                        selectedPosition = selectedPosition - selectedPosition / 4;
                    }

                    // This re-reads the adapter position instead of testing selectedPosition. The
                    // identity and registration rules here match those of the quote button, but a
                    // pass toggles the follow state instead of opening a quote.
                    if (holder.getAdapterPosition() > -1) {
                        if(AppUtils.getPref(context,"identity","visitor").equals("buyer")){
                            if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                                toggleFollowAt(selectedPosition);
                            } else {
                                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                        .setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.inquiry_not_advmember))
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                        }else if(AppUtils.getPref(context,"identity","visitor").equals("visitor")){

                            //追蹤應為buyer但仍未登入
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.not_login))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }else if (AppUtils.getPref(context,"identity","visitor").equals("supplier")){
                            if(AppUtils.getPref(context,"buy_id","").equals("") && AppUtils.getPref(context,"buy_account","").equals("")){
                                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                        .setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                        .setPositiveButton(R.string.ok, null)
                                        .show();

                            }else{
                                if (AppUtils.getPref(context,"registration_status","0").equals("1")) {
                                    toggleFollowAt(selectedPosition);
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


        } else if (holder instanceof BannerViewHolder) {
            // Banner rows sit at positions 3, 7, 11 and so on, so (i + 1) / 4 - 1 numbers them 0,
            // 1, 2 and so on. The modulo cycles through the banners when there are more banner
            // rows than banners. Example: with 2 banners, position 11 gives 12 / 4 - 1 = 2, and 2
            // % 2 = 0, which is the first banner again.
            if (banners.size() > 0) {
                Glide.with(context).load(banners.get(((i + 1) / 4 - 1) % banners.size()).getAdImage()).into(((BannerViewHolder) holder).bannerImage);
            }
            // The position is captured at bind time, so the click handler picks the banner with
            // the same formula used to load the image.
            final int pos1 = i;

            ((BannerViewHolder) holder).bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("listPrdData","SearchResultCompBANNER");
                    // Sharing is turned off in the in-app browser. The page view logged before
                    // opening combines the app language, the keyword and the ad id.
                    InAppBrowserActivity.BrowserParams options = new InAppBrowserActivity.BrowserParams();
                    options.setShareEnabled(false);
                    Log.d("SearchResultPrdListItem",keyword);
                    String href = banners.get(((pos1 + 1) / 4 - 1) % banners.size()).getAdLink();
                    String adid = banners.get(((pos1 + 1) / 4 - 1) % banners.size()).getAdId();
                    String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    AnalyticsTracker.trackPageView(context,lang+"廣告/搜尋結果 - 產品/" + keyword+"/"+adid);
                    InAppBrowserActivity.start(context, href,InAppBrowserActivity.defaultColor,options);
                }
            });
        }

    }

    //Productcell追蹤狀態
    private void toggleFollowAt(int position) {
        // Status "0" sends a follow request, and any other value sends an unfollow request. The
        // icon is not changed here but in the request's listener once the reply is OK. Both
        // branches log an analytics event labelled title - company/product id - title, because
        // product_keyword is also read from the title.
        if (products.get(position).getProducts().get(0).getFollowStatus().equals("0")) {
            followProduct(products.get(position).getProducts().get(0));
            String company_name = products.get(position).getCompanyName();
            String product_name = products.get(position).getProducts().get(0).getTitle();
            String product_id = products.get(position).getProducts().get(0).getProductId();
            String product_keyword = products.get(position).getProducts().get(0).getTitle();

            String tag = product_name + " - " + company_name + "/" + product_id + " - " + product_keyword;

            String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            AnalyticsTracker.trackEvent(context, "商業互動 - 產品","追蹤產品",tag,lang+"/搜尋/搜尋結果/產品");
        } else {
            unfollowProduct(products.get(position).getProducts().get(0));
            String company_name = products.get(position).getCompanyName();
            String product_name = products.get(position).getProducts().get(0).getTitle();
            String product_id = products.get(position).getProducts().get(0).getProductId();
            String product_keyword = products.get(position).getProducts().get(0).getTitle();

            String tag = product_name + " - " + company_name + "/" + product_id + " - " + product_keyword;

            String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            AnalyticsTracker.trackEvent(context, "商業互動 - 產品","取消追蹤產品",tag,lang+"/搜尋/搜尋結果/產品");
        }
    }

    /**
     * Starts the quote screen for the group's first product. Its product id goes in the
     * product_company_id extra, with inquiry_type set to product.
     */
    private void openInquiry(int position) {
        Intent intent = new Intent(context,InquiryToActivity.class);
        intent.putExtra("inquiry_type","product");
        intent.putExtra("product_company_id",products.get(position).getProducts().get(0).getProductId());
        intent.putExtra("from","搜尋結果/產品");
        context.startActivity(intent); //啟動Activity
    }

    /**
     * Replaces every bare font tag with one carrying color1. The color is the int from
     * ContextCompat.getColor written in decimal, so it can be negative for opaque colors. A null
     * input throws on replace.
     */
    private String applyFontColor(String html) {
        html = html.replace(fontTag, "<font color=" + ContextCompat.getColor(context, R.color.color1) + ">");
        return html;
    }

    @Override
    public int getItemCount() {
        // Total rows = products plus one banner after each full group of three products, so a
        // list ending on a full group ends with a banner. Example: 8 products gives 8 + 2 = 10;
        // 3 products gives 4; 25 products gives 33.
        int number = products.size();
        if (banners.size() > 0) {
            number += (products.size() / 3);
        }
        return number;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with remainder 3 modulo 4 are banners: 3, 7, 11 and so on. This layout matches
        // the count in getItemCount and the i - i/4 mapping used when binding and handling clicks.
        if (banners.size() > 0) {
            if (position % 4 != 3) {
                return TYPE_PRODUCT;
            } else {
                return TYPE_BANNER;
            }
        } else {
            return TYPE_PRODUCT;
        }
    }

    /**
     * The response is cast to FollowResponse, and only status "OK" marks the product followed.
     * notifyDataSetChanged then rebinds every row, so the icon follows the new status. Any other
     * status leaves the product unchanged.
     */
    private void followProduct(final ProductListResponse.ProductGroup.ProductDetail product) {
        FavoriteInsertLoader loader = new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object object) {
                FollowResponse response = (FollowResponse) object;
                if (response.getStatus().equals("OK")) {
                    product.setFollowStatus("1");
                    notifyDataSetChanged();
                }
            }
        });
        String type = "1";
        loader.insertFavorite(type, product.getProductId(), true);
    }
    /**
     * Counterpart of followProduct. It sends delFavorite with type "1" and the product id, and the
     * listener sets status "0" on success.
     */
    private void unfollowProduct(final ProductListResponse.ProductGroup.ProductDetail product) {
        DelFavoriteRequest loader = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object object) {
                // Success is read from the tracker's status field holding "OK"; any other value
                // leaves the follow icon unchanged.
                DelFavoriteResponse tracker = (DelFavoriteResponse) object;
                if (tracker.getStatus().equals("OK")) {
                    product.setFollowStatus("0");
                    notifyDataSetChanged();
                }
            }
        });
        String type = "1";
        loader.delFavorite(type, product.getProductId(), true);
    }

    /**
     * Holds the one banner image view of the banner row layout.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder{
        private ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);

            bannerImage = (ImageView) itemView.findViewById(R.id.trade_fairs_shows_item_banner);

        }
    }

    /**
     * Looks up the row views once per holder, so binding only sets their content and click
     * listeners.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder{
        private ImageView productImage;
        private TextView titleText;
        private TextView modelTitleText;
        private TextView modelContentText;
        private TextView companyText;
        private TextView inquiryButton;
        private ImageView followButton;

        public ProductViewHolder(View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.products_list_item_image);
            titleText = (TextView) itemView.findViewById(R.id.products_list_item_title);
            modelTitleText = (TextView) itemView.findViewById(R.id.products_list_item_model_title);
            modelContentText = (TextView) itemView.findViewById(R.id.products_list_item_model_content);
            companyText = (TextView) itemView.findViewById(R.id.products_list_item_company);
            inquiryButton = (TextView) itemView.findViewById(R.id.products_list_item_inquiry) ;
            followButton = (ImageView) itemView.findViewById(R.id.products_list_item_following);
        }
    }
}
