/*
 * Feeds a RecyclerView with trade show rows and, when any banners are given, adds a banner row at
 * every fourth position. getItemViewType decides the kind of each row and getItemCount adds the
 * banner rows. onBindViewHolder maps each adapter position back to an index in the show list or
 * the banner list using matching arithmetic. A show row opens a WebViewActivity for its item and a
 * banner row opens its ad link in InAppBrowserActivity, and each logs a page view first. Both
 * lists are stored by reference, so the caller can change them in place and call
 * notifyDataSetChanged.
 */
package com.galmebex.edn.cens.app.tradefairs;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.TradeShowListResponse;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

public class TradeShowAdapter extends RecyclerView.Adapter {

    /**
     * View type values returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_SHOW = 0;
    private static final int ITEM_TYPE_BANNER = 1;
    private Context context;
    private List<TradeShowListResponse.TradeShow> shows;
    private List<AdInfo.AdContent.AdItem> banners;

    public TradeShowAdapter(Context context, List<TradeShowListResponse.TradeShow> shows, List<AdInfo.AdContent.AdItem> banners) {
        this.context = context;
        this.shows = shows;
        this.banners = banners;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_SHOW) {
            // Inflated with no parent view, so the root layout parameters from the row XML are not
            // applied.
            View view = View.inflate(context, R.layout.trade_fairs_shows_item, null);
            RecyclerView.ViewHolder showHolder = new ShowViewHolder(view);
            return showHolder;
        } else if (ITEM_TYPE_BANNER == viewType) {
            View view = View.inflate(context, R.layout.trade_fairs_shows_banner_item, null);
            RecyclerView.ViewHolder bannerHolder = new BannerViewHolder(view);
            return bannerHolder;
        }
        // Only the two view types above are ever returned by getItemViewType, so this branch is not reached
        // in practice.
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ShowViewHolder) {
            // With banners, a banner sits at every fourth position, so position/4 is the number of
            // banners above this row. Example: position 5 has one banner above it and maps to show
            // 4. Without banners the position is used as is.
            int realPosition = position;
            if (banners.size() > 0) {
                realPosition = position-position/4;
            }

            // An empty icon string shows the placeholder image, and any other value is handed to
            // Glide as the image source.
            if (shows.get(realPosition).getItemIcon().equals("")) {
                ((ShowViewHolder) holder).picture.setImageResource(R.mipmap.img_product_placeholder);
            } else {
                Glide.with(this.context).load(shows.get(realPosition).getItemIcon()).into(((ShowViewHolder) holder).picture);
            }

            final String timePeriod = shows.get(realPosition).getStock() + " - " + shows.get(realPosition).getBrand();


            ShowViewHolder showViewHolder = (ShowViewHolder)holder;
            showViewHolder.timePeriod.setText(timePeriod);
            showViewHolder.country.setText(shows.get(realPosition).getPrice());
            showViewHolder.boothName.setText(shows.get(realPosition).getItemName());
            showViewHolder.boothNumber.setText(shows.get(realPosition).getSize());

            // A new horizontal CategoryAdapter is built on every bind, so a recycled row never
            // keeps the previous show's options.
            setupCategoryList(showViewHolder.categoryList, shows.get(realPosition).getOptions());
            // The three gradients cycle row by row. With banners, position%4 is 0, 1 or 2 for show
            // rows because 3 is always a banner. Without banners, position%3 gives the same cycle.
            switch (banners.size()>0? position%4 : position%3) {
                case 0:
                    ((ShowViewHolder)holder).titleLayout.setBackgroundResource(R.drawable.trade_shows_gradient_light_green);
                    break;
                case 1:
                    ((ShowViewHolder)holder).titleLayout.setBackgroundResource(R.drawable.trade_shows_gradient_light_pink);
                    break;
                case 2:
                    ((ShowViewHolder)holder).titleLayout.setBackgroundResource(R.drawable.trade_shows_gradient_dark_blue);
                    break;
                default:
                    break;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked, not when it is bound, and is
                    // then mapped to a show index with the same position/4 rule used above.
                    int positionClick = holder.getAdapterPosition();
                    if (banners.size() > 0) {
                        positionClick = positionClick - positionClick/4;
                    }
                    Log.d("TradeShowAdapter", AppConfig.TradeShowState.year);
                    Log.d("TradeShowAdapter", AppConfig.TradeShowState.categoryId);
                    String category = "";
                    // Only show types "0" to "3" get a label; any other type leaves the tracking
                    // path with an empty category.
                    switch (AppConfig.TradeShowState.tradeShowType) {
                        case "0":
                            category = "All";
                            break;
                        case "1":
                            category = context.getResources().getString(R.string.tradeshow_channel_1);
                            break;
                        case "2":
                            category = context.getResources().getString(R.string.tradeshow_channel_2);
                            break;
                        case "3":
                            category = context.getResources().getString(R.string.tradeshow_channel_3);
                            break;
                        default:
                            break;
                    }

                    String language = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.getLanguage());
                    /**
                     * <language>/線上展覽/主頁/<category>-<year>/<exhibition title>
                     */
                    AnalyticsTracker.trackPageView(context, language + "/\u7dda\u4e0a\u5c55\u89bd/\u4e3b\u9801/" + category + "-" + AppConfig.TradeShowState.year
                            + "/" + shows.get(positionClick).getItemName());

