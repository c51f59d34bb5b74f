/*
 * Loads one page of hot products for a category through two chained POST requests. A time request
 * comes first. If its status is OK, the time and the context go to AppUtils.getEncryptedBuyerId,
 * and the resulting buyId is sent to the hot-product endpoint with appId, catId, the current
 * language and the page number. The reply is parsed into a HotProductResponse holding a list of
 * ProductItem entries, which is kept in hotProductData and passed to the HotProductListener. Both
 * tasks run on AsyncTask's thread pool, and the second is started only from the first one's
 * success callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.HotProductData;
import com.galmebex.edn.cens.app.model.HotProductResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotProductLoader {
    private Context context;
    private HotProductListener listener;
    /**
     * Holds the latest parsed page; it is replaced at the start of each hot-product reply, so
     * overlapping loads overwrite each other's result.
     */
    private HotProductResponse hotProductData;

    public HotProductLoader(Context context, HotProductListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * catId and pageIndex are captured by the anonymous callbacks and used only once the time
     * reply arrives; showProgress is passed to both requests.
     */
    public void loadHotProducts(String catId, int pageIndex, boolean showProgress) {
        // 建立 request 1
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/other/getTime.jsp", "POST", jsonObject, showProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        // 处理request 1的响应
                            try {
                                // 解析JSON响应
                                JSONObject jsonResponse = new JSONObject(response);

                                // 获取各个字段的值
                                String status = jsonResponse.getString("status");
                                // Only an exact match on OK continues; any other status ends the
                                // load silently, with no second request and no callback.
                                if (!status.equals("OK")) {
                                    return;
                                }

                                // 使用JSON数据中的time生成buyId
                                String time = jsonResponse.getString("time");
                                // The buyId depends on the server time just returned, so it is
                                // rebuilt on every load.
                                String buyId = AppUtils.getEncryptedBuyerId(context, time);

                                // request 2 params
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("appId", "YOUR_APP_ID");
                                jsonObject2.put("buyId", buyId);
                                jsonObject2.put("catId", catId);
                                jsonObject2.put("lang", AppConfig.LanguageConfig.getLanguage());
                                // The page number is sent as a string; for example, pageIndex 3
                                // becomes "3".
                                jsonObject2.put("pindex", String.valueOf(pageIndex));

                                // 建立 request 2
                                new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/prd/hotprd.jsp", "POST", jsonObject2, showProgress,
                                        new JsonRequestTask.Callback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                // 处理request 2的响应
                                                hotProductData = new HotProductResponse();
                                                try {
                                                    // 解析JSON
                                                    JSONObject jsonResponse = new JSONObject(response);
                                                    hotProductData.setStatus(jsonResponse.getString("status"));
                                                    hotProductData.setStatusText(jsonResponse.getString("statusText"));
                                                    hotProductData.setAppId(jsonResponse.getString("appId"));
                                                    // result_num and psize are stored as strings, and
                                                    // psize fills the total-pages field.
                                                    hotProductData.setResultNum(jsonResponse.getString("result_num"));
                                                    hotProductData.setTotalPages(jsonResponse.getString("psize"));
                                                    // The list is attached before data is checked, so a
                                                    // reply without data delivers an empty list rather
                                                    // than null.
                                                    ArrayList<HotProductData.ProductItem> listData = new ArrayList<>();
                                                    hotProductData.setListData(listData);

                                                    if (jsonResponse.has("data")) {
                                                        JSONArray dataArray = jsonResponse.getJSONArray("data");
                                                        for (int i = 0; i < dataArray.length(); i++) {
                                                            JSONObject productObj = dataArray.getJSONObject(i);
                                                            HotProductData.ProductItem product = new HotProductData.ProductItem();
                                                            listData.add(product);
                                                            // All eight product keys are required; a missing one
                                                            // throws, stops the loop and prevents delivery,
                                                            // though the items already added remain in
                                                            // hotProductData.
                                                            product.setId(productObj.getString("prd_id"));
                                                            product.setProductMainUrl(productObj.getString("product_main_url"));
                                                            product.setImageUrl(productObj.getString("img_url"));
                                                            product.setName(productObj.getString("product_name"));
                                                            product.setModel(productObj.getString("model"));
                                                            product.setSupplierHomeUrl(productObj.getString("supplier_home_url"));
                                                            product.setCompany(productObj.getString("supplier_name"));
                                                            // isFollow is kept as the raw string from the reply.
                                                            product.setFollowStatus(productObj.getString("isFollow"));
                                                        }
                                                    }
                                                    Log.d("GetHotPrdJson", "hotPrdData: " + hotProductData);
                                                    Log.d("GetHotPrdJson", "hotPrdData.appId: " + hotProductData.getAppId());
                                                    Log.d("GetHotPrdJson", "hotPrdData.status: " + hotProductData.getStatus());
                                                    Log.d("GetHotPrdJson", "hotPrdData.statusText: " + hotProductData.getStatusText());
                                                    Log.d("GetHotPrdJson", "hotPrdData.listData: " + hotProductData.getListData());
                                                    // Called only after a full parse; with a null
                                                    // listener, the result stays only in hotProductData.
                                                    if (listener != null) {
                                                        listener.onLoaded(hotProductData);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onFailure(String error) {
                                            }
                                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } catch (JSONException e) {
                                // Errors while reading the time reply or building the second body
                                // are only printed, and the hot-product request is then never
                                // sent.
                                e.printStackTrace();
                            }
                        }


                    @Override
                    public void onFailure(String error) {
                    }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
