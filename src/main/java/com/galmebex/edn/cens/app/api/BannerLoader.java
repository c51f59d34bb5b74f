/*
 * Builds a banner request from a category, a position and an ads flag, posts it as JSON through
 * JsonRequestTask, and turns the reply into an AdInfo that holds ad items and product details.
 * loadBanner assembles the body, starts the task on AsyncTask's thread pool and returns at once.
 * The anonymous callback later parses the response and hands the result to the DataCallback given
 * to the constructor. The parsed AdInfo is kept in bannerData, which each parsed response
 * replaces, so overlapping calls write to the same field.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.model.AdInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerLoader {
    private Context context;
    /**
     * Receives the parsed AdInfo; when it is null, results are only logged and kept in bannerData.
     */
    private DataCallback listener;
    /**
     * Holds the AdInfo from the latest reply; it is created anew at the start of each onSuccess,
     * before parsing, so a parse error leaves a partly filled object here that is never delivered.
     */
    private AdInfo bannerData;

    private final String logTag = "GetBannerJson";
    /**
     * Sent as AD_Kind in every banner request.
     */
    private final String adType = "2";
    private final boolean cacheable = true;

    public BannerLoader(Context context, DataCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * catId, position and censAds become body fields, and showProgress goes straight to
     * JsonRequestTask; the method returns before any network work is done.
     */
    public void loadBanner(String catId, String position, String censAds, boolean showProgress) {
        // 建立 JSONObject
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "YOUR_APP_ID");
            jsonObject.put("catId", catId);
            jsonObject.put("Position", position);
            jsonObject.put("AD_Kind", adType);
            jsonObject.put("censads", censAds);
            jsonObject.put("lang", AppConfig.LanguageConfig.getLanguage());
            Log.d(logTag, "jsonObject:" + jsonObject );
        } catch (JSONException e) {
            // A failed put is only printed; the request is still sent with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/other/banner.jsp", "POST", jsonObject, showProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        bannerData = new AdInfo();
                        try {
                            // 解析JSON
                            JSONObject jsonResponse = new JSONObject(response);
                            // The reply's status, statusText and appId are stored in the title,
                            // description and image URL slots of AdInfo; the log lines below read
                            // them back under their reply names.
                            bannerData.setTitle(jsonResponse.getString("status"));
                            bannerData.setDescription(jsonResponse.getString("statusText"));
                            bannerData.setImageUrl(jsonResponse.getString("appId"));

                            // Content is attached even when the reply has no data object, so it is
                            // present after any reply that parses this far.
                            AdInfo.AdContent content = new AdInfo.AdContent();
                            bannerData.setContent(content);

                            // Only a reply with a data object reaches the listener; without one,
                            // bannerData keeps its empty content and nothing is delivered.
                            if (jsonResponse.has("data")) {
                                JSONObject data = jsonResponse.getJSONObject("data");
                                // Both lists are attached before they are filled, so a missing
                                // items or products key leaves an empty list rather than null; for
                                // example, data with three items and no products gives an item
                                // list of 3 and a detail list of 0.
                                ArrayList<AdInfo.AdContent.AdItem> itemList = new ArrayList<>();
                                content.setItems(itemList);
                                if (data.has("items")) {
                                    JSONArray itemsArray = data.getJSONArray("items");
                                    for (int i = 0; i < itemsArray.length(); i++) {
                                        JSONObject itemObj = itemsArray.getJSONObject(i);
                                        AdInfo.AdContent.AdItem item = new AdInfo.AdContent.AdItem();
                                        itemList.add(item);
                                        // Every item must carry adid, adtype, adtitle, adtext,
                                        // adlink and adimage; getString throws on a missing key,
                                        // which ends parsing and skips the listener. adtype fills
                                        // the item's name.
                                        item.setAdId(itemObj.getString("adid"));
                                        item.setAdName(itemObj.getString("adtype"));
                                        item.setAdTitle(itemObj.getString("adtitle"));
                                        item.setAdDesc(itemObj.getString("adtext"));
                                        item.setAdLink(itemObj.getString("adlink"));
                                        item.setAdImage(itemObj.getString("adimage"));
                                        Log.d(logTag, "AD_LINK" + itemObj.getString("adlink"));
                                    }
                                }

                                ArrayList<AdInfo.AdContent.AdDetail> detailList = new ArrayList<>();
                                content.setDetails(detailList);
                                if (data.has("products")) {
                                    JSONArray detailsArray = data.getJSONArray("products");
                                    for (int i = 0; i < detailsArray.length(); i++) {
                                        JSONObject detailObj = detailsArray.getJSONObject(i);
                                        AdInfo.AdContent.AdDetail detail = new AdInfo.AdContent.AdDetail();
                                        detailList.add(detail);
                                        // Product fields map prd_id to key, product_name to value,
                                        // supId to label and companyName to type; all four are
                                        // required.
                                        detail.setKey(detailObj.getString("prd_id"));
                                        detail.setValue(detailObj.getString("product_name"));
                                        detail.setLabel(detailObj.getString("supId"));
                                        detail.setType(detailObj.getString("companyName"));
                                    }
                                }

                                // Guards get(0), which would throw on an empty item list.
                                if (!bannerData.getContent().getItems().isEmpty()) {
                                    Log.d(logTag, bannerData.getContent().getItems().get(0).getAdName());
                                }

                                Log.d(logTag, "bannerData: " + bannerData);
                                Log.d(logTag, "bannerData.appId: " + bannerData.getImageUrl());
                                Log.d(logTag, "bannerData.status: " + bannerData.getTitle());
                                Log.d(logTag, "bannerData.statusText: " + bannerData.getDescription());
                                Log.d(logTag, "bannerData.data: " + bannerData.getContent());

                                // The listener is optional; with null, the parsed result stays
                                // only in bannerData.
                                if (listener != null) {
                                    listener.onDataLoaded(bannerData);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
