/*
 * Fetches result counts for a keyword through two chained POST requests. The time endpoint is
 * called first. Only on status "OK" is the count endpoint called, with the keyword and a buyId
 * derived from the returned time by AppUtils.getEncryptedBuyerId. Both requests run on AsyncTask's
 * shared thread pool. The parsed counts reach the SearchResultNumCallback as a
 * SearchCountsResponse only when every expected key is present.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.SearchCountsResponse;

public class SearchResultNumApi {
    /**
     * May be null; a parsed result is then built but not delivered.
     */
    private SearchResultNumCallback callback;
    private Context context;
    /**
     * Set to a new object before each answer is parsed, so after a parse failure it holds a partly
     * filled result.
     */
    private SearchCountsResponse searchResultNumData;

    public SearchResultNumApi(Context context, SearchResultNumCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The time request always passes true for the flag; waitDialog applies only to the count
     * request. A null keyword leaves its key out of the body.
     */
    public void searchResultNum(String keyword, boolean waitDialog) {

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

                            // Text that is not JSON throws into the outer catch, which only prints
                            // the trace.
                            JSONObject jsonObject = new JSONObject(result);

                            // A non-OK status ends the flow: nothing is posted to the count
                            // endpoint and no callback follows.
                            if (!jsonObject.getString("status").equals("OK")) {
                                return;
                            }else {
                                // This runs outside the inner try, so a missing "time" is caught
                                // by the outer catch and only printed.
                                String time = jsonObject.getString("time");
                                String buyId = AppUtils.getEncryptedBuyerId(context, time);

                                JSONObject postData2 = new JSONObject();
                                try {
                                    postData2.put("appId", "YOUR_APP_ID");
                                    postData2.put("buyId", buyId);

                                    // The body holds just appId, buyId and keyword.
                                    postData2.put("keyword", keyword);

                                    // Do your api call with this JSONObject
                                    new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/search/getnum.jsp", "POST", postData2,waitDialog,
                                            new JsonRequestTask.Callback() {
                                                @Override
                                                public void onSuccess(String result) {

                                                    searchResultNumData = new SearchCountsResponse();

                                                    try {

                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // Seven keys are required: status, statusText,
                                                        // appId, prd_num, sup_num, news_num and isFollow.
                                                        // All are kept as strings, and if any is missing the
                                                        // catch prints the trace and the callback is not
                                                        // called.
                                                        searchResultNumData.setStatus(jsonObject.getString("status"));
                                                        searchResultNumData.setStatusText(jsonObject.getString("statusText"));
                                                        searchResultNumData.setAppId(jsonObject.getString("appId"));
                                                        searchResultNumData.setPrdNum(jsonObject.getString("prd_num"));
                                                        searchResultNumData.setSupNum(jsonObject.getString("sup_num"));
                                                        searchResultNumData.setNewsNum(jsonObject.getString("news_num"));
                                                        searchResultNumData.setIsFollow(jsonObject.getString("isFollow"));

                                                        Log.d("GetSearchResultNumJson", "forgetData: " + searchResultNumData);
                                                        Log.d("GetSearchResultNumJson", "forgetData.appId: " +
                                                                searchResultNumData.getAppId());
                                                        Log.d("GetSearchResultNumJson", "forgetData.status: " +
                                                                searchResultNumData.getStatus());
                                                        Log.d("GetSearchResultNumJson", "forgetData.statusText: " +
                                                                searchResultNumData.getStatusText());

                                                        // Delivered for any status value once all keys have
                                                        // been read.
                                                        if (callback != null) {
                                                            callback.onSearchResultNumResult(searchResultNumData);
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