                    // The detail page is opened by show id under the extra ed_id, with a fixed
                    // detail title.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("ed_id", shows.get(positionClick).getItemId());
                    intent.putExtra("webview_title", context.getResources().getString(R.string.templete_exhibition_detail));
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof BannerViewHolder) {

            if (banners.size() > 0) {
                // Banner rows sit at positions 3, 7, 11 and so on, so (position+1)/4 - 1 numbers
                // them 0, 1, 2. The modulo wraps around when there are more banner rows than
                // banners. Example: with two banners, position 11 gives 2 % 2 = 0, the first
                // banner again.
                Glide.with(this.context).load(banners.get((((position + 1) / 4) - 1) % banners.size()).getAdImage()).into(((BannerViewHolder) holder).bannerImage);
            }

            ((BannerViewHolder) holder).bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TradeShowAdapter", "TradeShowBANNER");
                    InAppBrowserActivity.BrowserParams options = new InAppBrowserActivity.BrowserParams();
                    options.setShareEnabled(false);
                    // Unlike the show click, this uses the position captured at bind time, so it
                    // picks the same banner whose image was loaded above.
                    String link = banners.get((((position+1)/4) -1)%banners.size()).getAdLink();
                    String adId = banners.get((((position+1)/4) -1)%banners.size()).getAdId();
                    String language = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.getLanguage());
                    /**
                     * <language>廣告/線上展覽 - 穿插式 Banner/<section>/<Ad ID>
                     */
                    AnalyticsTracker.trackPageView(context, language + "\u5ee3\u544a/\u7dda\u4e0a\u5c55\u89bd - \u7a7f\u63d2\u5f0f Banner/" + AppConfig.TRACKING_PLATFORM + "/" + adId);
                    InAppBrowserActivity.start(context, link, InAppBrowserActivity.defaultColor, options);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With banners, one banner row is added after each full group of three shows, so a list
        // ending on a full group ends with a banner. Example: 8 shows give 8 + 2 = 10; 3 shows
        // give 4; 25 shows give 33.
        int itemCount = shows.size();

        if (banners.size()>0) {
            itemCount += shows.size()/3;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (banners.size() > 0) {
            // 計算廣告的位置
            // 每四個 banner 下一個
            if (position%4 != 3) {
                return ITEM_TYPE_SHOW;
            } else {
                return ITEM_TYPE_BANNER;
            }
        } else {
            return ITEM_TYPE_SHOW;
        }
    }

    /**
     * Holds the views of one show row, looked up once here so that binding does not search the
     * layout again.
     */
    private class ShowViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout titleLayout;
        private TextView timePeriod;
        private TextView country;
        private TextView boothName;
        private TextView boothNumber;
        private ImageView picture;
        private RecyclerView categoryList;

        public ShowViewHolder(View view) {
            super(view);

            titleLayout = (LinearLayout)view.findViewById(R.id.trade_fairs_shows_item_title);
            timePeriod = (TextView)view.findViewById(R.id.trade_fairs_shows_item_time_period);
            country = (TextView)view.findViewById(R.id.trade_fairs_shows_item_country);
            boothName = (TextView)view.findViewById(R.id.trade_fairs_shows_item_name);
            boothNumber = (TextView)view.findViewById(R.id.trade_fairs_shows_item_booth_number);
            picture = (ImageView) view.findViewById(R.id.trade_fairs_shows_item_pic);
            categoryList = (RecyclerView)view.findViewById(R.id.trade_fairs_shows_item_category_list);
        }
    }

    /**
     * Gives the nested list a horizontal layout manager and a CategoryAdapter over the show's
     * option strings.
     */
    private void setupCategoryList(RecyclerView recyclerView, List<String> categories) {

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);

        final CategoryAdapter adapter = new CategoryAdapter(context, categories);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the single image of a banner row; its click listener is set in onBindViewHolder.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;
        public BannerViewHolder(View view) {
            super(view);
            bannerImage = (ImageView) view.findViewById(R.id.trade_fairs_shows_item_banner);
        }
    }
}
