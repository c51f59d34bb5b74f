/*
 * Fetches one page of products for a category through two chained POST requests. loadProducts
 * first asks for the server time. When that status is OK, it derives buyId from the time and posts
 * appId, buyId, catId, the current language and the page index. The reply's counts and product
 * array are parsed into a ProductListData of HotProductData.ProductItem entries and passed to the
 * listener on the main thread. productListData is replaced on each reply.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.model.HotProductData;
import com.galmebex.edn.cens.app.model.ProductListData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListLoader {
    private Context context;
    private ProductListListener listener;
    private ProductListData productListData;

    public ProductListLoader(Context context, ProductListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadProducts(final String catId, final int pageIndex, final boolean showProgress) {
        String timeUrl = "https://www.shop.example/v1/api/other/getTime.jsp";
        final String productListUrl = "https://www.shop.example/v1/api/prd/intprd.jsp";
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The time request always shows a progress dialog; showProgress affects only the product
        // request.
        JsonRequestTask jsonRequestTimeTask = new JsonRequestTask(context, timeUrl, "POST", jsonData, true, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A non-OK status, or a missing status or time key, stops here silently, and
                    // no product request is sent.
                    if (!jsonObject.getString("status").equals("OK")) {
                        return;
                    }

                    String time = jsonObject.getString("time");
                    // Derived from the just-fetched time, so a fresh value is made for each call.
                    String buyId = AppUtils.getEncryptedBuyerId(context, time);

                    JSONObject jsonData = new JSONObject();
                    // Unlike the first body, these puts sit in the outer try, so a JSONException
                    // here also abandons the product request.
                    jsonData.put("appId", "YOUR_APP_ID");
                    jsonData.put("buyId", buyId);
                    jsonData.put("catId", catId);
                    jsonData.put("lang", AppConfig.LanguageConfig.getLanguage());
                    // Sent as a string: a pageIndex of 2 goes out as "pindex":"2".
                    jsonData.put("pindex", String.valueOf(pageIndex));

                    JsonRequestTask jsonRequestTask = new JsonRequestTask(context, productListUrl, "POST", jsonData, showProgress, new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("GetIntPrdJson", "GetIntPrdJson onSuccess: " + result);
                            productListData = new ProductListData();

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                productListData.setStatus(jsonObject.getString("status"));
                                productListData.setStatusText(jsonObject.getString("statusText"));
                                productListData.setAppId(jsonObject.getString("appId"));
                                productListData.setResultNum(jsonObject.getString("result_num"));//總數
                                // psize is stored as the total page count; both it and result_num
                                // stay strings, so callers must parse them before doing
                                // arithmetic.
                                productListData.setTotalPages(jsonObject.getString("psize"));
                                ArrayList<HotProductData.ProductItem> productItems = new ArrayList<>();
                                // The list is attached before it is filled, so a reply without
                                // data still yields an empty list rather than none.
                                productListData.setProducts(productItems);

                                if (jsonObject.has("data")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Every field is required: one missing key throws and
                                        // aborts the whole parse, so the listener gets nothing
                                        // rather than a partial page.
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        HotProductData.ProductItem productItem = new HotProductData.ProductItem();
                                        productItem.setId(item.getString("prd_id"));
                                        productItem.setProductMainUrl(item.getString("product_main_url"));
                                        productItem.setImageUrl(item.getString("img_url"));
                                        productItem.setName(item.getString("product_name"));
                                        productItem.setModel(item.getString("model"));
                                        productItem.setSupplierHomeUrl(item.getString("supplier_home_url"));
                                        productItem.setCompany(item.getString("supplier_name"));
                                        // isFollow is copied as text into the item's follow
                                        // status.
                                        productItem.setFollowStatus(item.getString("isFollow"));

                                        productItems.add(productItem);
                                    }
                                }

                                Log.d("GetIntPrdJson", "intPrdData: " + String.valueOf(productListData));
                                Log.d("GetIntPrdJson", "intPrdData.appId: " + productListData.getAppId());
                                Log.d("GetIntPrdJson", "intPrdData.status: " + productListData.getStatus());
                                Log.d("GetIntPrdJson", "intPrdData.statusText: " + productListData.getStatusText());
                                Log.d("GetIntPrdJson", "intPrdListData.data: " + productListData.getTotalPages());

                                // Called on the main thread, since this callback runs from
                                // onPostExecute.
                                if (listener != null) {
                                    listener.onProductListLoaded(productListData);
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

        // Executes on the thread pool, so this chain can overlap other requests.
        jsonRequestTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
