/*
 * Loads the home screen content for a category. A time request yields the server time,
 * AppUtils.getEncryptedBuyerId derives the buyer id from it, and a second POST sends that id with
 * the category and language. The reply is parsed into a new BannerResponse whose BannerGroup gets
 * lists of banners, exhibitions, hot, new and recommended products and reports, each only when its
 * key is present. The result is stored in homeInfo and handed first to the PayloadCallback, then,
 * when one was given, to the DataCallback with just the banner list.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.AppConfig.LanguageConfig;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.BannerResponse;

/**
 * API 說明：取得首頁資訊接口
 */

public class HomeInfoFetcher {

    private Context context;
    /**
     * Receives the whole BannerResponse; it is null-checked before use.
     */
    private PayloadCallback listener;
    /**
     * Receives only the banner list. It stays null when the two-argument constructor is used, and
     * that call is then skipped.
     */
    private DataCallback secondaryListener;

    /**
     * Replaced with a new object on every home reply; after a parse error it keeps the partial
     * result.
     */
    private BannerResponse homeInfo;

    public HomeInfoFetcher(Context context, PayloadCallback Listener) {
        this.context = context;
        this.listener = Listener;
    }

    /**
     * Use this form when a second consumer needs only the banners. Both callbacks are fed from the
     * same parsed reply.
     */
    public HomeInfoFetcher(Context context, PayloadCallback Listener, DataCallback secondaryCallback) {
        this.context = context;
        this.listener = Listener;
        this.secondaryListener = secondaryCallback;
    }

