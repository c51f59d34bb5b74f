/*
 * Loads one page of the buyer's inquiry list using two chained POST requests. The first is a time
 * request; AppUtils.getEncryptedBuyerId turns its "time" value into buyId. The second is the
 * inquiry-list request, carrying buyId, keyword, inquiry type and page index. It is started only
 * inside the first request's onSuccess, so the list request never goes out without a buyId built
 * from that reply. Its JSON reply is parsed into a BuyerInquiryListData of InquiryData.Inquiry
 * entries, each with a product list and a supplier object, stored in buyerInqData and handed to
 * the CallbackListener given to the constructor. Request failures, a non-OK time status and parse
 * errors all end the flow without calling the listener.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.BuyerInquiryListData;
import com.galmebex.edn.cens.app.model.InquiryData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerInquiryLoader {
    private Context context;
    private CallbackListener callback;
    /**
     * Holds the most recently parsed list reply; each successful list response replaces it with a
     * new object before parsing, and it is the object passed to callback.onResult.
     */
    private BuyerInquiryListData buyerInqData;

    /**
     * callback may be null; its one use is guarded, so with a null listener results are still
     * parsed and logged but not delivered.
     */
    public BuyerInquiryLoader(Context context, CallbackListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * sKey, sInqType and sPindex are sent as the keyword, inq_type and pindex fields of the list
     * request, and isProgress is passed to both JsonRequestTask instances. The method returns at
     * once; the result arrives later through the listener, if at all.
     */
    public void searchBuyerInquiries(final String sKey, final String sInqType, final String sPindex, boolean isProgress) {
        // The time request body carries only appId.
        final JSONObject postData = new JSONObject();
        try {
            postData.put("appId", "censapp_a");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server time is fetched first to build the buyId for the inquiry list request
        new JsonRequestTask(
                context,
                "https://www.cens.com/censv1/api/other/getTime.jsp",
                "POST",
                postData,
                isProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonData = new JSONObject(result);
                            String status = jsonData.getString("status");

                            // Any status other than exactly "OK" (case-sensitive) ends the flow
                            // silently: no list request is made and the listener is not called.
                            if (!status.equals("OK")) {
                                return;
                            }

                            String time = jsonData.getString("time");
                            // buyId is derived from the server time just returned, which is why
                            // the list request has to be built inside this callback.
                            String buyId = AppUtils.getEncryptedBuyerId(context, time);

                            // A new body object that shadows the outer postData; the time request
                            // body is not reused.
                            JSONObject postData = new JSONObject();
                            postData.put("appId", "censapp_a");
                            postData.put("buyId", buyId);
                            postData.put("keyword", sKey);
                            postData.put("inq_type", sInqType);
                            postData.put("pindex", sPindex);

                            new JsonRequestTask(
                                    context,
                                    "https://www.cens.com/censv1/api/buyer/inqlist.jsp",
                                    "POST",
                                    postData,
                                    isProgress,
                                    new JsonRequestTask.Callback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            Log.d("GetBuyerInqListJson", "GetInqListJson onSuccess: " + result);

                                            // A fresh object per reply, so an object already
                                            // delivered to the listener is not altered by later
                                            // replies.
                                            buyerInqData = new BuyerInquiryListData();

                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                buyerInqData.setStatus(jsonObject.getString("status"));
                                                buyerInqData.setStatusText(jsonObject.getString("statusText"));
                                                buyerInqData.setAppId(jsonObject.getString("appId"));
                                                // result_num and psize are stored as strings without
                                                // conversion; psize goes into the total-pages
                                                // setter.
                                                buyerInqData.setResultNum(jsonObject.getString("result_num"));
                                                buyerInqData.setTotalPages(jsonObject.getString("psize"));

                                                // Attached before any item is parsed, so a reply
                                                // without a "data" key yields an empty inquiry list
                                                // rather than none.
                                                ArrayList listData = new ArrayList<>();
                                                buyerInqData.setInquiries(listData);

                                                if (jsonObject.has("data")) {
                                                    JSONArray dataArray = jsonObject.getJSONArray("data");

                                                    for (int i = 0; i < dataArray.length(); ++i) {
                                                        JSONObject dataObject = dataArray.getJSONObject(i);

                                                        InquiryData.Inquiry inquiryData =
                                                                new InquiryData.Inquiry();
                                                        // Each inquiry is appended before its fields are
                                                        // read; a missing key throws JSONException part-way,
                                                        // leaving a partly filled entry in the list, but the
                                                        // catch below then skips the callback.
                                                        listData.add(inquiryData);

                                                        inquiryData.setInquiryId(dataObject.getString("inquiryId"));
                                                        inquiryData.setSubject(dataObject.getString("subject"));
                                                        inquiryData.setContent(dataObject.getString("content"));
                                                        inquiryData.setCTime(dataObject.getString("cTime"));
                                                        inquiryData.setRTime(dataObject.getString("rTime"));
                                                        inquiryData.setIsRead(dataObject.getString("isRead"));
                                                        inquiryData.setInqType(dataObject.getString("inq_type"));
                                                        inquiryData.setReplyCount(dataObject.getString("replyCount"));

                                                        // buyerisRead and supplierisRead are required
                                                        // alongside isRead; any one of them missing aborts
                                                        // the whole parse.
                                                        inquiryData.setBuyerIsRead(dataObject.getString("buyerisRead"));
                                                        inquiryData.setSupplierIsRead(dataObject.getString("supplierisRead"));

                                                        // As with the inquiry list, the product list is
                                                        // attached first, so an inquiry without "product"
                                                        // ends up with an empty list.
                                                        ArrayList<InquiryData.Inquiry.InquiryProduct> productList =
                                                                new ArrayList<>();
                                                        inquiryData.setProductList(productList);

                                                        if (dataObject.has("product")) {
                                                            JSONArray productArray = dataObject.getJSONArray("product");

                                                            for (int j = 0; j < productArray.length(); ++j) {
                                                                JSONObject productObject = productArray.getJSONObject(j);

                                                                InquiryData.Inquiry.InquiryProduct inqProductData =
                                                                        new InquiryData.Inquiry.InquiryProduct();

                                                                inqProductData.setPrdId(productObject.getString("prd_id"));
                                                                inqProductData.setName(productObject.getString("name"));
                                                                inqProductData.setPhoto(productObject.getString("photo"));

                                                                productList.add(inqProductData);
                                                            }

                                                            inquiryData.setProductList(productList);
                                                        }

                                                        // A supplier object is attached to every inquiry;
                                                        // when the reply has no "supplier" key, none of its
                                                        // setters run.
                                                        InquiryData.Inquiry.InquirySupplier inqSupplierData =
                                                                new InquiryData.Inquiry.InquirySupplier();
                                                        inquiryData.setSupplier(inqSupplierData);

                                                        if (dataObject.has("supplier")) {
                                                            JSONObject inqSupplierObject = dataObject.getJSONObject("supplier");

                                                            inqSupplierData.setCompanyId(inqSupplierObject.getString("companyId"));
                                                            inqSupplierData.setCompanyName(inqSupplierObject.getString("companyName"));
                                                            inqSupplierData.setPhoto(inqSupplierObject.getString("photo"));
                                                        }

                                                    }

                                                }

                                                Log.d("GetBuyerInqListJson", "buyerInqListData: " + String.valueOf(buyerInqData));
                                                Log.d("GetBuyerInqListJson", "buyerInqListData.appId: " + buyerInqData.getAppId());
                                                Log.d("GetBuyerInqListJson", "buyerInqListData.status: " + buyerInqData.getStatus());
                                                Log.d("GetBuyerInqListJson", "buyerInqListData.statusText: " + buyerInqData.getStatusText());
                                                Log.d("GetBuyerInqListJson", "buyerInqListData.listData: " + buyerInqData.getInquiries());

                                                // Callback to listener
                                                if (callback != null) {
                                                    // Reached only when every required key parsed; the
                                                    // listener receives the same object held in
                                                    // buyerInqData.
                                                    callback.onResult(buyerInqData);
                                                }
                                            } catch (JSONException e) {
                                                // A parse error is only printed; the listener is
                                                // never told, so a caller waiting on it gets no
                                                // result.
                                                e.printStackTrace();
                                            }
                                        }

                                        // A failed list request is ignored: no callback and no
                                        // log.
                                        @Override
                                        public void onFailure(String error) {
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                        } catch (JSONException e) {
                            // Covers a malformed time reply, a missing "time" key and errors while
                            // building the list body; none of these reaches the listener.
                            e.printStackTrace();
                        }
                    }

                    // A failed time request is ignored, so the list request never runs.
                    @Override
                    public void onFailure(String error) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

}
