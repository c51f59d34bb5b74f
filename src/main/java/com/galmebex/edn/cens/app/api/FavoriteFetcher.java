/*
 * Fetches a logged-in buyer's favourite counts. A time request supplies the server time,
 * AppUtils.getEncryptedBuyerId turns it into an account value, and a second POST sends that value
 * to the favourites endpoint. The reply is parsed into a new FavoriteCountResponse, kept in data
 * and passed to the FavoriteCountListener. The second request starts only inside the first one's
 * success callback. Both run on AsyncTask.THREAD_POOL_EXECUTOR.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.FavoriteCountResponse;

/**
 * 會員在登入會後，取得自己收藏數目
 */

public class FavoriteFetcher {

    private Context context;
    /**
     * May be null; parsing and logging still run, but nothing is notified.
     */
    private FavoriteCountListener listener;

    /**
     * Replaced on every reply. After a JSONException it holds whatever was set before the failing
     * key.
     */
    private FavoriteCountResponse data;

    public FavoriteFetcher(Context context, FavoriteCountListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * isProgressModal reaches only the counts request; the time request always passes true.
     */
    public void fetch(final boolean isProgressModal) {

        final JSONObject objTime = new JSONObject();

        try {
            objTime.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/other/getTime.jsp", "POST", objTime, true, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject json = new JSONObject(result);
                    final String status = json.getString("status");

                    // Any status other than exactly "OK" stops here, with no counts request and no
                    // listener call.
                    if (!status.equals("OK")) {
                        return;
                    }

                    final String serverTime = json.getString("time");
                    final String account = AppUtils.getEncryptedBuyerId(context, serverTime);

                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", "YOUR_APP_ID");
                    // This endpoint takes the encrypted id under "account" rather than "buyId",
                    // and no language is sent.
                    jsonObject.put("account", account);

                    new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/buyer/getfavorite.jsp", "POST", jsonObject, isProgressModal,
                    new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("GetFavoriteJson", "GetFavoriteJson onSuccess: " + result);

                            data = new FavoriteCountResponse();
                            try {
                                JSONObject jsonOut = new JSONObject(result);
                                // FavoriteCountResponse's fields carry the envelope: id is status, title is
                                // statusText, image is appId.
                                data.setBannerId(jsonOut.getString("status"));
                                data.setBannerTitle(jsonOut.getString("statusText"));
                                data.setBannerImage(jsonOut.getString("appId"));

                                // The counts object is attached before "data" is checked, so
                                // getSlots() below is never null. Without "data", its counts stay
                                // at whatever FavoriteCounts starts with.
                                FavoriteCountResponse.FavoriteCounts slot3 = new FavoriteCountResponse.FavoriteCounts();
                                data.setSlots(slot3);
                                if (jsonOut.has("data")) {
                                    JSONObject jsonObject = jsonOut.getJSONObject("data");
                                    // Counts go by position into FavoriteCounts: id is ProductCount,
                                    // name is KeywordCount, url is SupplerCount (spelled as the
                                    // server sends it), type is ProCateCount.
                                    slot3.setProductCount(jsonObject.getString("ProductCount"));
                                    slot3.setKeywordCount(jsonObject.getString("KeywordCount"));
                                    slot3.setCompanyCount(jsonObject.getString("SupplerCount"));
                                    slot3.setCategoryCount(jsonObject.getString("ProCateCount"));
                                }

                                Log.d("GetFavoriteJson", "getFavoriteData: " + data);

                                Log.d("GetFavoriteJson", "getFavoriteData.appId: " + data.getBannerImage());
                                Log.d("GetFavoriteJson", "getFavoriteData.status: " + data.getBannerId());
                                Log.d("GetFavoriteJson", "getFavoriteData.statusText: " + data.getBannerTitle());

                                Log.d("GetFavoriteJson", "getFavoriteData.Data: " + data.getSlots());
                                Log.d("GetFavoriteJson", "getFavoriteData.Data.ProductCount: " + data.getSlots().getProductCount());
                                Log.d("GetFavoriteJson", "getFavoriteData.Data.KeywordCount: " + data.getSlots().getKeywordCount());
                                Log.d("GetFavoriteJson", "getFavoriteData.Data.SupplerCount: " + data.getSlots().getCompanyCount());
                                Log.d("GetFavoriteJson", "getFavoriteData.Data.ProCateCount: " + data.getSlots().getCategoryCount());


                                // The listener receives the same object stored in data, and only
                                // after every required key has parsed.
                                if (listener != null) {
                                    listener.onFavoriteLoaded(data);
                                }

                            } catch (JSONException e) {
                                // A missing status, statusText or appId, or a missing count inside
                                // "data", lands here and the listener is not called.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
