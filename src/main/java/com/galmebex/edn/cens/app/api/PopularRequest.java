/*
 * Fetches popular keyword entries in two chained POSTs. AppUtils.getEncryptedBuyerId turns the
 * server-time reply's "time" value into a buyId, which is sent in a popular-search request. The
 * second task is started from inside the first one's success handler, and only when the time
 * reply's status is "OK". The popular reply is parsed into a PopularData, stored in the
 * popularData field and handed to the PopularCallback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.PopularData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularRequest {
    private Context context;
    /**
     * Replaced on each popular reply; calls on one instance share it.
     */
    private PopularData popularData;
    private PopularCallback callback;

    public PopularRequest(Context context, PopularCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetchPopular(boolean showProgress) {

        // 建立 POST 傳輸資料：從伺服器獲取時間
        JSONObject getTimeObject = new JSONObject();
        try {
            getTimeObject.put("appId","censapp_a");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 設置 JsonRequestTask 來發送請求並處理回應
        new JsonRequestTask(context,"https://www.cens.com/censv1/api/other/getTime.jsp","POST", getTimeObject,true,new JsonRequestTask.Callback(){
            @Override
            public void onSuccess(String response) {
                try {
                    // 取得伺服器回應並解析為 JsonObject
                    JSONObject jsonResponse = new JSONObject(response);

                    // 檢查 status 是否為 "OK"，並取得時間
                    String status = jsonResponse.getString("status");
                    // Exact, case-sensitive match only; any other status ends the chain here with
                    // no popular request and no callback.
                    if (!status.equals("OK")) {
                        return;
                    }

                    //取得系統時間To計算 buyId
                    String timeString = jsonResponse.getString("time"); // 從 JsonRequestTask onSuccess 回應中提取時間
                    // A missing "time" key throws on the line above and is caught below, so no
                    // popular request is sent.
                    String buyId = AppUtils.getEncryptedBuyerId(context, timeString); // 傳入取得的時間

                    //POST 傳輸新資料
                    JSONObject newJsonObject = new JSONObject();
                    newJsonObject.put("appId", "censapp_a");
                    // The popular request body holds only appId and the derived buyId.
                    newJsonObject.put("buyId", buyId);

                    // 使用新的 JSONObject 從伺服器取得熱門詢問資料
                    new JsonRequestTask(context, "https://www.cens.com/censv1/api/search/getpopular.jsp", "POST", newJsonObject,showProgress, new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d("GetPopularJson", "GetPopularJson onSuccess: " + response);
                            popularData = new PopularData();

                            try {
                                // status, statusText and appId are required; a missing key or a
                                // reply that is not a JSON object ends in the catch with no
                                // callback.
                                JSONObject jsonObject = new JSONObject(response);

                                // Populate PopularData fields
                                popularData.setStatus(jsonObject.getString("status"));
                                popularData.setStatusText(jsonObject.getString("statusText"));
                                popularData.setAppId(jsonObject.getString("appId"));

                                // Parse "censadwords" array
                                if (jsonObject.has("censadwords")) {
                                    ArrayList<PopularData.PopularItem> censAdWords = new ArrayList<>();
                                    // The list is attached first and filled afterwards, so each
                                    // item added below is visible through popularData.
                                    popularData.setCensadwords(censAdWords);

                                    JSONArray censAdWordsArray = jsonObject.getJSONArray("censadwords");
                                    for (int i = 0; i < censAdWordsArray.length(); i++) {
                                        // Each element must be an object with keyword and
                                        // isFollow, and isFollow is stored through
                                        // setFollowStatus; for [{"keyword":"bag","isFollow":"0"}]
                                        // the list gets one PopularItem holding "bag" and "0".
                                        JSONObject wordObject = censAdWordsArray.getJSONObject(i);
                                        PopularData.PopularItem popularItem = new PopularData.PopularItem();
                                        popularItem.setKeyword(wordObject.getString("keyword"));
                                        popularItem.setFollowStatus(wordObject.getString("isFollow"));
                                        censAdWords.add(popularItem);
                                    }
                                }


                                Log.d("GetPopularJson", "getPopularData: " + popularData);
                                Log.d("GetPopularJson", "getPopularData.appId: " + popularData.getAppId());
                                Log.d("GetPopularJson", "getPopularData.status: " + popularData.getStatus());
                                Log.d("GetPopularJson", "getPopularData.statusText: " + popularData.getStatusText());
                                Log.d("GetPopularJson", "getPopularData.getCensadwords: " + popularData.getCensadwords());

                                if (callback != null) {
                                    callback.onPopularLoaded(popularData);  // 回傳解析結果
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(String errorMessage) {
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