    /**
     * catId is sent unchanged. Unlike the favourite fetchers, isProgressModal is passed to both
     * the time request and the home request.
     */
    public void fetch(final String catId, final boolean isProgressModal) {

        final JSONObject objTime = new JSONObject();

        try {
            objTime.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The time request must finish first, since the buyId sent next depends on its "time"
        // value.
        new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/other/getTime.jsp", "POST", objTime, isProgressModal, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject json = new JSONObject(result);
                    String status = json.getString("status");

                    // Only an exact "OK" continues; anything else ends the chain with no home
                    // request and no callback.
                    if (!status.equals("OK")) {
                        return;
                    }

                    final String serverTime = json.getString("time");
                    // The encrypted id is built from the server's time string together with the
                    // context.
                    final String account = AppUtils.getEncryptedBuyerId(context, serverTime);

                    final JSONObject jsonObject = new JSONObject();

                    jsonObject.put("appId", "YOUR_APP_ID");
                    jsonObject.put("buyId", account);
                    jsonObject.put("catId", catId);
                    // The language comes from LanguageConfig here, not from the lang_in_app
                    // preference the detail fetcher reads.
                    jsonObject.put("lang", LanguageConfig.getLanguage());
                    Log.d("GetHomeInfoJson", "jsonObject in run: " + jsonObject);

                    new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/buyer/homeinfo.jsp", "POST", jsonObject, isProgressModal,
                    new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("GetHomeInfoJson", "GetHomeInfoJson onSuccess: " + result);

                            homeInfo = new BannerResponse();
                            try {
                                JSONObject jsonOut = new JSONObject(result);
                                homeInfo.setStatus(jsonOut.getString("status"));
                                homeInfo.setStatusText(jsonOut.getString("statusText"));
                                homeInfo.setAppId(jsonOut.getString("appId"));

                                // The group is attached before "data" is checked, so getData() is
                                // never null after the envelope parses. This matters for the
                                // secondary callback below.
                                BannerResponse.BannerGroup group = new BannerResponse.BannerGroup();
                                homeInfo.setData(group);

                                // The whole data section is optional. Without it, the callbacks
                                // still fire with the envelope and an empty group.
                                if (jsonOut.has("data")) {
                                    JSONObject dataJson = jsonOut.getJSONObject("data");

                                    //banner
                                    if (dataJson.has("banner")) {
                                        // Each section list is set only when its key exists. A
                                        // missing section leaves that BannerGroup field as the
                                        // group starts it, unlike the favourite fetchers, which
                                        // always attach empty lists.
                                        ArrayList<BannerResponse.BannerGroup.BannerItem> banners = new ArrayList<>();
                                        JSONArray bannerJson = dataJson.getJSONArray("banner");
                                        for (int i = 0; i < bannerJson.length(); i++) {
                                            JSONObject banneritem = (JSONObject) bannerJson.get(i);

                                            BannerResponse.BannerGroup.BannerItem singleBannerItem = new BannerResponse.BannerGroup.BannerItem();
                                            // Every banner field is required. seq is kept as a
                                            // string, so a numeric 3 becomes "3".
                                            singleBannerItem.setSeq(banneritem.getString("seq"));
                                            singleBannerItem.setRef(banneritem.getString("ref"));
                                            singleBannerItem.setAdType(banneritem.getString("adtype"));
                                            singleBannerItem.setTitle(banneritem.getString("title"));
                                            singleBannerItem.setText(banneritem.getString("text"));
                                            singleBannerItem.setLink(banneritem.getString("link"));
                                            // The JSON key "image" goes to setImageUrl.
                                            singleBannerItem.setImageUrl(banneritem.getString("image"));
                                            banners.add(singleBannerItem);
                                        }
                                        // The list is set only after every banner has parsed. A
                                        // failure midway leaves the group without banners.
                                        group.setBanners(banners);
                                    }

                                    //exhibition
                                    if (dataJson.has("exhibitions")) {
                                        ArrayList<BannerResponse.BannerGroup.HomeInfoExhibition> exhibitions = new ArrayList<>();
                                        JSONArray exhibitionJson = dataJson.getJSONArray("exhibitions");
                                        for (int i = 0; i < exhibitionJson.length(); i++) {
                                            JSONObject exhibitionitem = exhibitionJson.getJSONObject(i);
                                            BannerResponse.BannerGroup.HomeInfoExhibition singleExhibtionItem = new BannerResponse.BannerGroup.HomeInfoExhibition();
                                            // Every listed exhibition key is required; one missing
                                            // key aborts the entire reply, not just this item.
                                            singleExhibtionItem.setId(exhibitionitem.getString("id"));
                                            singleExhibtionItem.setExhId(exhibitionitem.getString("exh_id"));
                                            singleExhibtionItem.setExhName(exhibitionitem.getString("exh_name"));
                                            singleExhibtionItem.setExhUrl(exhibitionitem.getString("exh_url"));
                                            singleExhibtionItem.setExhDate(exhibitionitem.getString("exh_date"));
                                            singleExhibtionItem.setImageUrl(exhibitionitem.getString("exh_image"));
                                            singleExhibtionItem.setCountry(exhibitionitem.getString("country"));
                                            // The JSON keys sdate and edate go to setStartTime and
                                            // setEdate respectively.
                                            singleExhibtionItem.setStartTime(exhibitionitem.getString("sdate"));
                                            singleExhibtionItem.setEdate(exhibitionitem.getString("edate"));
                                            exhibitions.add(singleExhibtionItem);
                                        }
                                        group.setTradeShows(exhibitions);
                                    }

                                    //hot_products
                                    if (dataJson.has("hot_products")) {
                                        // Hot products carry no isFollow, unlike new and
                                        // recommended products, so no follow status is set for
                                        // them.
                                        ArrayList<BannerResponse.BannerGroup.HomeInfoHotProduct> hot_products = new ArrayList<>();
                                        JSONArray hot_productsJson = dataJson.getJSONArray("hot_products");
                                        for (int i = 0; i < hot_productsJson.length(); i++) {
                                            JSONObject hot_productsitem = hot_productsJson.getJSONObject(i);
                                            BannerResponse.BannerGroup.HomeInfoHotProduct singleHot_productsItem = new BannerResponse.BannerGroup.HomeInfoHotProduct();
                                            singleHot_productsItem.setId(hot_productsitem.getString("id"));
                                            singleHot_productsItem.setName(hot_productsitem.getString("name"));
                                            // The JSON key "photo" goes to setImageUrl, the same
                                            // as in the new and recommended product sections.
                                            singleHot_productsItem.setImageUrl(hot_productsitem.getString("photo"));
                                            singleHot_productsItem.setLink(hot_productsitem.getString("link"));
                                            singleHot_productsItem.setCompanyName(hot_productsitem.getString("companyName"));
                                            singleHot_productsItem.setModel(hot_productsitem.getString("model"));
                                            hot_products.add(singleHot_productsItem);
                                        }
                                        group.setHotProducts(hot_products);
                                    }

                                    //new_products
                                    if (dataJson.has("new_products")) {
                                        ArrayList<BannerResponse.BannerGroup.HomeInfoNewProduct> new_products = new ArrayList<>();
                                        JSONArray new_productsJson = dataJson.getJSONArray("new_products");
                                        for (int i = 0; i < new_productsJson.length(); i++) {
                                            JSONObject new_productsitem = new_productsJson.getJSONObject(i);
                                            BannerResponse.BannerGroup.HomeInfoNewProduct singleNew_productsItem = new BannerResponse.BannerGroup.HomeInfoNewProduct();
                                            singleNew_productsItem.setId(new_productsitem.getString("id"));
                                            singleNew_productsItem.setName(new_productsitem.getString("name"));
                                            singleNew_productsItem.setImageUrl(new_productsitem.getString("photo"));
                                            singleNew_productsItem.setLink(new_productsitem.getString("link"));
                                            singleNew_productsItem.setCompanyName(new_productsitem.getString("companyName"));
                                            singleNew_productsItem.setModel(new_productsitem.getString("model"));
                                            // isFollow is stored as followStatus text, with
                                            // numbers coerced to strings.
                                            singleNew_productsItem.setFollowStatus(new_productsitem.getString("isFollow"));
                                            new_products.add(singleNew_productsItem);
                                        }
                                        group.setNewProducts(new_products);
                                    }

                                    //reports
                                    if (dataJson.has("reports")) {
                                        ArrayList<BannerResponse.BannerGroup.HomeInfoReport> report = new ArrayList<>();
                                        JSONArray reportJson = dataJson.getJSONArray("reports");
                                        for (int i = 0; i < reportJson.length(); i++) {
                                            JSONObject reportitem = reportJson.getJSONObject(i);
                                            BannerResponse.BannerGroup.HomeInfoReport singleReportItem = new BannerResponse.BannerGroup.HomeInfoReport();
                                            // A report needs id, title, date and news_url; image
                                            // and category may be absent.
                                            singleReportItem.setId(reportitem.getString("id"));

                                            // The images are a plain string array. For example,
                                            // ["a.jpg","b.jpg"] gives 2 image strings in order,
                                            // and without the key, setImages is not called.
                                            if (reportitem.has("image")) {
                                                ArrayList<String> images = new ArrayList<>();
                                                JSONArray imageJson = reportitem.getJSONArray("image");
                                                for (int j = 0; j < imageJson.length(); j++) {
                                                    images.add(imageJson.getString(j));
                                                }
                                                singleReportItem.setImages(images);
                                            }

                                            singleReportItem.setTitle(reportitem.getString("title"));

                                            // Each category needs both id and name. An empty array
                                            // gives an empty list, while an absent key leaves the
                                            // categories unset.
                                            if (reportitem.has("category")) {
                                                ArrayList<BannerResponse.BannerGroup.HomeInfoReport.HomeInfoReportCategory> categories = new ArrayList<>();
                                                JSONArray categoryJson = reportitem.getJSONArray("category");
                                                for (int j = 0; j < categoryJson.length(); j++) {
                                                    JSONObject categoryItem = categoryJson.getJSONObject(j);
                                                    BannerResponse.BannerGroup.HomeInfoReport.HomeInfoReportCategory singleCategoryItem = new BannerResponse.BannerGroup.HomeInfoReport.HomeInfoReportCategory();
                                                    singleCategoryItem.setId(categoryItem.getString("id"));
                                                    singleCategoryItem.setName(categoryItem.getString("name"));
                                                    categories.add(singleCategoryItem);
                                                }
                                                singleReportItem.setCategories(categories);
                                            }
                                            // These two required keys are read after the optional
                                            // arrays, so a missing date aborts after the images
                                            // and categories were already built.
                                            singleReportItem.setDate(reportitem.getString("date"));
                                            singleReportItem.setNewsUrl(reportitem.getString("news_url"));
                                            report.add(singleReportItem);
                                        }
                                        // Reports are exposed through setIndustryUpdates.
                                        group.setIndustryUpdates(report);
                                    }

                                    //Recommended_Products
                                    if (dataJson.has("Recommended_Products")) {
                                        // The key is matched with its exact capitalisation,
                                        // "Recommended_Products"; another spelling is treated as
                                        // absent.
                                        ArrayList<BannerResponse.BannerGroup.HomeInfoRecommendedProduct> Recommended_Products = new ArrayList<>();
                                        JSONArray Recommended_ProductsJson = dataJson.getJSONArray("Recommended_Products");
                                        for (int i = 0; i < Recommended_ProductsJson.length(); i++) {
                                            JSONObject Recommended_Productsitem = Recommended_ProductsJson.getJSONObject(i);
                                            BannerResponse.BannerGroup.HomeInfoRecommendedProduct singleRecommended_productsItem = new BannerResponse.BannerGroup.HomeInfoRecommendedProduct();
                                            singleRecommended_productsItem.setId(Recommended_Productsitem.getString("id"));
                                            singleRecommended_productsItem.setName(Recommended_Productsitem.getString("name"));
                                            singleRecommended_productsItem.setImageUrl(Recommended_Productsitem.getString("photo"));
                                            singleRecommended_productsItem.setLink(Recommended_Productsitem.getString("link"));
                                            singleRecommended_productsItem.setCompanyName(Recommended_Productsitem.getString("companyName"));
                                            singleRecommended_productsItem.setModel(Recommended_Productsitem.getString("model"));
                                            singleRecommended_productsItem.setFollowStatus(Recommended_Productsitem.getString("isFollow"));
                                            Recommended_Products.add(singleRecommended_productsItem);
                                        }
                                        // Recommended items carry the same fields as new products,
                                        // including followStatus.
                                        group.setRecommendedProducts(Recommended_Products);
                                    }
                                }

                                Log.d("GetHomeInfoJson", "homeInfoData: " + homeInfo);

                                Log.d("GetHomeInfoJson", "homeInfoData.getStatus: " + homeInfo.getStatus());
                                Log.d("GetHomeInfoJson", "homeInfoData.getStatusText: " + homeInfo.getStatusText());
                                Log.d("GetHomeInfoJson", "homeInfoData.appId: " + homeInfo.getAppId());
                                Log.d("GetHomeInfoJson", "homeInfoData.data: " + homeInfo.getData());

                                // The primary callback is always called before the secondary one,
                                // and both see the same parse result.
                                if (listener != null) {
                                    listener.onLoaded(homeInfo);
                                }
                                if (secondaryListener != null) {
                                    // getData() cannot be null here. If the reply had no banner
                                    // section, this passes whatever the group's banner field
                                    // started as.
                                    secondaryListener.onDataLoaded(homeInfo.getData().getBanners());
                                }

                            } catch (JSONException e) {
                                // Any missing required key in the home reply skips both callbacks.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (JSONException e) {
                    // Reached when the time reply is not JSON or lacks status or time, or when
                    // building the request body fails; no home request is sent.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
