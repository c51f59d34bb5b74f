/*
 * Fills a list whose first row is a title with a "more" button; the remaining rows are industry
 * reports. Each report row shows the report one index lower in the list. Tapping a report opens
 * its news link in InAppBrowserActivity and logs a page view. Tapping "more" opens a page whose
 * address is built from the category ID and code. The adapter itself is the click listener for the
 * "more" button, and both click paths read the app language preference to build the analytics
 * path.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.model.BannerResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

public class IndustryUpdatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The two %s slots are filled in order by catId and catCode in onClick.
     */
    private final String newsUrlFormat = "http://news.example/v1/en/news_home3_app.jsp?CAT_ID=%s&CAT_CODE=%s";
    private final String fontPath = "fonts/mplus-1p-heavy.ttf";

    private Context context;
    private String catId;
    private String catCode;
    private List<BannerResponse.BannerGroup.HomeInfoReport> updates;
    /**
     * getItemViewType returns TYPE_TITLE only for position 0 and TYPE_ITEM for every other
     * position.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_ITEM = 1;

    public IndustryUpdatesAdapter(Context context, String catId, String catCode, List<BannerResponse.BannerGroup.HomeInfoReport> updates) {
        this.context = context;
        this.updates = updates;
        this.catId = catId;
        this.catCode = catCode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any other view type returns null.
        if (TYPE_TITLE == viewType) {
            View view = View.inflate(context, R.layout.home_industry_updates_title, null);
            return new TitleViewHolder(view);
        } else if (TYPE_ITEM == viewType) {
            View view = View.inflate(context, R.layout.home_industry_updates_item, null);
            return new ReportViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int position) {

        if (recyclerViewHolder instanceof TitleViewHolder) {
            // The typeface is loaded from assets again on every bind of the title row.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

            TitleViewHolder titleViewHolder = (TitleViewHolder) recyclerViewHolder;
            titleViewHolder.titleView.setTypeface(typeface);
            titleViewHolder.moreButton.setOnClickListener(this);

        } else if (recyclerViewHolder instanceof ReportViewHolder) {

            // Position 0 is the title, so row p shows updates.get(p - 1); for example, position 1
            // shows the first report. An empty image list shows the placeholder; otherwise Glide
            // loads only the first image.
            if (updates.get(position - 1).getImages().isEmpty()) {
                ((ReportViewHolder) recyclerViewHolder).reportImage.setImageResource(R.mipmap.img_product_placeholder);
            } else {
                Glide
                        .with(context)
                        .load(updates.get(position - 1).getImages().get(0))
                        .into(((ReportViewHolder) recyclerViewHolder).reportImage);
            }

            //最新產業報告標題
            ((ReportViewHolder) recyclerViewHolder).reportTitle.setText(updates.get(position - 1).getTitle());

            //最新產業報告標題日期
            ((ReportViewHolder) recyclerViewHolder).reportTime.setText(updates.get(position - 1).getDate());

            // The listener captures the position it was bound with, and on a tap it reads the
            // report at that position minus one.
            recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //點擊按鈕，需跳轉最新產業消息
                    InAppBrowserActivity.BrowserParams settings = new InAppBrowserActivity.BrowserParams();
                    //返回時，不觸發prompt對話框
                    settings.setShareEnabled(false);

                    InAppBrowserActivity.start(context, updates.get(position - 1).getNewsUrl(), InAppBrowserActivity.defaultColor, settings);
                    Log.d("TaiwanIndustryUpdatesAd", updates.get(position - 1).getTitle());

                    String getPopularTitle = updates.get(position - 1).getTitle();

                    //中or英文
                    String langCode = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    //GA
                    String gaScreenDescription = getPopularTitle;
                    // The page path joins the language code, a fixed news segment and the tapped
                    // report's title, separated by slashes.
                    AnalyticsTracker.trackPageView(context, langCode + "/產業新聞/" + gaScreenDescription);
                }
            });

            // Only report rows at positions 1, 2 and 3 get a gradient. From position 4 on, the
            // switch leaves the bar background unchanged.
            switch (position) {
                case 1:
                    //顏色漸層
                    ((ReportViewHolder) recyclerViewHolder).colorBar.setBackgroundResource(R.drawable.home_gradient_light_green);
                    break;
                case 2:
                    //顏色漸層
                    ((ReportViewHolder) recyclerViewHolder).colorBar.setBackgroundResource(R.drawable.home_gradient_light_pink);
                    break;
                case 3:
                    //顏色漸層
                    ((ReportViewHolder) recyclerViewHolder).colorBar.setBackgroundResource(R.drawable.home_gradient_light_blue);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // With three reports this returns 4: the title at position 0 and the reports at positions
        // 1 to 3. An empty list still shows the title row.
        return updates.size() + 1; // 有標題，後列出產業報告
    }

    @Override
    public void onClick(View view) {

        // This listener is registered only on the title row's more button, and the ID check
        // ignores any other view passed in.
        if (view.getId() == R.id.home_industry_updates_item_more) {
            //判斷查看更多點在哪一個item
            String url = String.format(newsUrlFormat, catId, catCode);

            InAppBrowserActivity.BrowserParams settings = new InAppBrowserActivity.BrowserParams();
            //返回時，不觸發prompt對話框
            settings.setShareEnabled(false);
            InAppBrowserActivity.setCertAssets();

            InAppBrowserActivity.start(context, url, InAppBrowserActivity.defaultColor, settings);

            //中or英文
            String langCode = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            //GA
            String gaScreenDescription = "主頁";
            // Unlike a report tap, the last path segment here is a fixed label rather than a
            // report title.
            AnalyticsTracker.trackPageView(context, langCode + "/產業新聞/" + gaScreenDescription);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Holds the title text and the more button of the single title row.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        //更多按鈕
        private TextView moreButton;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.home_industry_updates_item_title);
            moreButton = (TextView) itemView.findViewById(R.id.home_industry_updates_item_more);
        }
    }

    /**
     * Holds the gradient bar, image, title and date views of one report row.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder {

        //最新產業報告顏色漸層
        private View colorBar;

        private ImageView reportImage;

        //最新產業報告標題
        private TextView reportTitle;

        //最新產業報告日期
        private TextView reportTime;

        public ReportViewHolder(View itemView) {
            super(itemView);

            colorBar = itemView.findViewById(R.id.home_industry_updates_item_color_bar);

            //最新產業報告產品圖片
            reportImage = (ImageView) itemView.findViewById(R.id.home_industry_updates_item_report_img);
            //最新產業報告標題
            reportTitle = (TextView) itemView.findViewById(R.id.home_industry_updates_item_report_title);
            //最新產業報告日期
            reportTime = (TextView) itemView.findViewById(R.id.home_industry_updates_item_report_time);

        }
    }

}
