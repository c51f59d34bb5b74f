/*
 * Fetches one page of recommended products for a category. The time endpoint is called first so
 * that an encrypted buyer id can be built. That id is posted to the product endpoint with the
 * category, the current language and the page index. The reply becomes a RecomPrdData: result
 * count, page count and a list of ProductItem entries. The data is passed to a
 * RecommendedProductListener only when the parse succeeds. Request failures and non-OK time
 * statuses produce no callback.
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
import com.galmebex.edn.cens.app.model.HotProductData.ProductItem;
import com.galmebex.edn.cens.app.model.RecomPrdData;

public class RecommendedProductFetcher {

    /**
     * Replaced by each successful reply, so it holds the last page parsed.
     */
    private RecomPrdData recomPrdData;
    private Context context;
    private RecommendedProductListener listener;

    public RecommendedProductFetcher(Context context, RecommendedProductListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * catId and pindex are only forwarded in the request body. The time request always shows
     * progress, while showProgress governs only the product request.
     */
    public void loadRecommendedProducts(final String catId, final int pindex, final boolean showProgress) {

        JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The buyer id is built from the server time, so that is fetched first
        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/other/getTime.jsp", "POST", jsonObject1, true,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {

                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            JSONObject jsonObjectData = new JSONObject(result);

                            String status = jsonObjectData.getString("status");
                            // Any time status other than "OK" ends the chain before a product
                            // request exists.
                            if (!status.equals("OK")) {
                                return;
                            }

                            String censTime = jsonObjectData.getString("time");
                            String buyId = AppUtils.getEncryptedBuyerId(context, censTime);

                            // The inner try keeps a failed put from skipping the request below.
                            // The request is still sent, with whatever fields were added before
                            // the failure.
                            try {
                                jsonObject2.put("appId", "YOUR_APP_ID");
                                jsonObject2.put("buyId", buyId);
                                jsonObject2.put("catId", catId);
                                jsonObject2.put("lang", LanguageConfig.getLanguage());
                                // The page index is sent as a string; for example, pindex 2
                                // becomes "2".
                                jsonObject2.put("pindex", String.valueOf(pindex));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Nested in the time callback, because it needs the buyId derived from
                            // the server time.
                            new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/prd/recomprd.jsp", "POST", jsonObject2, showProgress,
                                    new JsonRequestTask.Callback() {
                                        @Override
                                        public void onSuccess(String result) {

                                            recomPrdData = new RecomPrdData();
                                            try {
                                                JSONObject jsonObjectData = new JSONObject(result);

                                                recomPrdData.setStatus(jsonObjectData.getString("status"));
                                                recomPrdData.setStatusText(jsonObjectData.getString("statusText"));
                                                recomPrdData.setAppId(jsonObjectData.getString("appId"));
                                                // "result_num" and "psize" are required and stored
                                                // as strings. "psize" is stored as the total page
                                                // count, and a missing key drops the reply.
                                                recomPrdData.setResultNum(jsonObjectData.getString("result_num"));
                                                recomPrdData.setTotalPages(jsonObjectData.getString("psize"));

                                                // The list is attached before the "data" check, so a
                                                // reply without "data" gives an empty, non-null list
                                                // rather than an unset one.
                                                ArrayList<ProductItem> listProduct = new ArrayList<>();
                                                recomPrdData.setListData(listProduct);

                                                if (jsonObjectData.has("data")) {

                                                    JSONArray productArray = jsonObjectData.getJSONArray("data");

                                                    // Each element must carry all eight keys read below.
                                                    // One missing key aborts the page, and the listener
                                                    // is not called.
                                                    for (int i=0 ; i<productArray.length() ; i++) {
                                                        JSONObject jsonObject = productArray.getJSONObject(i);

                                                        ProductItem productItem = new ProductItem();
                                                        listProduct.add(productItem);

                                                        productItem.setId(jsonObject.getString("prd_id"));
                                                        productItem.setProductMainUrl(jsonObject.getString("product_main_url"));
                                                        productItem.setImageUrl(jsonObject.getString("img_url"));
                                                        productItem.setName(jsonObject.getString("product_name"));
                                                        productItem.setModel(jsonObject.getString("model"));
                                                        productItem.setSupplierHomeUrl(jsonObject.getString("supplier_home_url"));
                                                        productItem.setCompany(jsonObject.getString("supplier_name"));
                                                        // "isFollow" is kept as the raw string from the
                                                        // server.
                                                        productItem.setFollowStatus(jsonObject.getString("isFollow"));
                                                    }

                                                }

                                                Log.d("GetRecomPrdJson", "recomPrdData: " + recomPrdData);
                                                Log.d("GetRecomPrdJson", "recomPrdData.appId: " + recomPrdData.getAppId());
                                                Log.d("GetRecomPrdJson", "recomPrdData.status: " + recomPrdData.getStatus());
                                                Log.d("GetRecomPrdJson", "recomPrdData.statusText: " + recomPrdData.getStatusText());
                                                Log.d("GetRecomPrdJson", "recomPrdData.listData: " + recomPrdData.getListData());

                                                // Reached only after every item has been read, so
                                                // the listener gets the full page.
                                                if (listener != null) {
                                                    listener.onRecommendedProductsLoaded(recomPrdData);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // Product request failures are ignored without notifying
                                        // the listener.
                                        @Override
                                        public void onFailure(String error) {
                                            // do nothing
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Time request failures are ignored, so no product request is made.
                    @Override
                    public void onFailure(String error) {
                        // do nothing
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

}
