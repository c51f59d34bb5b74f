/*
 * Fetches one page of the inquiry list for the supplier id stored in preferences, using a single
 * POST whose body holds appId, sup_id, inquiry type and page index. The JSON reply is parsed into
 * an InquiryListData of InquiryData.Inquiry entries, each given a product list and a supplier
 * object. The result is kept in inqListData and passed to the InquiryListCallback. No time request
 * precedes this call. Request failures and parse errors end without calling back.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.InquiryData;
import com.galmebex.edn.cens.app.model.InquiryListData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryListLoader {
    private Context context;
    private InquiryListCallback callback;
    /**
     * Replaced by a new object on each successful reply; it is the object delivered to the
     * callback.
     */
    private InquiryListData inqListData;

    public InquiryListLoader(Context context, InquiryListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * inqType and pindex go into the request as inq_type and pindex, and showProgress is handed to
     * JsonRequestTask. The call returns immediately; the result comes later through the callback.
     */
    public void fetchInquiryList(final String inqType, final String pindex, boolean showProgress) {
        final JSONObject postData = new JSONObject();
        try {
            postData.put("appId", "censapp_a");
            // When no sup_id preference is stored, the default passed to getPref is sent as supId.
            postData.put("supId", AppUtils.getPref(context, "sup_id", ""));
            postData.put("inq_type", inqType);
            postData.put("pindex", pindex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(
                context,
                "https://www.cens.com/censv1/api/vip/inqlist.jsp",
                "POST",
                postData,
                showProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("GetInqListJson", "GetInqListJson onSuccess: " + result);

                        // A new object per reply, so results already delivered are not modified.
                        inqListData = new InquiryListData();

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            inqListData.setStatus(jsonObject.getString("status"));
                            inqListData.setStatusText(jsonObject.getString("statusText"));
                            inqListData.setAppId(jsonObject.getString("appId"));
                            inqListData.setResultNum(jsonObject.getString("result_num"));
                            inqListData.setTotalPages(jsonObject.getString("psize"));

                            // Attached before parsing, so a reply without "data" yields an empty
                            // list.
                            ArrayList<InquiryData.Inquiry> listData = new ArrayList<>();
                            inqListData.setListData(listData);

                            if (jsonObject.has("data")) {
                                JSONArray dataArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < dataArray.length(); ++i) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);

                                    InquiryData.Inquiry inquiryData = new InquiryData.Inquiry();
                                    // The inquiry is appended before its fields are read; a
                                    // missing key throws part-way and leaves a partial entry,
                                    // though the callback is then skipped.
                                    listData.add(inquiryData);

                                    inquiryData.setInquiryId(dataObject.getString("inquiryId"));
                                    inquiryData.setSubject(dataObject.getString("subject"));
                                    inquiryData.setContent(dataObject.getString("content"));
                                    inquiryData.setCTime(dataObject.getString("cTime"));
                                    inquiryData.setIsRead(dataObject.getString("isRead"));
                                    inquiryData.setInqType(dataObject.getString("inq_type"));
                                    inquiryData.setReplyCount(dataObject.getString("replyCount"));
                                    inquiryData.setRTime(dataObject.getString("rTime"));
                                    // hedge is required here; its absence aborts the parse like
                                    // any other missing key.
                                    inquiryData.setHedge(dataObject.getString("hedge"));

                                    // An inquiry without "product" keeps this empty list.
                                    ArrayList<InquiryData.Inquiry.InquiryProduct> productList = new ArrayList<>();
                                    inquiryData.setProductList(productList);

                                    if (dataObject.has("product")) {
                                        JSONArray productArray = dataObject.getJSONArray("product");

                                        for (int j = 0; j < productArray.length(); ++j) {
                                            JSONObject productData = productArray.getJSONObject(j);
                                            InquiryData.Inquiry.InquiryProduct product = new InquiryData.Inquiry.InquiryProduct();
                                            product.setPrdId(productData.getString("prd_id"));
                                            product.setName(productData.getString("name"));
                                            product.setPhoto(productData.getString("photo"));
                                            productList.add(product);
                                        }

                                        inquiryData.setProductList(productList);
                                    }

                                    // Set on every inquiry, even when "supplier" is absent; in
                                    // that case none of its setters run.
                                    InquiryData.Inquiry.InquirySupplier inqSupplierData = new InquiryData.Inquiry.InquirySupplier();
                                    inquiryData.setSupplier(inqSupplierData);

                                    if (dataObject.has("supplier")) {
                                        JSONObject inqSupplierObject = dataObject.getJSONObject("supplier");
                                        inqSupplierData.setCompanyId(inqSupplierObject.getString("companyId"));
                                        inqSupplierData.setCompanyName(inqSupplierObject.getString("companyName"));
                                        inqSupplierData.setPhoto(inqSupplierObject.getString("photo"));
                                    }
                                }
                            }

                            Log.d("GetInqListJson", "inqListData: " + String.valueOf(inqListData));
                            Log.d("GetInqListJson", "inqListData.appId: " + inqListData.getAppId());
                            Log.d("GetInqListJson", "inqListData.status: " + inqListData.getStatus());
                            Log.d("GetInqListJson", "inqListData.statusText: " + inqListData.getStatusText());
                            Log.d("GetInqListJson", "inqListData.listData: " + inqListData.getListData());

                            // Call the callback with inqListData
                            if (callback != null) {
                                // Only reached when the whole reply parsed without error.
                                callback.onResult(inqListData);
                            }
                        } catch (JSONException e) {
                            // A parse failure is printed only; the callback is not called.
                            e.printStackTrace();
                        }
                    }

                    // Request failures are ignored, and the callback receives nothing.
                    @Override
                    public void onFailure(String error) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
