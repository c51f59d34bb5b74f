/*
 * Adds a favorite for the current buyer through two chained POST requests. insertFavorite first
 * asks for the server time. Only when that reply's status is OK does it derive the account value
 * from the time and send type and keyword to the favorite endpoint. The reply is parsed into a
 * FollowResponse and handed to whichever listener the constructor stored. The five-argument
 * overload sets index and tag first, so the result listener can tell which item the reply belongs
 * to.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteInsertLoader {
    private Context context;
    private FavoriteListener listener;
    private FavoriteResultListener resultListener;
    private FollowResponse favoriteData;
    /**
     * These defaults reach the result listener when the five-argument overload was never called;
     * once set, they persist for later three-argument calls too.
     */
    private int index = -1;
    private String tag = "";

    /**
     * Sets only the plain listener; resultListener stays null, so replies from this instance are
     * reported without index or tag.
     */
    public FavoriteInsertLoader(Context context, FavoriteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public FavoriteInsertLoader(Context context, FavoriteResultListener listener) {
        this.context = context;
        this.resultListener = listener;
    }

    public void insertFavorite(final String type, final String keyword, final boolean showProgress) {
        String timeUrl = "https://www.shop.example/v1/api/other/getTime.jsp";
        final String favoriteUrl = "https://www.shop.example/v1/api/buyer/insfavorite.jsp";
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The time request always shows a progress dialog whatever showProgress says; only the
        // second request honours the flag.
        JsonRequestTask jsonRequestTimeTask = new JsonRequestTask(context, timeUrl, "POST", jsonData, true, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A status other than OK, or a missing key (getString throws JSONException,
                    // caught below), ends the chain with no listener called.
                    if (!jsonObject.getString("status").equals("OK")) {
                        return;
                    }

                    String time = jsonObject.getString("time");
                    // The time is fetched fresh on every call, so the account value and the second
                    // request cannot be built until this reply arrives.
                    String account = AppUtils.getEncryptedBuyerId(context, time);

                    JSONObject jsonData = new JSONObject();

                    try {
                        jsonData.put("appId", "YOUR_APP_ID");
                        jsonData.put("account", account);
                        jsonData.put("type", type);
                        jsonData.put("keyword", keyword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Started from inside the first task's onSuccess, which runs on the main
                    // thread, so this request always follows the time reply.
                    JsonRequestTask jsonRequestTask = new JsonRequestTask(context, favoriteUrl, "POST", jsonData, showProgress, new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("GetInsFavoriteJson", "GetInsFavoriteJson onSuccess: " + result);
                            // Each reply replaces the previous FollowResponse, and the listener
                            // receives this new instance.
                            favoriteData = new FollowResponse();

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                favoriteData.setStatus(jsonObject.getString("status"));
                                favoriteData.setStatusText(jsonObject.getString("statusText"));
                                favoriteData.setAppId(jsonObject.getString("appId"));

                                Log.d("GetInsFavoriteJson", "saveInqTemplateData: " + String.valueOf(favoriteData));
                                Log.d("GetInsFavoriteJson", "saveInqTemplateData.appId: " + favoriteData.getAppId());
                                Log.d("GetInsFavoriteJson", "saveInqTemplateData.status: " + favoriteData.getStatus());
                                Log.d("GetInsFavoriteJson", "saveInqTemplateData.statusText: " + favoriteData.getStatusText());

                                // The two checks are independent: each constructor sets one
                                // listener field, so with a non-null argument exactly one callback
                                // fires.
                                if (listener != null) {
                                    listener.onFollowResult(favoriteData);
                                }

                                if (resultListener != null) {
                                    resultListener.onFavoriteResult(favoriteData, index, tag);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    });

                    jsonRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });

        // THREAD_POOL_EXECUTOR lets this chain run in parallel with other tasks instead of
        // queueing on AsyncTask's serial default executor.
        jsonRequestTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    // Remembers the item position and tag, which are handed back to the result listener
    public void insertFavorite(String type, String keyword, int index, String tag, boolean showProgress) {
        this.index = index;
        this.tag = tag;
        insertFavorite(type, keyword, showProgress);
    }
}
