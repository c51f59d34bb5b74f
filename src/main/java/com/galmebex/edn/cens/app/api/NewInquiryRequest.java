/*
 * Submits a buyer inquiry in two chained POSTs. AppUtils.getEncryptedBuyerId turns the server-time
 * reply into a buyId, which goes into the inquiry's buyer block. The inquiry JsonRequestTask is
 * created only inside the time request's success handler, once its reply is parsed and its status
 * is "OK". Parsed inquiry replies and network failures of either request both reach the
 * NewInquiryCallback as a NewInquiryData. Failures come through notifyFailure with status "ERROR".
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.NewInquiryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 1. 呼叫 getTime.jsp 取得伺服器時間
* 2. 使用獲取的時間生成 buyId 並執行詢價請求
* */

public class NewInquiryRequest {
    private Context context;
    /**
     * Replaced by each inquiry reply; all calls on this instance share it.
     */
    private NewInquiryData inquiryData;
    private NewInquiryCallback callback;

    public NewInquiryRequest(Context context, NewInquiryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The arguments are captured by the anonymous handlers and used only after the time reply
     * arrives; showProgress is passed to both requests.
     */
    public void submitInquiry(String subject,
                              String content,
                              String country,
                              String amount,
                              String relationQuestion,
                              String attachFileName,
                              String attachData,
                              List<String> productIds,
                              String supId,
                              String companyName,
                              String email,
                              String contactName,
                              String buyerCountry,
                              String sex,
                              boolean showProgress
    ) {
        // 建立 POST 傳輸資料：從伺服器獲取時間
        JSONObject getTimeObject = new JSONObject();
        // The time request body holds only appId.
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
                    JSONObject jsonResponse = new JSONObject(response);

                    // 檢查 status 是否為 "OK"，並取得時間
                    String status = jsonResponse.getString("status");
                    // The comparison is exact and case-sensitive, so any other status, such as
                    // "ok" or "ERROR", returns here without sending the inquiry or calling the
                    // callback.
                    if (!status.equals("OK")) {
                        return;
                    }

                    // 將回應體組成新的 JSONObject
                    JSONObject newJsonObject = new JSONObject();
                    newJsonObject.put("appId", "censapp_a");

                    //取得系統時間To計算 buyId
                    String timeString = jsonResponse.getString("time"); // 從 JsonRequestTask onSuccess 回應中提取時間
                    // getString on the line above throws when "time" is missing, which ends in the
                    // outer catch with nothing sent; otherwise the raw time text and the Context
                    // go to AppUtils.getEncryptedBuyerId.
                    String buyId = AppUtils.getEncryptedBuyerId(context, timeString); // 傳入取得的時間

                    // 添加其他資料到新的 JSONObject
                    newJsonObject.put("subject", subject);
                    newJsonObject.put("content", content);
                    newJsonObject.put("country", country);
                    newJsonObject.put("amount", amount);
                    newJsonObject.put("relationQuestion", relationQuestion);
                    // The attachment name and data use the snake_case keys attach_fname and
                    // attach_data, unlike the camelCase keys around them.
                    newJsonObject.put("attach_fname", attachFileName);
                    newJsonObject.put("attach_data", attachData);

                    JSONArray productsArray = new JSONArray();
                    // Ids are copied in list order, so ["p1","p2"] becomes a two-element "product"
                    // array, and an empty list sends an empty array.
                    for (int i = 0; i < productIds.size(); i++) {
                        productsArray.put(productIds.get(i));
                    }
                    newJsonObject.put("product", productsArray);
                    newJsonObject.put("supId", supId);
                    // savetemplate is always sent as an empty string.
                    newJsonObject.put("savetemplate", "");

                    // Building buyer object
                    JSONObject buyerObject = new JSONObject();
                    // The buyer object is linked into the body before it is filled; org.json keeps
                    // the reference, so the puts that follow still appear in the sent JSON, and
                    // the same holds for phone, fax and address below.
                    newJsonObject.put("buyer", buyerObject);
                    buyerObject.put("buyId", buyId);
                    buyerObject.put("companyName", companyName);
                    buyerObject.put("contactName", contactName);
                    buyerObject.put("email", email);
                    buyerObject.put("country", buyerCountry);
                    // website, jobTitle and second_email are always sent empty and bcard_photo as
                    // an empty array, while sex and country come from the arguments.
                    buyerObject.put("website", "");
                    buyerObject.put("bcard_photo", new JSONArray());
                    buyerObject.put("sex", sex);
                    buyerObject.put("jobTitle", "");
                    buyerObject.put("second_email", "");

                    // Buyer Phone
                    JSONObject buyerPhoneObject = new JSONObject();
                    // Phone, fax and address are always sent with every sub-field set to an empty
                    // string.
                    buyerObject.put("phone", buyerPhoneObject);
                    buyerPhoneObject.put("ccode", "");
                    buyerPhoneObject.put("acode", "");
                    buyerPhoneObject.put("number", "");

                    // Buyer Fax
                    JSONObject buyerFaxObject = new JSONObject();
                    buyerObject.put("fax", buyerFaxObject);
                    buyerFaxObject.put("ccode", "");
                    buyerFaxObject.put("acode", "");
                    buyerFaxObject.put("number", "");

                    // Buyer Address
                    JSONObject buyerAddressObject = new JSONObject();
                    buyerObject.put("address", buyerAddressObject);
                    buyerAddressObject.put("country", "");
                    buyerAddressObject.put("city", "");
                    buyerAddressObject.put("detail", "");
                    buyerAddressObject.put("zip", "");

                    // This request is started from within the time handler after the body is
                    // complete, with the same showProgress flag.
                    new JsonRequestTask(context,"https://www.cens.com/censv1/api/buyer/newinq.jsp","POST", newJsonObject,showProgress,new JsonRequestTask.Callback(){
                        @Override
                        public void onSuccess(String response) {
                            Log.d("GetNewInqJson", "GetCat2Json onSuccess: " + response);
                            inquiryData = new NewInquiryData();

                            try {
                                // Only status, statusText and appId are read; a missing one, or a
                                // reply that is not a JSON object, throws into the catch and the
                                // callback is not called.
                                JSONObject jsonObject = new JSONObject(response);

                                // Populate NewInquiryData fields
                                inquiryData.setStatus(jsonObject.getString("status"));
                                inquiryData.setStatusText(jsonObject.getString("statusText"));
                                inquiryData.setAppId(jsonObject.getString("appId"));

                                Log.d("GetNewInqJson", "newInqData: " + inquiryData);
                                Log.d("GetNewInqJson", "newInqData.appId: " + inquiryData.getAppId());
                                Log.d("GetNewInqJson", "newInqData.status: " + inquiryData.getStatus());
                                Log.d("GetNewInqJson", "newInqData.statusText: " + inquiryData.getStatusText());

                                if (callback != null) {
                                    callback.onNewInquiry(inquiryData);  // 回傳解析結果
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // A network failure of the inquiry request is reported the same way as
                            // a failure of the time request.
                            notifyFailure(errorMessage);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed time request also reaches the callback through notifyFailure, and no
                // inquiry is sent.
                notifyFailure(errorMessage);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a NewInquiryData with status "ERROR" and the message as statusText, leaving appId
     * unset; nothing happens when no callback was given.
     */
    private void notifyFailure(String errorMessage) {
        if (callback != null) {
            NewInquiryData failedData = new NewInquiryData();
            failedData.setStatus("ERROR");
            failedData.setStatusText(errorMessage);
            callback.onNewInquiry(failedData);
        }
    }
}
