/*
 * Shows a header row followed by one row per exhibition, so adapter position p maps to list index
 * p - 1. `getItemViewType` picks the holder that `onCreateViewHolder` builds, and
 * `onBindViewHolder` tells the two apart with instanceof. The header uses an asset typeface, and
 * its more button opens the trade show screen for the stored category. Each exhibition row shows
 * an image, name, dates and country; tapping it logs a page view and opens the detail web page.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.model.BannerResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

public class TradeShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<BannerResponse.BannerGroup.HomeInfoExhibition> products;
    /**
     * Asset path of the header typeface, which is loaded again on every header bind.
     */
    private final String fontPath = "fonts/mplus-1p-heavy.ttf";
    /**
     * Passed on as the `category_id` extra when the header's more button is tapped.
     */
    private String categoryId; /* 產業分類ID */

    public TradeShowAdapter(Context context, List<BannerResponse.BannerGroup.HomeInfoExhibition> products, String categoryId) {
        this.context = context;
        this.products = products;
        this.categoryId = categoryId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // `viewType` 0 (position 0) builds the header and 1 builds an exhibition row; any other
        // value returns null.
        if (viewType == 0) {
            View rootView = View.inflate(context, R.layout.home_trade_show_title, null);
            return new TradeShowTitleHolder(rootView);
        } else if (1 == viewType) {
            View rootView = View.inflate(context, R.layout.home_trade_show_item, null);
            return new TradeShowItemHolder(rootView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TradeShowTitleHolder) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
            ((TradeShowTitleHolder) holder).title.setTypeface(tf);
            ((TradeShowTitleHolder) holder).moreButton.setOnClickListener(this);
        } else if (holder instanceof TradeShowItemHolder) {
            // Index position - 1 skips the header, so position 1 shows `products[0]`. An empty
            // image URL shows the placeholder, and any other value is loaded with Glide.
            if (products.get(position - 1).getImageUrl().equals("")) {
                ((TradeShowItemHolder) holder).image.setImageResource(R.mipmap.img_product_placeholder);
            } else {
                Glide.with(context).load(products.get(position - 1).getImageUrl()).into(((TradeShowItemHolder) holder).image);
            }
            ((TradeShowItemHolder) holder).title.setText(products.get(position - 1).getExhName());
            ((TradeShowItemHolder) holder).startTime.setText(products.get(position - 1).getStartTime());
            String endTime = products.get(position - 1).getEdate();
            // Drops the first five characters of the end date before it is shown after a tilde; a
            // string shorter than five characters makes `substring` throw.
            String realEndTime = endTime.substring(5);
            ((TradeShowItemHolder) holder).endTime.setText("~" + realEndTime);
            ((TradeShowItemHolder) holder).country.setText(products.get(position - 1).getCountry());
            // Only positions 1 to 3 set a colour bar background. Later positions leave it
            // unchanged, so a recycled holder keeps whatever it had before.
            switch (position) {
                case 1:
                    ((TradeShowItemHolder) holder).colorBar.setBackgroundResource(R.drawable.home_gradient_light_green);
                    break;
                case 2:
                    ((TradeShowItemHolder) holder).colorBar.setBackgroundResource(R.drawable.home_gradient_light_pink);
                    break;
                case 3:
                    ((TradeShowItemHolder) holder).colorBar.setBackgroundResource(R.drawable.home_gradient_light_blue);
                    break;
            }
            // The row listener reads `getAdapterPosition()` at click time, minus 1 for the header,
            // so it follows the row's current place rather than the position it was bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("ed_id", products.get(holder.getAdapterPosition()-1).getId());
                    String message = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    // The tracked page path joins the in-app language preference, a fixed path and
                    // this row's start time.
                    String exName = products.get(holder.getAdapterPosition()-1).getStartTime();
                    AnalyticsTracker.trackPageView(context,message+"/線上展覽/主頁/"+"All-"+exName);
                    intent.putExtra("webview_title", context.getResources().getString(R.string.templete_exhibition_detail));
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so an empty list still shows the header.
        return products.size() + 1;
    }

    @Override
    public void onClick(View view) {
        // Opens the full trade show list for `categoryId`, with the type extra fixed to "1".
        Intent intent = new Intent(context, TradeShowActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("trade_show_type", "1");
        context.startActivity(intent);
    }

    class TradeShowTitleHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView moreButton;

        public TradeShowTitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.home_trade_news_item_title);
            moreButton = (TextView) itemView.findViewById(R.id.home_trade_news_item_more);
        }
    }

    class TradeShowItemHolder extends RecyclerView.ViewHolder {
        private View colorBar;
        private ImageView image;
        private TextView title;
        private TextView startTime;
        private TextView endTime;
        private TextView country;

        public TradeShowItemHolder(View itemView) {
            super(itemView);
            colorBar = itemView.findViewById(R.id.home_trade_news_item_color_bar);
            image = (ImageView) itemView.findViewById(R.id.home_trade_news_item_img);
            title = (TextView) itemView.findViewById(R.id.home_trade_news_item_title);
            startTime = (TextView) itemView.findViewById(R.id.home_trade_news_item_start_time);
            endTime = (TextView) itemView.findViewById(R.id.home_trade_news_item_end_time);
            country = (TextView) itemView.findViewById(R.id.home_trade_news_item_country);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an exhibition row.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
