/*
 * Feeds a RecyclerView with news search results and, when any banner ads exist, puts a banner row
 * at every fourth position (3, 7, 11, ...). Rows map back to list indexes by arithmetic alone.
 * getItemViewType picks the row kind, and getItemCount adds one banner per three news items.
 * onBindViewHolder turns a position into a news index or a banner index, loads the image with
 * Glide and wires a click that opens the in-app browser. The news list is kept by reference, so
 * items appended to it elsewhere show up once the adapter is notified.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.NewsListResponse;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

public class NewsResultAdapter extends
        RecyclerView.Adapter {

    /**
     * Opening tag that applyFontColor rewrites in each headline to carry the colour resource
     * R.color.color1.
     */
    private final String fontTag = "<font>";
    /**
     * These two view types are the only values getItemViewType returns; onCreateViewHolder returns
     * null for anything else.
     */
    private final int TYPE_NEWS = 0;
    private final int TYPE_BANNER = 1;
	private Context context;
    /**
     * Held without copying, so additions made to this list by its owner appear after a data-set
     * change notice.
     */
    private List<NewsListResponse.NewsItem> newsItems;
    /**
     * Must not be null, since its size is read on every count, type and bind. When empty, it turns
     * off both the banner rows and the position arithmetic that skips them.
     */
    private List<AdInfo.AdContent.AdItem> bannerItems;
    /**
     * Used only to build the analytics page path when a banner is clicked.
     */
    private String keyword;

    public NewsResultAdapter(Context context, List<NewsListResponse.NewsItem> newsList,
			List<AdInfo.AdContent.AdItem> bannerItems, String keyword) {
        this.context = context;
        newsItems = newsList;
		this.bannerItems = bannerItems;
		this.keyword = keyword;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NEWS) {
            // Inflated with no parent, so the RecyclerView does not apply the root layout params
            // from the XML.
            View itemView = View.inflate(context,
                    R.layout.search_result_news_item, null);
            return new NewsViewHolder(itemView);
        } else if (TYPE_BANNER == viewType) {
            View itemView = View.inflate(context,
					R.layout.trade_fairs_shows_banner_item, null);
            return new BannerViewHolder(itemView);
        }
        return null;
    }

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Banner rows are bound from the raw position; only news rows shift it below.
        int index = position;
        if (holder instanceof NewsViewHolder) {
            // 若有廣告 index減掉廣告的數量
            if (bannerItems.size() > 0) {
                // Subtracts the banner rows above this row. Position 5 has one banner (at 3) above
                // it, so 5 - 5/4 = 4; position 9 gives 9 - 2 = 7.
                index -= index / 4;
            }
			// An empty image URL shows the bundled placeholder instead of a Glide load.
			if (newsItems.get(index).getImage().equals("")) {
                ((NewsViewHolder) holder).image
						.setImageResource(R.mipmap.img_product_placeholder);
			} else {
                Glide.with(context)
                        .load(newsItems.get(index).getImage())
                        .into(((NewsViewHolder) holder).image);
            }
            ((NewsViewHolder) holder).title.setText(Html
                    .fromHtml(applyFontColor(newsItems.get(index).getHeadline())));
            ((NewsViewHolder) holder).date.setText(newsItems.get(index)
                    .getNewsDate());
            // The click reads the adapter position at click time, not the bound position, then
            // applies the same banner offset; for example, clicked row 6 gives 6 - 1 = 5.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // 減掉banner佔的數量
                    if (bannerItems.size() > 0) {
                        pos -= (pos / 4);
                    }
                    // Articles open in the in-app browser with sharing turned off.
                    InAppBrowserActivity.BrowserParams options = new InAppBrowserActivity.BrowserParams();
					options.setShareEnabled(false);
                    InAppBrowserActivity.start(context, newsItems
                            .get(pos).getNewsUrl(),
							InAppBrowserActivity.defaultColor, options);
				}
			});
		} else if (holder instanceof BannerViewHolder) {
            // Banner rows only exist when the list is non-empty; the click listener below is
            // attached either way.
            if (bannerItems.size() > 0) {
                // Banner index is ((position + 1) / 4 - 1) modulo the banner count. Position 3
                // gives 0, 7 gives 1 and 11 gives 2; with two banners, 11 wraps to 0, so banners
                // repeat in order down the list.
                Glide.with(context)
                        .load(bannerItems.get(((index + 1) / 4 - 1) % bannerItems.size())
                                .getAdImage())
						.into(((BannerViewHolder) holder).banner);
			}
            ((BannerViewHolder) holder).banner
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Uses the position captured at bind time with the same index formula
							// as the image load, so the link and ad id belong to the banner shown.
							int pos = position;
							Log.d("SearchResultNewsList", "SearchResultCompBANNER");
							InAppBrowserActivity.BrowserParams options = new InAppBrowserActivity.BrowserParams();
							options.setShareEnabled(false);
							String url = bannerItems.get(((pos + 1) / 4 - 1)
									% bannerItems.size()).getAdLink();
							Log.d("SearchResultNewsListIte", url);
							String adId = bannerItems.get(((pos + 1) / 4 - 1)
									% bannerItems.size()).getAdId();
							// The stored app language prefixes the analytics path;
							// DEFAULT_LANGUAGE is used when none is stored.
							String langValue = AppUtils.getPref(
									context, "lang_in_app",
									AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

                            // The page path joins the language, a fixed ad label, the search
                            // keyword and the banner's ad id.
                            AnalyticsTracker.trackPageView(context,
                                    langValue + "廣告/搜尋結果 - 產業新聞/" + keyword + "/"
                                            + adId);

                            InAppBrowserActivity.start(context, url,
									InAppBrowserActivity.defaultColor, options);
						}
					});
		}
	}

	/**
	 * Each <font> occurrence becomes a font tag whose color attribute is the resolved int of
	 * R.color.color1, written in decimal; Html.fromHtml in the bind step then renders it.
	 * Headlines without the tag pass through unchanged.
	 */
	private String applyFontColor(String string) {
		String colorStr = string.replace(
                fontTag,
				"<font color="
                        + android.support.v4.content.ContextCompat.getColor(
								context, R.color.color1) + ">");
        return colorStr;
    }

    /**
     * Must agree with getItemViewType and the index arithmetic in onBindViewHolder; changing the 3
     * here without the 4 there misaligns rows and indexes.
     */
    @Override
    public int getItemCount() {
        // Worked counts with banners present: 8 news gives 8 + 2 = 10 rows (banners at 3 and 7). 7
        // news gives 9. 3 news gives 4, ending on a trailing banner slot. 25 news gives 33.
        int count = newsItems.size();
        if (bannerItems.size() > 0) {
            // 加上廣告的數量
            count += (newsItems.size() / 3);
        }
        return count;
    }

	@Override
	public int getItemViewType(int position) {
        if (bannerItems.size() > 0) {
            // Every fourth row, counting from zero, is a banner.
            if (position % 4 != 3) {
                return TYPE_NEWS;
            } else {
                return TYPE_BANNER;
            }
        } else {
            return TYPE_NEWS;
        }
    }

    /**
     * Caches the three views of a news row so binding doesn't repeat findViewById lookups.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView date;

        public NewsViewHolder(View itemView) {
            super(itemView);
			image = (ImageView) itemView
					.findViewById(R.id.search_result_news_list_item_image);
			title = (TextView) itemView
					.findViewById(R.id.search_result_news_list_item_title);
			date = (TextView) itemView
					.findViewById(R.id.search_result_news_list_item_date);
		}
	}

    /**
     * Holds the single image that shows a banner and takes its click.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (ImageView) itemView
					.findViewById(R.id.trade_fairs_shows_item_banner);
        }
    }
}
