/*
 * Loads full details for one product in two chained POSTs. AppUtils.getEncryptedBuyerId turns the
 * server-time reply's "time" value into a buyId. A product request then sends buyId, prd_id and
 * the language from AppConfig.LanguageConfig. That request is created only inside the time
 * handler, after a status of "OK". Its reply is parsed into a ProductData tree of ProductDetail,
 * CompanyInfo, ExhibitInfo and RelatedProduct objects, stored in the productData field and passed
 * to the ProductCallback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ProductData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductRequest {
    private Context context;
    /**
     * Replaced on each product reply; calls on one instance share it.
     */
    private ProductData productData;
    private ProductCallback callback;

    public ProductRequest(Context context, ProductCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * productId is sent as prd_id, and a null productId removes that key because put with null
     * drops the mapping; showProgress is used for both requests.
     */
    public void fetchProduct(String productId,boolean showProgress) {
        // 建立 POST 傳輸資料：從伺服器獲取時間
        JSONObject getTimeObject = new JSONObject();
        try {
            getTimeObject.put("appId","censapp_a");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 設置 JsonRequestTask 來發送請求並處理回應
        new JsonRequestTask(context,"https://www.cens.com/censv1/api/other/getTime.jsp","POST", getTimeObject,showProgress,new JsonRequestTask.Callback(){

            @Override
            public void onSuccess(String response) {
                try {
                    // 取得伺服器回應並解析為 JsonObject
                    JSONObject jsonResponse = new JSONObject(response);

                    // 檢查 status 是否為 "OK"，並取得時間
                    String status = jsonResponse.getString("status");
                    // Case-sensitive exact match; any other status stops here, so no product
                    // request and no callback follow.
                    if (!status.equals("OK")) {
                        return;
                    }

                    //取得系統時間To計算 buyId
                    String timeString = jsonResponse.getString("time"); // 從 JsonRequestTask onSuccess 回應中提取時間
                    // The raw time text and the Context go to AppUtils.getEncryptedBuyerId; a
                    // missing "time" key has already thrown into the outer catch.
                    String buyId = AppUtils.getEncryptedBuyerId(context, timeString); // 傳入取得的時間

                    // 建立新的 JSONObject POST 傳輸資料、以 buyId fetch Product
                    JSONObject newJsonObject = new JSONObject();
                    newJsonObject.put("appId", "censapp_a");
                    newJsonObject.put("buyId", buyId);

                    newJsonObject.put("prd_id", productId);
                    // The language is read when the time reply arrives, not when fetchProduct is
                    // called, so a change made in between is picked up.
                    newJsonObject.put("lang", AppConfig.LanguageConfig.getLanguage());

                    // 設置 JsonRequestTask 來發送請求並處理回應
                    new JsonRequestTask(context,"https://www.cens.com/censv1/api/prd/prd.jsp","POST", newJsonObject,showProgress,new JsonRequestTask.Callback(){
                        @Override
                        public void onSuccess(String response) {
                            Log.d("GetPrdJson", "GetPrdJson onSuccess: " + response);
                            productData = new ProductData();

                            try {
                                // status, statusText and appId are required at the top level; a
                                // missing key or a reply that is not a JSON object ends in the
                                // catch with no callback.
                                JSONObject jsonObject = new JSONObject(response);

                                // 1. Top-level Fields
                                productData.setStatus(jsonObject.getString("status"));
                                productData.setStatusText(jsonObject.getString("statusText"));
                                productData.setAppId(jsonObject.getString("appId"));

                                // 2. Parse "data" object
                                ProductData.ProductDetail detail = new ProductData.ProductDetail();
                                // detail is attached before parsing so getDetail() is not null, even
                                // if "data" turns out to be missing.
                                productData.setDetail(detail);

                                if (jsonObject.has("data")) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");

                                    // Parse "data" fields
                                    detail.setPrdId(dataObject.getString("prd_id"));
                                    detail.setName(dataObject.getString("name"));
                                    detail.setPictureUrl(dataObject.getString("picture_url"));
                                    detail.setDetail(dataObject.getString("detail"));
                                    detail.setModel(dataObject.getString("model"));
                                    detail.setCountry(dataObject.getString("country"));
                                    detail.setMaterial(dataObject.getString("material"));
                                    detail.setColor(dataObject.getString("color"));
                                    detail.setMinimumOrder(dataObject.getString("minimumOrder"));
                                    detail.setDeliveryLeadTime(dataObject.getString("deliveryLeadTime"));
                                    detail.setDeliveryFobPort(dataObject.getString("deliveryFOBPort"));
                                    detail.setPaymentCondition(dataObject.getString("paymentCondition"));

                                    // Parse "download" array
                                    List<String> download = new ArrayList<>();
                                    // The download list is attached before it is filled, so it is
                                    // empty, never null, when the key is absent; for
                                    // ["a.pdf","b.pdf"] it holds those two strings in order.
                                    detail.setDownload(download);

                                    if (dataObject.has("download")) {
                                        // Entries are read with getString, so non-string elements
                                        // are stored as their text form.
                                        JSONArray downloadArray = dataObject.getJSONArray("download");
                                        for (int i = 0; i < downloadArray.length(); i++) {
                                            download.add(downloadArray.getString(i));
                                        }
                                    }

                                    // isFollow is read after the optional download array, but it
                                    // is itself required.
                                    detail.setIsFollow(dataObject.getString("isFollow"));

                                    // 3. Parse "company" object
                                    ProductData.ProductDetail.CompanyInfo companyInfo = new ProductData.ProductDetail.CompanyInfo();
                                    // companyInfo is attached even when "company" is absent,
                                    // leaving an unfilled CompanyInfo; when "company" is present,
                                    // all six of its keys are required.
                                    detail.setCompany(companyInfo);

                                    if (dataObject.has("company")) {
                                        JSONObject companyObject = dataObject.getJSONObject("company");
                                        companyInfo.setId(companyObject.getString("id"));
                                        companyInfo.setName(companyObject.getString("name"));
                                        companyInfo.setLogo(companyObject.getString("logo"));
                                        companyInfo.setTelno(companyObject.getString("telno"));
                                        companyInfo.setVip(companyObject.getString("vip"));
                                        companyInfo.setIsFollow(companyObject.getString("isFollow"));
                                    }

                                    // Parse "exhi" array
                                    List<ProductData.ProductDetail.ExhibitInfo> exhibitInfoList = new ArrayList<>();
                                    detail.setExhibits(exhibitInfoList);

                                    if (dataObject.has("exhi")) {
                                        // An absent exhi key leaves the list empty; each element
                                        // must be a JSON object, or getJSONObject throws.
                                        JSONArray exhiArray = dataObject.getJSONArray("exhi");
                                        for (int i = 0; i < exhiArray.length(); i++) {
                                            ProductData.ProductDetail.ExhibitInfo exhibitInfo = new ProductData.ProductDetail.ExhibitInfo();
                                            // Each ExhibitInfo is added before its fields are
                                            // read, so a missing key in one element throws with
                                            // that element already in the list, and the parse is
                                            // abandoned there.
                                            exhibitInfoList.add(exhibitInfo);
                                            JSONObject exhiObject = exhiArray.getJSONObject(i);

                                            // ed_id, exhi_name, exhi_startdate, exhi_enddate,
                                            // country and booth are all required, and the dates
                                            // are stored as raw strings.
                                            exhibitInfo.setEdId(exhiObject.getString("ed_id"));
                                            exhibitInfo.setExhiName(exhiObject.getString("exhi_name"));
                                            exhibitInfo.setExhiStartDate(exhiObject.getString("exhi_startdate"));
                                            exhibitInfo.setExhiEndDate(exhiObject.getString("exhi_enddate"));
                                            exhibitInfo.setCountry(exhiObject.getString("country"));
                                            exhibitInfo.setBooth(exhiObject.getString("booth"));
                                        }
                                    }

                                    // Parse "rel_product" array
                                    List<ProductData.ProductDetail.RelatedProduct> relatedProductList = new ArrayList<>();
                                    // This list is also attached before filling, so a reply
                                    // without rel_product yields an empty list, and a two-element
                                    // array gives two RelatedProduct entries in array order.
                                    detail.setRelatedProducts(relatedProductList);

                                    if (dataObject.has("rel_product")) {
                                        JSONArray relProductArray = dataObject.getJSONArray("rel_product");
                                        for (int i = 0; i < relProductArray.length(); i++) {
                                            ProductData.ProductDetail.RelatedProduct relatedProduct = new ProductData.ProductDetail.RelatedProduct();
                                            relatedProductList.add(relatedProduct);
                                            JSONObject relation = relProductArray.getJSONObject(i);

                                            relatedProduct.setProductId(relation.getString("prd_id"));
                                            relatedProduct.setName(relation.getString("name"));
                                            relatedProduct.setPictureUrl(relation.getString("picture_url"));
                                            relatedProduct.setModel(relation.getString("model"));
                                            // isFollow is stored through setFollowFlag here,
                                            // unlike setIsFollow on the detail and the company.
                                            relatedProduct.setFollowFlag(relation.getString("isFollow"));
                                        }
                                    }

                                    Log.d("GetPrdJson", "prdData: " + productData);
                                    Log.d("GetPrdJson", "prdData.appId: " + productData.getAppId());
                                    Log.d("GetPrdJson", "prdData.status: " + productData.getStatus());
                                    Log.d("GetPrdJson", "prdData.statusText: " + productData.getStatusText());
                                    Log.d("GetPrdJson", "prdData.getData: " + productData.getDetail());

                                    if (callback != null) {
                                        callback.onProductLoaded(productData);  // 回傳解析結果
                                    }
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
            };

            @Override
            public void onFailure(String errorMessage) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
