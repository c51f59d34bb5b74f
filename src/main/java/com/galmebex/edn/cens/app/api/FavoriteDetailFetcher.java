/*
 * Fetches a logged-in buyer's followed products, suppliers and keywords through two chained POSTs.
 * The first asks the server for its time, and that "time" value goes to
 * AppUtils.getEncryptedBuyerId. The second sends the resulting id, the follow type and the app
 * language to the detail endpoint. Its reply is parsed into a new FavoriteDetailResponse, kept in
 * detail and handed to the FavoriteDetailListener. The second request is started only from inside
 * the first one's success callback. A non-OK time status or a JSONException at either step ends
 * the chain without calling the listener.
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
import com.galmebex.edn.cens.app.model.FavoriteDetailResponse;

/**
 * API 說明：會員在登入會後，取得自己收藏之【產品】、【供應商】、【關鍵字】
 */
public class FavoriteDetailFetcher {

    private Context context;
    /**
     * May be null; it is checked before the only notification, so a fetcher built without a
     * listener still parses and logs the reply.
     */
    private FavoriteDetailListener listener;

    /**
     * Holds the latest parsed reply. It is replaced at the start of each detail reply, so after a
     * parse error it keeps a partly filled object.
     */
    private FavoriteDetailResponse detail;

    public FavoriteDetailFetcher(Context context, FavoriteDetailListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * followtype goes to the server unchanged. isProgressModal applies only to the detail request,
     * because the time request always passes true.
     */
    public void fetchDetail(final String followtype, final boolean isProgressModal) {

        final JSONObject objTime = new JSONObject();

        try {
            objTime.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The time request must come first because the buyer id sent later is computed from the
        // server's time value. Both tasks use THREAD_POOL_EXECUTOR, so they can run alongside
        // other AsyncTasks instead of queueing behind them on the serial default.
        new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/other/getTime.jsp", "POST", objTime, true, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject json = new JSONObject(result);
                    String status = json.getString("status");

                    // The comparison is exact and case-sensitive, so "ok" or a missing OK also
                    // ends the chain here: no detail request is sent and no listener call is made.
                    if (!status.equals("OK")) {
                        return;
                    }

                    final String serverTime = json.getString("time");
                    // The server's time string, not the device clock, is the input used together
                    // with the context to build the id sent as buyId.
                    final String account = AppUtils.getEncryptedBuyerId(context, serverTime);

                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", "YOUR_APP_ID");
                    jsonObject.put("buyId", account);
                    jsonObject.put("followtype", followtype);
                    // The language comes from the lang_in_app preference and falls back to "zh"
                    // when that preference is unset.
                    jsonObject.put("lang", AppUtils.getPref(context, "lang_in_app", "zh"));

                    new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/buyer/getfavorite_detail.jsp", "POST", jsonObject, isProgressModal,
                    new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            // A fresh FavoriteDetailResponse is built for each reply and replaces the field, so
                            // a caller keeping an earlier one is not touched.
                            detail = new FavoriteDetailResponse();

                            try {
                                JSONObject jsonOut = new JSONObject(result);
                                // FavoriteDetailResponse's promo fields carry the response envelope: id holds
                                // status, title holds statusText, desc holds appId.
                                detail.setPromoId(jsonOut.getString("status"));
                                detail.setPromoTitle(jsonOut.getString("statusText"));
                                detail.setPromoDesc(jsonOut.getString("appId"));

                                // Each list is created and attached before its has() check. A
                                // reply without product, supplier or keyword therefore yields
                                // empty lists, never null ones.
                                ArrayList<FavoriteDetailResponse.FollowedProduct> infos = new ArrayList();
                                detail.setInfos(infos);
                                if (jsonOut.has("product") ) {
                                    JSONArray jsonArray = jsonOut.getJSONArray("product");
                                    // Items keep the server's order. For example, a product array
                                    // of 3 objects yields 3 FollowedProduct entries at indexes 0
                                    // to 2.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonOutProduct =  jsonArray.getJSONObject(j);
                                        FavoriteDetailResponse.FollowedProduct info = new FavoriteDetailResponse.FollowedProduct();
                                        infos.add(info);

                                        // Product fields are mapped by position onto FollowedProduct
                                        // setters whose names don't match: startDate holds
                                        // companyName, endDate holds cat_name, status holds model.
                                        info.setInfoId(jsonOutProduct.getString("prd_id"));
                                        // getString throws JSONException when a key is missing or
                                        // null. That skips all remaining parsing and the listener
                                        // call, while items already added stay in the lists held
                                        // by detail.
                                        info.setInfoName(jsonOutProduct.getString("name"));
                                        info.setInfoDetail(jsonOutProduct.getString("prd_img"));
                                        info.setStartDate(jsonOutProduct.getString("companyName"));
                                        info.setEndDate(jsonOutProduct.getString("cat_name"));
                                        info.setStatus(jsonOutProduct.getString("model"));
                                        // isFollow is stored as text. org.json's getString coerces
                                        // non-string values, so a numeric 1 arrives as "1".
                                        info.setIsFollow(jsonOutProduct.getString("isFollow"));
                                    }
                                }

                                ArrayList<FavoriteDetailResponse.FollowedCompany> coupons = new ArrayList();
                                detail.setCoupons(coupons);
                                if (jsonOut.has("supplier")) {
                                    JSONArray jsonArray = jsonOut.getJSONArray("supplier");
                                    // Each supplier object must carry companyId, companyName, logo
                                    // and isFollow; any one of them missing stops the whole parse.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonOutProduct =  jsonArray.getJSONObject(j);
                                        FavoriteDetailResponse.FollowedCompany coupon = new FavoriteDetailResponse.FollowedCompany();
                                        coupons.add(coupon);

                                        // Suppliers reuse FollowedCompany: id is companyId, code
                                        // is companyName, value is logo, expiry is isFollow.
                                        coupon.setCouponId(jsonOutProduct.getString("companyId"));
                                        coupon.setCouponCode(jsonOutProduct.getString("companyName"));
                                        coupon.setCouponValue(jsonOutProduct.getString("logo"));
                                        coupon.setIsFollow(jsonOutProduct.getString("isFollow"));

                                    }
                                }

                                ArrayList<String> tags = new ArrayList();
                                detail.setTags(tags);
                                // Keywords are plain strings rather than objects. For example,
                                // ["valve","pump"] gives a tags list of size 2 in that order.
                                if (jsonOut.has("keyword")) {
                                    JSONArray jsonArray = jsonOut.getJSONArray("keyword");
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        tags.add(jsonArray.getString(j));
                                    }
                                }

                                Log.d("GetFavoriteDetailJson", "getFavoriteDetailData: " + detail);

                                Log.d("GetFavoriteDetailJson", "getFavoriteDetailData.appId: " + detail.getPromoDesc());
                                Log.d("GetFavoriteDetailJson", "getFavoriteDetailData.status: " + detail.getPromoId());
                                Log.d("GetFavoriteDetailJson", "getFavoriteDetailData.statusText: " + detail.getPromoTitle());

                                Log.d("GetFavoriteDetailJson", "getFavoriteDetailData.Products: " + detail.getInfos());
                                Log.d("GetFavoriteDetailJson", "getFavoriteDetailData.Suppliers: " + detail.getCoupons());
                                Log.d("GetFavoriteDetailJson", "getFavoriteDetailData.Keywords: " + detail.getTags());

                                // The listener is reached only after all three sections parse. It
                                // receives the same object that is now stored in detail.
                                if (listener != null) {
                                    listener.onDetailLoaded(detail);
                                }

                            } catch (JSONException e) {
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
