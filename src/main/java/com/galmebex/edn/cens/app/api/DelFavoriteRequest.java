/*
 * Removes a favorite in two chained POSTs. The first fetches a server time. That time is passed to
 * AppUtils.getEncryptedBuyerId to derive the buyId sent with the delete request. The second reply
 * is parsed into a DelFavoriteResponse. It is delivered to the listener, the callback, or both,
 * depending on which were set. callbackCode and callbackTag are instance fields read when the
 * second reply arrives, so they belong to the instance rather than to a single call.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DelFavoriteRequest {

    private Context context;
    private DelFavoriteListener listener;
    private DelFavoriteResponse delFavoriteData;
    private DelFavoriteCallback callback;
    /**
     * These defaults are what the callback receives when delFavorite is called directly instead of
     * through delFavoriteWithCallback.
     */
    private int callbackCode = -1;
    private String callbackTag = "";

    /**
     * This constructor leaves callback null, so only the listener path can fire.
     */
    public DelFavoriteRequest(Context context, DelFavoriteListener listener) {
        this.context = context;
        this.listener = listener;
        Log.d("GetDelFavoriteJson", "listener:" + listener);
    }

    /**
     * This constructor leaves listener null, so only the callback path can fire.
     */
    public DelFavoriteRequest(Context context, DelFavoriteCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Step one posts only the appId to obtain a time value. followType and keyword are captured by
     * the nested callbacks for step two.
     */
    public void delFavorite(String followType, String keyword, boolean showProgress) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", "censapp_a");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequestTask requestTask = new JsonRequestTask(context, "https://www.cens.com/censv1/api/other/getTime.jsp", "POST", json, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only the exact string "OK" continues. Any other status ends the flow
                    // silently, with no notification and no delete request.
                    if (status.equals("OK")) {
                        String time = jsonObject.getString("time");
                        // The buyId depends on the time just returned, which is why the delete
                        // request can only be built inside this callback.
                        String buyId = AppUtils.getEncryptedBuyerId(context, time);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("appId", "censapp_a");
                            json.put("buyId", buyId);
                            json.put("followtype", followType);
                            json.put("keyword", keyword);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The nested task reuses the same showProgress flag, so both requests are
                        // shown or hidden alike.
                        JsonRequestTask requestTask = new JsonRequestTask(context, "https://www.cens.com/censv1/api/buyer/delfavorite.jsp", "POST", json, showProgress, new JsonRequestTask.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.d("GetDelFavoriteJson", "GetDelFavoriteJson onSuccess: " + response);
                                delFavoriteData = new DelFavoriteResponse();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    delFavoriteData.setStatus(jsonObject.getString("status"));
                                    delFavoriteData.setEventType(jsonObject.getString("statusText"));
                                    // A missing status, statusText or appId throws here, and
                                    // neither the listener nor the callback is notified.
                                    delFavoriteData.setTimestamp(jsonObject.getString("appId"));
                                    Log.d("GetDelFavoriteJson", "delFavoriteData: " + delFavoriteData);
                                    Log.d("GetDelFavoriteJson", "delFavoriteData.appId: " + delFavoriteData.getTimestamp());
                                    Log.d("GetDelFavoriteJson", "delFavoriteData.status: " + delFavoriteData.getStatus());
                                    Log.d("GetDelFavoriteJson", "delFavoriteData.statusText: " + delFavoriteData.getEventType());

                                    if (listener != null) {
                                        listener.onDelFavorite(delFavoriteData);
                                    }
                                    // callbackCode and callbackTag are read now, not when the call
                                    // started. If a second delFavoriteWithCallback happens before
                                    // this reply arrives, the earlier request reports the newer
                                    // values.
                                    if (callback != null) {
                                        callback.onDelFavoriteDone(delFavoriteData, callbackCode, callbackTag);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        });
                        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the code and tag before starting the request, so they are in place when the callback
     * fires.
     */
    public void delFavoriteWithCallback(String followType, String keyword, int callbackCode, String callbackTag, boolean showProgress) {
        this.callbackCode = callbackCode;
        this.callbackTag = callbackTag;
        delFavorite(followType, keyword, showProgress);
    }
}
