/*
 * Binds companies to a RecyclerView and, when the banner list is non-empty, inserts banner rows.
 * Every row position is mapped back to a companies index by subtracting the banners before it. A
 * company row opens a detail web view, an inquiry screen or a follow toggle. Inquiry and follow
 * first check stored preferences and may show an alert instead. Follow requests set the flag on
 * the company object and redraw all rows. A banner row shows a banner picked by its position,
 * wrapping round the list, and opens the ad link in an in-app browser after recording a page view.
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
import com.galmebex.edn.cens.app.model.CompanyListResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

/**
 * Shows companies with a banner in every fourth row (positions 3, 7, 11, …) whenever banners is
 * non-empty. Each follow or unfollow request reports its result to a listener of its own, which
 * updates the company that request was sent for.
 */
public class CompanyListAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating rows, loading images with Glide, reading preferences, building dialogs
     * and starting activities.
     */
    private Context context;
    /**
     * Held by reference, not copied: the fragment appends later pages to this same list, so the
     * row count and the positions grow with it after notifyDataSetChanged.
     */
    private List<CompanyListResponse.CompanyItem> companies;


    /**
     * Marker in company names and keywords that applyFontColor rewrites into a coloured font tag
     * before the text goes through Html.fromHtml.
     */
    private final String fontTag = "<font>";

    /**
     * Index into companies of the row whose follow button was last tapped, with banners already
     * subtracted.
     */
    private int selectedPosition = -1;

    /**
     * Must not be null, since size() is called in every bind, count and type lookup; an empty list
     * gives a plain company list with no banner rows.
     */
    private List<AdInfo.AdContent.AdItem> banners;
    /**
     * Used only in log lines and in the analytics path recorded when a banner is tapped.
     */
    private String keyword;



    /**
     * Values returned by getItemViewType and tested in onCreateViewHolder; the two must stay
     * distinct.
     */
    private final int TYPE_COMPANY = 0;
    private final int TYPE_BANNER = 1;

    public CompanyListAdapter(Context context, List<CompanyListResponse.CompanyItem> companies, List<AdInfo.AdContent.AdItem> banners, String keyword) {
        this.context = context;
        this.companies = companies;
        this.banners = banners;
        this.keyword = keyword;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == TYPE_COMPANY){

            View view = View.inflate(context, R.layout.search_result_company_item, null);

            return new CompanyViewHolder(view);



        }else if(viewType == TYPE_BANNER){

            View view = View.inflate(context, R.layout.trade_fairs_shows_banner_item, null);

            return new BannerViewHolder(view);

        }

        // getItemViewType only ever returns TYPE_COMPANY or TYPE_BANNER, so this adapter's own
        // types never reach this line.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof CompanyViewHolder){

            // Row 5 maps to 5 - 5/4 = 4 and row 8 to 8 - 2 = 6; rows 0 to 2 map to themselves, and
            // banner rows (3, 7, …) never reach this branch.
            final int realPosition;

            // 每 4 個位置有一個廣告，扣掉前面的廣告數量
            realPosition = banners.size() > 0 ? position - (position / 4) : position;

            // An empty URL shows a built-in icon instead of a Glide load; getImageUrl must not
            // return null, because equals is called on it.
            if(companies.get(realPosition).getImageUrl().equals("")){

                ((CompanyViewHolder)holder).companyImage.setImageResource(R.mipmap.icon_channel_auto_parts_active);

            }else{

                Glide.with(context).load(companies.get(realPosition).getImageUrl()).into(((CompanyViewHolder)holder).companyImage);


            }

            ((CompanyViewHolder)holder).companyDescription.setText(Html.fromHtml(applyFontColor(companies.get(realPosition).getKeyword())));

            ((CompanyViewHolder)holder).companyName.setText(Html.fromHtml(applyFontColor(companies.get(realPosition).getCompanyName())));


            // Only the exact string "1" shows the following icon; any other value shows the
            // add-follow icon.
            if(companies.get(realPosition).getFollowing().equals("1")){

                ((CompanyViewHolder)holder).followButton.setImageResource(R.mipmap.btn_following);

            }else{

                ((CompanyViewHolder)holder).followButton.setImageResource(R.mipmap.btn_add_follow);

            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read again at tap time instead of reusing realPosition from
                    // binding, because the row may have moved since; NO_POSITION means the row has
                    // no current position and the tap is ignored.
                    int realPosition = holder.getAdapterPosition();
                    if (realPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // 若超過廣告位一個，扣掉前面的廣告數量
                    if (banners.size() > 0 && holder.getAdapterPosition() > 3) {

                        // Same mapping as at bind time; the > 3 test only skips rows 0 to 2, where
                        // position / 4 is already 0.
                        realPosition = holder.getAdapterPosition() - (holder.getAdapterPosition() / 4);

                    }

                    // The web view gets the company's supId and a company-detail title as extras.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("supId", companies.get(realPosition).getSupId());
                    intent.putExtra("webview_title", context.getResources().getString(R.string.templete_company_detail));
                    context.startActivity(intent);


                }
            });

            // 線上詢價
            ((CompanyViewHolder)holder).inquiryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resolved at tap time like the row click, then mapped to a companies index
                    // before the permission checks.
                    int realInquiryPosition = holder.getAdapterPosition();
                    if (realInquiryPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // 若超過廣告位一個，扣掉前面的廣告數量
                    if (banners.size() > 0 && holder.getAdapterPosition() > 3) {

                        realInquiryPosition = holder.getAdapterPosition() - (holder.getAdapterPosition() / 4);

                    }

                    // identity defaults to "visitor" when unset. Buyers need registration_status
                    // "1"; suppliers need a stored buy_id or buy_account and then the same status.
                    // Visitors get a login alert, and any other identity value does nothing.
                    if(AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                        //Buyer
                        if( AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            /* 已付費 */
                            openInquiry(realInquiryPosition);
                        }else  {
                            /* 未付費 */
                            new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null).show();
                        }
                    }else if(AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                        //Visitor
                        new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.not_login))
                            .setPositiveButton(R.string.ok, null).show();
                    }else if(AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                        //Supplier
                        if(AppUtils.getPref(context, "buy_id", "").equals("") &&
                                AppUtils.getPref(context, "buy_account", "").equals("") ) {
                            //Supplier
                            new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                    .setPositiveButton(R.string.ok, null).show();
                        }else if( AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            /* 已付費 */
                            openInquiry(realInquiryPosition);
                        }else  {
                            /* 未付費 */
                            new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null).show();
                        }
                    }
                }
            });


            // 加入/取消追蹤
            ((CompanyViewHolder)holder).followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored and mapped before the NO_POSITION test below, so the field can hold a
                    // stale value when that test fails.
                    selectedPosition = holder.getAdapterPosition();

                    // 若超過廣告位一個，扣掉前面的廣告數量
                    if (banners.size() > 0 && holder.getAdapterPosition() > 3) {

                        selectedPosition = selectedPosition - (selectedPosition / 4);

                    }

                    // Excludes NO_POSITION (-1); the permission rules then match those of the
                    // inquiry button, with toggleFollow in place of openInquiry.
                    if (holder.getAdapterPosition() > -1) {


                        if(AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                            //Buyer
                            if( AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                                /* 已付費 */
                                toggleFollow(selectedPosition);
                            }else  {
                                /* 未付費 */
                                new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.inquiry_not_advmember))
                                        .setPositiveButton(R.string.ok, null).show();
                            }
                        }else if(AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                            //Visitor
                            new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.not_login))
                                    .setPositiveButton(R.string.ok, null).show();
                        }else if(AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                            //Supplier
                            if(AppUtils.getPref(context, "buy_id", "").equals("") &&
                                    AppUtils.getPref(context, "buy_account", "").equals("") ) {
                                //Supplier
                                new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                        .setPositiveButton(R.string.ok, null).show();
                            }else if( AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                                /* 已付費 */
                                toggleFollow(selectedPosition);
                            }else  {
                                /* 未付費 */
                                new AlertDialog.Builder(context, R.style.CensThemeDialog).setTitle(R.string.alert)
                                        .setMessage(context.getString(R.string.inquiry_not_advmember))
                                        .setPositiveButton(R.string.ok, null).show();
                            }
                        }
                    }
                }
            });
        }else if(holder instanceof  BannerViewHolder) {

            // Row 3 takes banner (4/4 - 1) = 0, row 7 takes 1 and row 11 takes 2; with two
            // banners, row 11 wraps to 2 % 2 = 0.
            if (banners.size() > 0) {
                Glide.with(context).load(banners.get(((position+1)/4 - 1) % banners.size()).getAdImage()).into(((BannerViewHolder)holder).bannerImage);
            }


            ((BannerViewHolder)holder).bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("SearchResultComp","SearchResultCompBANNER");

                    InAppBrowserActivity.BrowserParams browserOptions = new InAppBrowserActivity.BrowserParams();
                    // Sharing is turned off in the in-app browser for ad links.
                    browserOptions.setShareEnabled(false);

                    Log.d("SearchResultCompListIte",keyword);

                    // The link and the ad ID come from the same wrapped banner index as the image,
                    // so the tap always matches what is shown.
                    String adUrl = banners.get(((position+1)/4 - 1) % banners.size()).getAdLink();
                    Log.d("SearchResultCompListIte",adUrl);

                    //獲取廣告ID
                    String adID = banners.get(((position+1)/4 - 1) % banners.size()).getAdId();
                    String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    // The page view is recorded before the browser starts, with a path built from
                    // the language, the keyword and the banner's ad ID.
                    AnalyticsTracker.trackPageView(context,  lang + "廣告"+ "/"+"搜尋結果" + " - " +"公司"+ "/"+keyword+"/"+adID);


                    InAppBrowserActivity.start(context, adUrl, InAppBrowserActivity.defaultColor, browserOptions);




                }
            });
        }
    }


    /***************************************************
     * 啟動線上詢價頁面
     **************************************************/
    private void openInquiry(int position) {
        // position must already be a companies index with banners subtracted; the inquiry screen
        // gets the company's supId as product_company_id.
        Intent intent = new Intent(context, InquiryToActivity.class);
        intent.putExtra("inquiry_type", "company");
        intent.putExtra("product_company_id", companies.get(position).getSupId());
        intent.putExtra("from", "搜尋結果/產品");
        context.startActivity(intent);
    }



    /**
     * Adds one banner row after each full group of three companies, so a list ending on a full
     * group ends with a banner. 8 companies give 8 + 2 = 10 rows, with banners at 3 and 7. 6
     * companies give 8, ending with a banner. 25 companies give 33.
     */
    @Override
    public int getItemCount() {

        int maxCount = companies.size();

        if(banners.size() > 0){

            maxCount = companies.size() + (companies.size() / 3);



        }


        return maxCount;

    }

    @Override
    public int getItemViewType(int position) {

        if(banners.size() <= 0){

            return TYPE_COMPANY;

        }else{

            // Positions 3, 7, 11, … are banners; this must agree with the subtraction in
            // onBindViewHolder and the count in getItemCount.
            if(position % 4 != 3){

                return TYPE_COMPANY;

            }else{

                return TYPE_BANNER;

            }
        }
    }




    /**
     * Each "<font>" becomes a font tag carrying the colour as ContextCompat's ARGB integer in
     * decimal, so opaque black would give "<font color=-16777216>"; description must not be null.
     */
    private String applyFontColor(String description) {

        //搜尋的關鍵字上色
        return  (description.replace(fontTag, "<font color="+ ContextCompat.getColor(context, R.color.color1)+">"));

    }


    /**
     * Holds the five views of a company row, looked up once per inflated row so binding does not
     * search the layout again.
     */
    private class CompanyViewHolder extends RecyclerView.ViewHolder{

        private ImageView companyImage;
        private TextView companyDescription;
        private TextView companyName;
        private TextView inquiryButton;
        private ImageView followButton;

        public CompanyViewHolder(View itemView) {
            super(itemView);

            companyImage = (ImageView)itemView.findViewById(R.id.search_result_company_list_item_image);
            companyName = (TextView)itemView.findViewById(R.id.search_result_company_list_item_company_name);
            companyDescription = (TextView)itemView.findViewById(R.id.search_result_company_list_item_company_desciption);
            inquiryButton = (TextView)itemView.findViewById(R.id.search_result_company_list_item_inquiry);
            followButton = (ImageView)itemView.findViewById(R.id.search_result_company_list_item_following);


        }


    }

    /**
     * Holds the single image view of a banner row.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder{

        private ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);

            bannerImage = (ImageView)itemView.findViewById(R.id.trade_fairs_shows_item_banner);

        }
    }


    /**
     * Only "0" takes the follow path; any other value, "1" included, sends an unfollow request.
     * Each path starts the request, then records an analytics event labelled "supId - company
     * name"; the flag itself changes only in the request listener.
     */
    private void toggleFollow(int position) {


        //要加入追蹤(0代表沒有追蹤)
        if(companies.get(position).getFollowing().equals("0")){

            //加入追蹤
            followCompany(companies.get(position));

            //參數1:公司ID
            //參數2:公司名稱
            String label = companies.get(position).getSupId() +" - "+companies.get(position).getCompanyName();
            String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            AnalyticsTracker.trackEvent(context, "商業互動 - 公司", "追蹤公司", label, lang+"/搜尋/搜尋結果/公司") ;



        }else{ //要取消追蹤(1代表已追蹤)


            //取消追蹤
            unfollowCompany(companies.get(position));

            //參數1:公司ID
            //參數2:公司名稱
            String label = companies.get(position).getSupId() +" - "+companies.get(position).getCompanyName();
            String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            AnalyticsTracker.trackEvent(context, "商業互動 - 公司", "取消追蹤公司", label,  lang+"/搜尋/搜尋結果/公司") ;



        }

    }

    /**
     * The listener captures the company object rather than a position, so the result updates the
     * right company even if rows shift or more pages arrive before it.
     */
    private void followCompany(final CompanyListResponse.CompanyItem company) {

        new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object object) {

                // Marks the company followed only when status is "OK", then redraws everything.
                // Other statuses leave the button unchanged.
                FollowResponse response = (FollowResponse) object;

                //因為是加入追蹤，所以if status=="OK"，就要刷新頁面
                if(response.getStatus().equals("OK")){

                    company.setFollowing("1");
                    notifyDataSetChanged();
                }
            }
        }).insertFavorite("2",company.getSupId(),true); //進行公司追蹤

    }

    private void unfollowCompany(final CompanyListResponse.CompanyItem company) {

        // Like followCompany, the listener updates the captured company object rather than an
        // index.
        new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object object) {

                DelFavoriteResponse response = (DelFavoriteResponse) object;

                //因為是取消追蹤，所以if status=="OK"，就要刷新頁面
                if(response.getStatus().equals("OK")){

                    // Any status other than "OK" leaves the flag as it was, so the row keeps
                    // showing as followed.
                    company.setFollowing("0");
                    notifyDataSetChanged();
                }
            }
        }).delFavorite("2",company.getSupId(),true);    //取消公司追蹤

    }
}
