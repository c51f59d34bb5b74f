/*
 * Runs a product search using two chained POST requests. The first is a time request;
 * AppUtils.getEncryptedBuyerId turns its "time" value into buyId. The second is a search request
 * carrying keyword, search type, page index, app language and empty filter arrays. The search
 * reply is parsed into a ProductListResponse of supplier groups, each holding product details,
 * plus a category list, and passed to ProductSearchCallback.onResult. A non-OK time status, either
 * request failing, a search status of "WRONG" or a search parse error each report
 * onError("WRONG"). A malformed time reply, or a search status that is neither "OK" nor "WRONG",
 * ends without any callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.ProductListResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchLoader {
    private Context context;
    private ProductSearchCallback callback;
    /**
     * Holds the latest search reply; each successful search response replaces it before parsing,
     * and it is the object given to onResult.
     */
    private ProductListResponse searchData;

    /**
     * callback may be null; every call to it is guarded, so results and errors are then dropped.
     */
    public ProductSearchLoader(Context context, ProductSearchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * keyword, searchType and pindex become the keyword, Search_type and pindex body fields.
     * isShow is used only for the search request, since the time request passes true. The method
     * returns at once; results arrive through the callback.
     */
    public void searchProducts(final String keyword, final String searchType, final String pindex, boolean isShow) {
        final JSONObject postData = new JSONObject();
        try {
            postData.put("appId", "censapp_a");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server time is fetched first to build the buyId for the search request
        new JsonRequestTask(
                context,
                "https://www.cens.com/censv1/api/other/getTime.jsp",
                "POST",
                postData,
                true,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");

                            // A non-OK time status ends the flow and is reported as "WRONG".
                            if (!status.equals("OK")) {
                                if (callback != null) {
                                    callback.onError("WRONG");
                                }
                                return;
                            }

                            // getString throws JSONException if "time" is missing; the outer catch
                            // then prints the trace, and no callback fires.
                            String time = jsonObject.getString("time");
                            // buyId is derived from the server time, so the search body can only
                            // be built after this reply.
                            String buyId = AppUtils.getEncryptedBuyerId(context, time);

                            // This new body shadows the outer postData, which carried only appId
                            // for the time request.
                            JSONObject postData = new JSONObject();
                            postData.put("appId", "censapp_a");
                            postData.put("buyId", buyId);
                            postData.put("keyword", keyword);
                            // category and every othermatches entry are sent as empty arrays, so
                            // no category or filter values are ever sent from here.
                            postData.put("category", new JSONArray());
                            postData.put("Search_type", searchType);
                            postData.put("pindex", pindex);
                            // lang comes from the lang_in_app preference and falls back to "zh"
                            // when it is unset.
                            postData.put("lang", AppUtils.getPref(context, "lang_in_app", "zh"));

                            JSONObject othermatches = new JSONObject();
                            // othermatches is put into the body before it is filled; the body
                            // holds the same object, so the keys added below still go out with the
                            // request.
                            postData.put("othermatches", othermatches);

                            othermatches.put("businessType", new JSONArray());
                            othermatches.put("CERTIFICATION", new JSONArray());
                            othermatches.put("country", new JSONArray());
                            othermatches.put("PAY_COND", new JSONArray());
                            othermatches.put("MIN_ORDER", new JSONArray());
                            othermatches.put("DLT", new JSONArray());
                            othermatches.put("ATTRIBUTES", new JSONArray());

                            new JsonRequestTask(
                                    context,
                                    "https://www.cens.com/censv1/api/search/sprd.jsp",
                                    "POST",
                                    postData,
                                    isShow,
                                    new JsonRequestTask.Callback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            // A new object per reply, so results already delivered
                                            // are left untouched; it is created even when the
                                            // status turns out not to be OK.
                                            searchData = new ProductListResponse();

                                            try {
                                                JSONObject jsonObject = new JSONObject(result);

                                                // A missing status key throws, and the catch below
                                                // reports it as "WRONG".
                                                String status = jsonObject.getString("status");

                                                if (status.equals("OK")) {
                                                    // Fields are read only on an OK status; status is
                                                    // read a second time here, and the top-level
                                                    // isFollow is also required.
                                                    searchData.setStatus(jsonObject.getString("status"));
                                                    searchData.setStatusText(jsonObject.getString("statusText"));
                                                    searchData.setAppId(jsonObject.getString("appId"));
                                                    searchData.setResultNum(jsonObject.getString("result_num"));
                                                    searchData.setTotalPages(jsonObject.getString("psize"));
                                                    searchData.setIsFollow(jsonObject.getString("isFollow"));

                                                    // Attached before parsing, so a reply without "data"
                                                    // gives an empty group list.
                                                    ArrayList<ProductListResponse.ProductGroup> listData = new ArrayList<>();
                                                    searchData.setPages(listData);

                                                    if (jsonObject.has("data")) {
                                                        JSONArray dataArray = jsonObject.getJSONArray("data");

                                                        for (int i = 0; i < dataArray.length(); ++i) {
                                                            JSONObject dataObject = dataArray.getJSONObject(i);

                                                            ProductListResponse.ProductGroup productGroup = new ProductListResponse.ProductGroup();
                                                            // Each group is added before its fields are filled,
                                                            // so a missing key throws part-way and leaves a
                                                            // half-filled group in the list; the result callback
                                                            // is skipped anyway.
                                                            listData.add(productGroup);

                                                            productGroup.setSupId(dataObject.getString("supId"));
                                                            productGroup.setCompanyName(dataObject.getString("companyName"));
                                                            productGroup.setOrderValue(dataObject.getString("order_value"));
                                                            productGroup.setAdvPage(dataObject.getString("adv_page"));
                                                            productGroup.setGlobalpass(dataObject.getString("globalpass"));
                                                            Log.d("GetSearchPrdJson", dataObject.getString("globalpass"));
                                                            productGroup.setVideo(dataObject.getString("video"));
                                                            productGroup.setIsVip(dataObject.getString("is_Vip"));

                                                            // A group without "product" keeps this empty list.
                                                            ArrayList<ProductListResponse.ProductGroup.ProductDetail> detailList = new ArrayList<>();
                                                            productGroup.setProducts(detailList);

                                                            if (dataObject.has("product")) {
                                                                JSONArray dataArray2 = dataObject.getJSONArray("product");

                                                                for (int j = 0; j < dataArray2.length(); ++j) {
                                                                    JSONObject dataObject2 = dataArray2.getJSONObject(j);

                                                                    ProductListResponse.ProductGroup.ProductDetail productDetail = new ProductListResponse.ProductGroup.ProductDetail();
                                                                    // Details are also appended before their fields are
                                                                    // read, so a missing key leaves a partial detail
                                                                    // alongside its partial group.
                                                                    detailList.add(productDetail);

                                                                    productDetail.setProductId(dataObject2.getString("prd_id"));
                                                                    productDetail.setImageUrl(dataObject2.getString("prd_img"));
                                                                    productDetail.setTitle(dataObject2.getString("name"));
                                                                    productDetail.setProdNum(dataObject2.getString("prod_num"));
                                                                    productDetail.setDetail(dataObject2.getString("detail"));
                                                                    productDetail.setSupMatchnum(dataObject2.getString("sup_matchnum"));
                                                                    productDetail.setNeedPwd(dataObject2.getString("need_pwd"));
                                                                    productDetail.setFollowStatus(dataObject2.getString("isFollow"));
                                                                }
                                                            }

                                                        }

                                                        // The category list is built only inside the "data"
                                                        // branch; if "data" is absent, setCategoryList is
                                                        // never called and any categories in the reply are
                                                        // ignored.
                                                        ArrayList<ProductListResponse.CategoryItem> categoryList = new ArrayList<>();
                                                        searchData.setCategoryList(categoryList);

                                                        if (jsonObject.has("category")) {
                                                            JSONArray categoryArray = jsonObject.getJSONArray("category");

                                                            for (int i = 0; i < categoryArray.length(); ++i) {
                                                                ProductListResponse.CategoryItem categoryItem = new ProductListResponse.CategoryItem();
                                                                // Added before name and code are read, so a missing
                                                                // key leaves a blank item behind as the parse
                                                                // aborts.
                                                                categoryList.add(categoryItem);

                                                                JSONObject jsonObject2 = categoryArray.getJSONObject(i);

                                                                categoryItem.setName(jsonObject2.getString("name"));
                                                                categoryItem.setCode(jsonObject2.getString("code"));
                                                            }

                                                        }
                                                    }

                                                    Log.d("GetSprdJson", "sPrdData: " + String.valueOf(searchData));
                                                    Log.d("GetSprdJson", "sPrdData.appId: " + searchData.getAppId());
                                                    Log.d("GetSprdJson", "sPrdData.status: " + searchData.getStatus());
                                                    Log.d("GetSprdJson", "sPrdData.statusText: " + searchData.getStatusText());
                                                    Log.d("GetSprdJson", "sPrdData.appId: " + searchData.getAppId());
                                                    Log.d("GetSprdJson", "sPrdData.total: " + searchData.getResultNum());
                                                    Log.d("GetSprdJson", "sPrdData.listData: " + searchData.getPages());

                                                    // Callback to listener
                                                    if (callback != null) {
                                                        // Reached only when every required key parsed; the
                                                        // delivered object is the one held in searchData.
                                                        callback.onResult(searchData);
                                                    }
                                                } else if (status.equals("WRONG")) {
                                                    // Only the exact status "WRONG" reaches this point;
                                                    // any other non-OK status matches neither branch, so
                                                    // no callback fires at all.
                                                    if (callback != null) {
                                                        callback.onError("WRONG");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // Any missing field aborts the whole parse, and the
                                                // error is reported as "WRONG".
                                                e.printStackTrace();
                                                if (callback != null) {
                                                    callback.onError("WRONG");
                                                }
                                            }
                                        }

                                        // A failed search request reports the same "WRONG" string
                                        // as a bad reply, so the listener gets no way to tell the
                                        // two apart.
                                        @Override
                                        public void onFailure(String error) {
                                            if (callback != null) {
                                                callback.onError("WRONG");
                                            }
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                        } catch (JSONException e) {
                            // A malformed time reply, or an error while building the search body,
                            // ends here with only a printed trace; onError is not called.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failure of the time request is also reported as "WRONG", like a
                        // non-OK time status.
                        if (callback != null) {
                            callback.onError("WRONG");
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
