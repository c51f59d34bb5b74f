/*
 * Runs a news search in two chained POST requests and turns the answer into a NewsListResponse.
 * searchNews first posts to the time endpoint. Only on status "OK" does it derive buyId from the
 * returned time with AppUtils.getEncryptedBuyerId, then post the keyword, search type, page index
 * and app language to the search endpoint. Both requests run on AsyncTask's shared thread pool.
 * The SearchNewsCallback is called only after a search answer has parsed completely, and it
 * receives the items from the answer's data array in order.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.NewsListResponse;

public class SearchNewsApi {
    /**
     * May be null, in which case a parsed result is built but not delivered.
     */
    private SearchNewsCallback callback;
    private Context context;
    /**
     * Assigned a new object as soon as a search answer arrives, before parsing, so after a parse
     * failure it holds a partly filled result.
     */
    private NewsListResponse searchNewsData;

    public SearchNewsApi(Context context, SearchNewsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * pageIndex is sent as a string under pindex. The time request always passes true for the
     * flag; waitDialog goes only to the search request.
     */
    public void searchNews(String keyword, String searchType, String pageIndex, boolean waitDialog) {

        JSONObject postData1 = new JSONObject();
        try {
            //Fill appId here
            postData1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/other/getTime.jsp", "POST", postData1,true,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            // Non-JSON text, or a reply without "status", lands in the outer catch
                            // and is only printed.
                            JSONObject jsonObject = new JSONObject(result);

                            // A non-OK status stops here: the search is not sent and the callback
                            // is not called.
                            if (!jsonObject.getString("status").equals("OK")) {
                                return;
                            }else {
                                // buyId is computed before the body is created, outside the inner
                                // try, so a missing "time" is handled by the outer catch rather
                                // than the inner one.
                                String time = jsonObject.getString("time");
                                String buyId = AppUtils.getEncryptedBuyerId(context, time);

                                JSONObject postData2 = new JSONObject();
                                try {
                                    postData2.put("appId", "YOUR_APP_ID");
                                    postData2.put("buyId", buyId);

                                    postData2.put("keyword", keyword);

                                    {
                                        // category is always sent as an empty array.
                                        JSONArray categoryArray = new JSONArray();
                                        postData2.put("category", categoryArray);
                                    }

                                    // Only keyword, Search_type, pindex and lang carry caller or
                                    // app values; sdate, edate, psize and npage are always empty
                                    // strings.
                                    postData2.put("Search_type", searchType);
                                    postData2.put("sdate", "");
                                    postData2.put("edate", "");
                                    postData2.put("pindex", pageIndex);
                                    postData2.put("psize", "");
                                    postData2.put("npage", "");

                                    // The language is read through AppUtils.getPref under the key
                                    // lang_in_app, with "zh" passed as the third argument.
                                    String langInApp = AppUtils.getPref(context, "lang_in_app", "zh");
                                    postData2.put("lang", langInApp);

                                    // Do your api call with this JSONObject
                                    new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/search/snews.jsp", "POST", postData2,waitDialog,
                                            new JsonRequestTask.Callback() {
                                                @Override
                                                public void onSuccess(String result) {

                                                    searchNewsData = new NewsListResponse();

                                                    try {

                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // status, statusText, appId, result_num and psize
                                                        // are all required, and the reply's psize is stored
                                                        // through setTotalPages. A missing key stops parsing
                                                        // in the catch below, and nothing is delivered.
                                                        searchNewsData.setStatus(jsonObject.getString("status"));
                                                        searchNewsData.setStatusText(jsonObject.getString("statusText"));
                                                        searchNewsData.setAppId(jsonObject.getString("appId"));
                                                        searchNewsData.setResultNum(jsonObject.getString("result_num"));
                                                        searchNewsData.setTotalPages(jsonObject.getString("psize"));

                                                        ArrayList<NewsListResponse.NewsItem> newsList = new ArrayList<>();
                                                        searchNewsData.setNewsList(newsList);
                                                        // data is optional; without it the result carries an
                                                        // empty list. Example: a data array of two objects
                                                        // yields two NewsItem entries in the same order.
                                                        if (jsonObject.has("data")) {
                                                            JSONArray testArray = jsonObject.getJSONArray("data");
                                                            for (int a = 0; a < testArray.length(); a++) {

                                                                JSONObject testObject = testArray.getJSONObject(a);

                                                                NewsListResponse.NewsItem testObj = new NewsListResponse.NewsItem();

                                                                // Every item needs news_id, headline, news_pic,
                                                                // news_date and news_url, with news_pic stored as
                                                                // the image. One missing key in any item discards
                                                                // the whole result, not just that item.
                                                                testObj.setNewsId(testObject.getString("news_id"));
                                                                testObj.setHeadline(testObject.getString("headline"));
                                                                testObj.setImage(testObject.getString("news_pic"));
                                                                testObj.setNewsDate(testObject.getString("news_date"));
                                                                testObj.setNewsUrl(testObject.getString("news_url"));

                                                                newsList.add(testObj);
                                                            }
                                                        }

                                                        Log.d("GetSNewJson", "sNewsData: " + searchNewsData);
                                                        Log.d("GetSNewJson", "sNewsData.appId: " +
                                                                searchNewsData.getAppId());
                                                        Log.d("GetSNewJson", "sNewsData.status: " +
                                                                searchNewsData.getStatus());
                                                        Log.d("GetSNewJson", "sNewsData.statusText: " +
                                                                searchNewsData.getStatusText());
                                                        Log.d("GetSNewJson", "sNewsData.listData: " +
                                                                searchNewsData.getTotalPages());

                                                        // Delivered once parsing succeeds, whatever the
                                                        // status value.
                                                        if (callback != null) {
                                                            callback.onSearchNewsResult(searchNewsData);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String errorMessage) {
                                                }
                                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
