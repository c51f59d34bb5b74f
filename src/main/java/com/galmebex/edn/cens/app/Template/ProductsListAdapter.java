/*
 * Shows a RecyclerView list of products and, when ad banners are supplied, places a banner row
 * after every three products. onBindViewHolder turns each adapter position into a product index by
 * subtracting the banner rows before it. It then sets up three click targets: the row opens a
 * product detail web view, the inquiry text opens an inquiry screen, and the follow icon calls
 * toggleFollow. Inquiry and follow first check stored preferences for identity, registration
 * status and buyer credentials, and show an alert dialog when these checks fail. The category
 * string given at construction chooses the analytics paths and the inquiry source label, and the
 * follow or unfollow callbacks change an item's status and then redraw the list.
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
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.model.HotProductData;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

/**
 * Adapter for a product list that can have ad banner rows mixed in. When the banner list is
 * non-empty, every row whose position % 4 == 3 is a banner and the rest are products. Follow and
 * unfollow results come back through a listener made for each request and update the product that
 * request was sent for.
 */
public class ProductsListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; the only
     * requirement is that the two values differ.
     */
    private final int TYPE_PRODUCT = 0;
    private final int TYPE_BANNER = 1;
    private Context context;
    private List<HotProductData.ProductItem> products;
    /**
     * An empty list turns banner rows off, so every row is a product and no index shifting
     * happens. The list must be non-null because its size is read on every bind, count and type
     * lookup.
     */
    private List<AdInfo.AdContent.AdItem> banners;
    /**
     * Product index (not adapter position) of the last clicked row.
     */
    private int selectedPosition = -1;
    /**
     * Sent as the inquiry's from extra. openInquiry sets it from the category, and for a category
     * that matches none of its cases it keeps its earlier value, at first the empty string.
     */
    private String fromPage = "";
    /**
     * Scratch values used to build the follow analytics label. They hold the data of the last
     * toggled product and are not read outside toggleFollow.
     */
    private String selectedCompany;
    private String selectedProductId;
    private String selectedProductName;
    private String trackingLabel;
    /**
     * Compared with three literal category names in switch statements. A switch on a null String
     * throws NullPointerException, so this must be non-null. Any other value skips tracking and
     * leaves fromPage unchanged.
     */
    private String category;

    /**
     * The lists are kept by reference, so changes the caller makes to them appear after the next
     * notify call.
     */
    public ProductsListAdapter(Context context, List<HotProductData.ProductItem> products, List<AdInfo.AdContent.AdItem> banners, String category) {
        this.context = context;
        this.products = products;
        this.banners = banners;
        this.category = category;
    }

    /**
     * Inflates the layout that matches the view type from getItemViewType. The views are inflated
     * with no parent, so layout params from the XML root are not applied against the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PRODUCT) {
            View view = View.inflate(context, R.layout.products_list_item, null);
            return new ProductViewHolder(view);
        } else if (TYPE_BANNER == viewType) {
            View view = View.inflate(context, R.layout.trade_fairs_shows_banner_item, null);
            return new BannerViewHolder(view);
        } else {
            // getItemViewType only returns the two types above, so this branch is not reached.
            return null;
        }
    }

    /**
     * Chooses the binding by holder class rather than by view type. The product click listeners
     * read the holder's adapter position when the click happens, so they still find the right row
     * after items move. The banner listener instead uses the pos captured at bind time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof ProductViewHolder) {
            // When banners are shown, every fourth row is a banner, so skip them to find the product index
            int position;
            if (banners.size() > 0) {
                // Subtracts the banner rows that come before this row. Row 4 gives 4 - 1 = 3 and
                // row 9 gives 9 - 2 = 7. Rows 3 and 7 are banners and never reach this branch.
                position = pos - (pos / 4);
            } else {
                position = pos;
            }
            // A row with an empty image URL shows the bundled placeholder. Setting it explicitly
            // also replaces any image left over from a recycled row.
            if (products.get(position).getImageUrl().equals("")) {
                ((ProductViewHolder) holder).productImage.setImageResource(R.mipmap.img_product_placeholder);
            } else {
                Glide.with(context).load(products.get(position).getImageUrl()).into(((ProductViewHolder) holder).productImage);
            }
            ((ProductViewHolder) holder).titleText.setText(products.get(position).getName());
            ((ProductViewHolder) holder).modelContentText.setText(products.get(position).getModel());
            ((ProductViewHolder) holder).companyText.setText(products.get(position).getCompany());
            // Status "1" means followed. Any other value, including "0", shows the add-follow
            // button.
            if (products.get(position).getFollowStatus().equals("1")) {
                ((ProductViewHolder) holder).followingImage.setImageResource(R.mipmap.btn_following);
            } else {
                ((ProductViewHolder) holder).followingImage.setImageResource(R.mipmap.btn_add_follow);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is being removed or the data changed before layout
                    // ran, so the click is ignored.
                    selectedPosition = holder.getAdapterPosition();
                    if (selectedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (banners.size() > 0) {
                        // Uses the same row-to-product mapping as the bind step, so the index
                        // points into products rather than adapter rows.
                        selectedPosition = selectedPosition - (selectedPosition / 4);
                    }
                    Intent i = new Intent(context, WebViewActivity.class);
                    // The detail screen receives only the product id and a title. The firstFrom
                    // extra is a fixed path string that does not depend on this product.
                    i.putExtra("prd_id", products.get(selectedPosition).getId());
                    i.putExtra("webview_title", context.getResources().getString(R.string.templete_product_detail));
                    i.putExtra("firstFrom", "產品-相關產品/" +
                            "公司ID-公司名稱/" +
                            "產品ID-產品名稱/");
                    context.startActivity(i);
                }
            });
            ((ProductViewHolder) holder).inquiryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inquiry is allowed for a registered buyer, or for a registered supplier with
                    // stored buyer credentials. Visitors and unregistered users get an alert
                    // instead, and any other identity value does nothing.
                    if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                        if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            selectedPosition = holder.getAdapterPosition();
                            if (selectedPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            if (banners.size() > 0) {
                                selectedPosition = selectedPosition - (selectedPosition / 4);
                            }
                            openInquiry(selectedPosition);
                        } else {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null).show();
                        }
                    } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.not_login))
                                .setPositiveButton(R.string.ok, null).show();
                    } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                        // A supplier needs a stored buy_id or a stored buy_account. If both are
                        // empty, the supplier alert is shown.
                        if (AppUtils.getPref(context, "buy_id", "").equals("") && AppUtils.getPref(context, "buy_account", "").equals("")) {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                    .setPositiveButton(R.string.ok, null).show();
                        } else if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            selectedPosition = holder.getAdapterPosition();
                            if (selectedPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            if (banners.size() > 0) {
                                selectedPosition = selectedPosition - (selectedPosition / 4);
                            }
                            openInquiry(selectedPosition);
                        } else {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null).show();
                        }
                    }
                }
            });
            ((ProductViewHolder) holder).followingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the mapping runs before the position check. A NO_POSITION of -1 stays
                    // -1, because -1 / 4 is 0 in Java, and the check below then rejects it.
                    selectedPosition = holder.getAdapterPosition();
                    if (banners.size() > 0) {
                        selectedPosition = selectedPosition - (selectedPosition / 4);
                    }
                    if (holder.getAdapterPosition() > -1) {
                        // Follow applies the same identity and registration rules as inquiry, with
                        // the same alerts.
                        if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                            if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                                toggleFollow(selectedPosition);
                            } else {
                                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                        .setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.inquiry_not_advmember))
                                        .setPositiveButton(R.string.ok, null).show();
                            }
                        } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.not_login))
                                    .setPositiveButton(R.string.ok, null).show();
                        } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                            if (AppUtils.getPref(context, "buy_id", "").equals("") && AppUtils.getPref(context, "buy_account", "").equals("")) {
                                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                        .setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                        .setPositiveButton(R.string.ok, null).show();
                            } else if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                                toggleFollow(selectedPosition);
                            } else {
                                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                        .setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.inquiry_not_advmember))
                                        .setPositiveButton(R.string.ok, null).show();
                            }
                        }
                    }
                }
            });
        } else if (holder instanceof BannerViewHolder) {
            // Banners cycle through the ad list, one per group of four rows
            if (banners.size() > 0) {
                // (pos + 1) / 4 - 1 counts the banner rows above this one, and the result wraps by
                // the ad count. With two ads, rows 3, 7 and 11 give 0, 1 and then 0 again.
                Glide.with(context).load(banners.get(((pos + 1) / 4 - 1) % banners.size()).getAdImage()).into(((BannerViewHolder) holder).bannerImage);
            }
            // Captured for the click handler. It matches the displayed row as long as the holder
            // is not rebound at another position.
            final int bannerPosition = pos;
            ((BannerViewHolder) holder).bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ProductsListItemAdapter", "最新產品BANNER");
                    // The ad link opens in the in-app browser with sharing turned off.
                    InAppBrowserActivity.BrowserParams options = new InAppBrowserActivity.BrowserParams();
                    options.setShareEnabled(false);
                    // Uses the same wrap-around index as the image load, so the link and id belong
                    // to the banner on screen.
                    String adLink = banners.get(((bannerPosition + 1) / 4 - 1) % banners.size()).getAdLink();
                    String adId = banners.get(((bannerPosition + 1) / 4 - 1) % banners.size()).getAdId();
                    String applanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    // Only the New Products and You may like... categories record a page view,
                    // each with its own path. Hot Products and any other value open the link
                    // without tracking.
                    switch (category) {
                        case "New Products":
                            AnalyticsTracker.trackPageView(context, applanguage + "廣告/最新產品主頁/" + AppConfig.TRACKING_PLATFORM + "/" + adId);
                            break;
                        case "Hot Products":
                            break;
                        case "You may like...":
                            AnalyticsTracker.trackPageView(context, applanguage + "廣告/推薦產品主頁/" + AppConfig.TRACKING_PLATFORM + "/" + adId);
                            break;
                    }
                    InAppBrowserActivity.start(context, adLink, InAppBrowserActivity.defaultColor, options);
                }
            });
        }
    }

    /**
     * pos is a product index that was already mapped from the adapter position. A status of "0"
     * starts a follow request and any other value starts an unfollow. The request is sent before
     * the analytics event, and the status shown on screen changes only when the request callback
     * reports OK.
     */
    private void toggleFollow(int pos) {

        if (products.get(pos).getFollowStatus().equals("0")) {
            followProduct(products.get(pos));
            Log.d("ProductsListItemAdapter", category);
            switch (category) {
                case "New Products":
                    selectedCompany = products.get(pos).getCompany();
                    selectedProductId = products.get(pos).getId();
                    selectedProductName = products.get(pos).getName();
                    // The label has the form company/id-name. For a product with company C, id 12
                    // and name P, the label is C/12-P.
                    trackingLabel = selectedCompany + "/" + selectedProductId + "-" + selectedProductName;
                    String applanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "追蹤產品", trackingLabel,
                            applanguage + "/最新產品/主頁/" + AppConfig.TRACKING_PLATFORM);
                    break;
                case "Hot Products":
                    // applanguage is declared in the first case and shares the scope of the switch
                    // block, so later cases assign to it instead of declaring it.
                    applanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    selectedCompany = products.get(pos).getCompany();
                    selectedProductId = products.get(pos).getId();
                    selectedProductName = products.get(pos).getName();
                    trackingLabel = selectedCompany + "/" + selectedProductId + "-" + selectedProductName;
                    AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "追蹤產品", trackingLabel,
                            applanguage + "/熱門產品 - 主頁/" + AppConfig.TRACKING_PLATFORM);
                    break;
                case "You may like...":
                    applanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    selectedCompany = products.get(pos).getCompany();
                    selectedProductId = products.get(pos).getId();
                    selectedProductName = products.get(pos).getName();
                    trackingLabel = selectedCompany + "/" + selectedProductId + "-" + selectedProductName;
                    AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "追蹤產品", trackingLabel,
                            applanguage + "/推薦產品/主頁/" + AppConfig.TRACKING_PLATFORM);
                    break;
            }
        } else {
            // Unfollow events use the same labels and paths as follow and differ only in the
            // action name.
            unfollowProduct(products.get(pos));
            Log.d("ProductsListItemAdapter", category);
            switch (category) {
                case "New Products":
                    selectedCompany = products.get(pos).getCompany();
                    selectedProductId = products.get(pos).getId();
                    selectedProductName = products.get(pos).getName();
                    trackingLabel = selectedCompany + "/" + selectedProductId + "-" + selectedProductName;
                    String applanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "取消追蹤產品", trackingLabel,
                            applanguage + "/最新產品/主頁/" + AppConfig.TRACKING_PLATFORM);
                    break;
                case "Hot Products":
                    applanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    selectedCompany = products.get(pos).getCompany();
                    selectedProductId = products.get(pos).getId();
                    selectedProductName = products.get(pos).getName();
                    trackingLabel = selectedCompany + "/" + selectedProductId + "-" + selectedProductName;
                    AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "取消追蹤產品", trackingLabel,
                            applanguage + "/熱門產品 - 主頁/" + AppConfig.TRACKING_PLATFORM);
                    break;
                case "You may like...":
                    applanguage = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    selectedCompany = products.get(pos).getCompany();
                    selectedProductId = products.get(pos).getId();
                    selectedProductName = products.get(pos).getName();
                    trackingLabel = selectedCompany + "/" + selectedProductId + "-" + selectedProductName;
                    AnalyticsTracker.trackEvent(context, "商業互動 - 產品", "取消追蹤產品", trackingLabel,
                            applanguage + "/推薦產品/主頁/" + AppConfig.TRACKING_PLATFORM);
                    break;
            }

        }
    }

    /**
     * pos is a product index. The product's id goes under the product_company_id key, and the
     * category chooses the from label.
     */
    private void openInquiry(int pos) {
        Intent i = new Intent(context, InquiryToActivity.class);
        i.putExtra("inquiry_type", "product");
        i.putExtra("product_company_id", products.get(pos).getId());
        Log.d("ProductsListItemAdapter", category);
        switch (category) {
            case "New Products":
                fromPage = "最新產品/主頁/產業類別";
                break;
            case "Hot Products":
                fromPage = "熱門產品/主頁/產業類別";
                break;
            case "You may like...":
                fromPage = "推薦產品/主頁/產業類別";
                break;
        }
        // For a category not listed above, from carries whatever fromPage held from an earlier
        // call.
        i.putExtra("from", fromPage);
        context.startActivity(i);
    }

    /**
     * Sends a favorite insert of type "1" for this product. The callback holds the product object
     * rather than a position, so it updates the right item even if the list has shifted in the
     * meantime. On OK it sets status "1" and redraws every row; any other reply changes nothing.
     */
    private void followProduct(final HotProductData.ProductItem product) {
        FavoriteInsertLoader favoriteInsertLoader;
        favoriteInsertLoader = new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object obj) {
                // The result arrives as a plain Object and is cast, and only its status string is
                // checked.
                FollowResponse response = (FollowResponse) obj;
                if (response.getStatus().equals("OK")) {
                    product.setFollowStatus("1");
                    notifyDataSetChanged();
                }
            }
        });
        favoriteInsertLoader.insertFavorite("1", product.getId(), true);
    }

    /**
     * Works like followProduct but removes the favorite. On an OK reply the product's status
     * becomes "0" and the whole list redraws.
     */
    private void unfollowProduct(final HotProductData.ProductItem product) {
        String type = "1";

        DelFavoriteRequest delFavoriteRequest;
        delFavoriteRequest = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object obj) {
                // The delete result is delivered as an DelFavoriteResponse, and only its status is read.
                DelFavoriteResponse adTracker = (DelFavoriteResponse) obj;
                if (adTracker.getStatus().equals("OK")) {
                    product.setFollowStatus("0");
                    notifyDataSetChanged();
                }
            }
        });
        delFavoriteRequest.delFavorite(type, product.getId(), true);
    }

    /**
     * For n products, n / 3 banner rows are added, one after each full group of three products, so
     * a list ending on a full group ends with a banner. For example, 3 products give 4 rows, 10
     * products give 13 and 25 products give 33.
     */
    @Override
    public int getItemCount() {
        // One banner row is inserted after every three products
        int itemCount = products.size();
        // Integer division drops a trailing group of one or two products, so no banner follows
        // such a group.
        if (banners.size() > 0) {
            itemCount += products.size() / 3;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the mapping in onBindViewHolder: rows 3, 7, 11 and so on are banners, so each
        // banner comes after three products and a product row is never treated as a banner.
        if (banners.size() > 0) {
            if (position % 4 == 3) {
                return TYPE_BANNER;
            } else {
                return TYPE_PRODUCT;
            }
        } else return TYPE_PRODUCT;
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind does not search the
     * layout again.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView titleText;
        private TextView modelTitleText;
        private TextView modelContentText;
        private TextView companyText;
        private TextView inquiryText;
        private ImageView followingImage;

        public ProductViewHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.products_list_item_image);
            titleText = (TextView) view.findViewById(R.id.products_list_item_title);
            modelTitleText = (TextView) view.findViewById(R.id.products_list_item_model_title);
            modelContentText = (TextView) view.findViewById(R.id.products_list_item_model_content);
            companyText = (TextView) view.findViewById(R.id.products_list_item_company);
            inquiryText = (TextView) view.findViewById(R.id.products_list_item_inquiry);
            followingImage = (ImageView) view.findViewById(R.id.products_list_item_following);
        }
    }

    /**
     * Holds the single image view that the bind step loads and makes clickable.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;

        public BannerViewHolder(View view) {
            super(view);
            bannerImage = (ImageView) view.findViewById(R.id.trade_fairs_shows_item_banner);
        }
    }
}
