/*
 * Runs a supplier search using two chained POST requests. The first is a time request;
 * AppUtils.getEncryptedBuyerId turns its "time" value into buyId. The second is a supplier search
 * request carrying keyword, search type, page index, app language and empty filter arrays. The
 * reply is parsed into a CompanyListResponse of CompanyItem entries, each with a product list,
 * kept in supplierData and passed to SupplierSearchCallback.onResult. The callback has only a
 * result method, so a non-OK time status, a failed request or a parse error ends the flow
 * silently.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.CompanyListResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierSearchLoader {
    private Context context;
    private SupplierSearchCallback callback;
    /**
     * Replaced by a new object on each successful search reply; it is what onResult receives.
     */
    private CompanyListResponse supplierData;

    /**
     * callback may be null; its one use is guarded.
     */
    public SupplierSearchLoader(Context context, SupplierSearchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * keyword, searchType and pindex go out as keyword, Search_type and pindex. isShow applies
     * only to the search request, as the time request passes true. The call returns at once.
     */
    public void searchSuppliers(final String keyword, final String searchType, final String pindex, boolean isShow) {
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

                            // Any status other than exactly "OK" stops here, with no search and no
                            // callback.
                            if (!status.equals("OK")) {
                                return;
                            }

                            String time = jsonObject.getString("time");
                            // buyId depends on the server time, so the search body is built only
                            // inside this reply handler.
                            String buyId = AppUtils.getEncryptedBuyerId(context, time);

                            JSONObject postData = new JSONObject();
                            postData.put("appId", "censapp_a");
                            postData.put("buyId", buyId);
                            postData.put("keyword", keyword);
                            // category and all othermatches entries are empty arrays, so no
                            // category or filter values are sent from here.
                            postData.put("category", new JSONArray());
                            postData.put("Search_type", searchType);
                            postData.put("pindex", pindex);
                            // Language comes from the lang_in_app preference and defaults to "zh".
                            postData.put("lang", AppUtils.getPref(context, "lang_in_app", "zh"));

                            JSONObject othermatches = new JSONObject();
                            // Put into the body before it is filled; the body refers to the same
                            // object, so the keys added below are sent.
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
                                    "https://www.cens.com/censv1/api/search/ssup.jsp",
                                    "POST",
                                    postData,
                                    isShow,
                                    new JsonRequestTask.Callback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            // No status check precedes parsing, so a non-OK reply
                                            // that has every required key is still delivered
                                            // through onResult, leaving its status for the
                                            // listener to inspect.
                                            supplierData = new CompanyListResponse();

                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                supplierData.setStatus(jsonObject.getString("status"));
                                                supplierData.setStatusText(jsonObject.getString("statusText"));
                                                supplierData.setAppId(jsonObject.getString("appId"));
                                                supplierData.setResultNum(jsonObject.getString("result_num"));
                                                supplierData.setTotalPages(jsonObject.getString("psize"));

                                                // Attached before parsing, so a reply without "data"
                                                // yields an empty company list.
                                                ArrayList<CompanyListResponse.CompanyItem> listData = new ArrayList<>();
                                                supplierData.setCompanies(listData);

                                                if (jsonObject.has("data")) {
                                                    JSONArray dataArray = jsonObject.getJSONArray("data");

                                                    for (int i = 0; i < dataArray.length(); ++i) {
                                                        JSONObject dataObject = dataArray.getJSONObject(i);

                                                        // Each company is added to the list only after all
                                                        // its fields and products parse, so a missing key
                                                        // never leaves a partial entry; the parse still
                                                        // aborts and the callback is skipped.
                                                        CompanyListResponse.CompanyItem company = new CompanyListResponse.CompanyItem();
                                                        company.setSupId(dataObject.getString("supId"));
                                                        company.setCompanyName(dataObject.getString("companyName"));
                                                        // keyword and logo are required per company here;
                                                        // missing either one aborts the whole parse.
                                                        company.setKeyword(dataObject.getString("keyword"));
                                                        company.setOrderValue(dataObject.getString("order_value"));
                                                        company.setAdvPage(dataObject.getString("adv_page"));
                                                        company.setGlobalpass(dataObject.getString("globalpass"));
                                                        Log.d("GetSearchSupJson", dataObject.getString("globalpass"));
                                                        company.setVideo(dataObject.getString("video"));
                                                        company.setIsVip(dataObject.getString("is_Vip"));
                                                        company.setFollowing(dataObject.getString("isFollow"));
                                                        company.setImageUrl(dataObject.getString("logo"));

                                                        // A company without "product" keeps this empty list.
                                                        ArrayList<CompanyListResponse.CompanyItem.SupplierProduct> productList = new ArrayList<>();
                                                        company.setProductList(productList);

                                                        if (dataObject.has("product")) {
                                                            JSONArray productArray = dataObject.getJSONArray("product");

                                                            for (int j = 0; j < productArray.length(); ++j) {
                                                                JSONObject productObject = productArray.getJSONObject(j);

                                                                CompanyListResponse.CompanyItem.SupplierProduct product = new CompanyListResponse.CompanyItem.SupplierProduct();
                                                                // Each supplier product needs prd_id, prd_img and
                                                                // need_pwd; any one missing aborts the parse.
                                                                product.setPrdId(productObject.getString("prd_id"));
                                                                product.setPrdImg(productObject.getString("prd_img"));
                                                                product.setNeedPwd(productObject.getString("need_pwd"));
                                                                productList.add(product);
                                                            }
                                                        }

                                                        listData.add(company);
                                                    }
                                                }

                                                Log.d("GetSSupJson", "sSupData: " + String.valueOf(supplierData));
                                                Log.d("GetSSupJson", "sSupData.appId: " + supplierData.getAppId());
                                                Log.d("GetSSupJson", "sSupData.status: " + supplierData.getStatus());
                                                Log.d("GetSSupJson", "sSupData.statusText: " + supplierData.getStatusText());
                                                Log.d("GetSSupJson", "sSupData.total: " + supplierData.getResultNum());
                                                Log.d("GetSSupJson", "sSupData.listData: " + supplierData.getCompanies());

                                                // Callback to listener
                                                if (callback != null) {
                                                    // Reached only when the full reply parsed.
                                                    callback.onResult(supplierData);
                                                }
                                            } catch (JSONException e) {
                                                // Parse errors are only printed; the listener
                                                // receives nothing.
                                                e.printStackTrace();
                                            }
                                        }

                                        // A failed search request is ignored and produces no
                                        // callback.
                                        @Override
                                        public void onFailure(String error) {
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        } catch (JSONException e) {
                            // A malformed time reply or a missing "time" key ends here without a
                            // search.
                            e.printStackTrace();
                        }
                    }

                    // A failed time request ends the flow with no search and no callback.
                    @Override
                    public void onFailure(String error) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

}
