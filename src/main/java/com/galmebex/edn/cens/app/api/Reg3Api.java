/*
 * Submits a buyer's contact details, company facts and two answers through two chained POST
 * requests. submitReg3 first posts to the time endpoint. Only when that reply's status is "OK"
 * does its success handler build the second body and post it to the reg3 endpoint; that body's
 * buyId comes from AppUtils.getEncryptedBuyerId applied to the returned time. Both requests run on
 * AsyncTask's shared thread pool, so submitReg3 returns before either finishes. Outcomes reach the
 * caller as ApiResponse objects through the Reg3Callback given to the constructor, either parsed
 * from the reg3 reply or built by reportFailure.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ApiResponse;

public class Reg3Api {
    /**
     * May be null. Every delivery path checks it first, so with a null callback the requests still
     * run but their results are dropped.
     */
    private Reg3Callback callback;
    private Context context;
    /**
     * Holds the most recent parsed reg3 reply. Each successful reply replaces it with a new
     * object, so an object already handed to the callback is not changed by later submissions.
     */
    private ApiResponse reg3Data;

    public Reg3Api(Context context, Reg3Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The strings are placed into the reg3 body as given, and a null argument leaves its key out
     * because JSONObject.put with a null value stores no mapping. waitDialog is passed only to the
     * reg3 request; the time request always passes true.
     */
    public void submitReg3(String bcard, String bcard2,
                           String phoneNumber, String country,
                           String website, String jobTitle, String faxNumber,
                           String companyAddress, String companyCity, String companyZip,
                           String sex, String secondEmail, String employeeNum, String enableYear,
                           String annualSale,
                           String q1, String q2,
                           boolean waitDialog) {

        JSONObject postData1 = new JSONObject();
        try {
            //Fill appId here
            postData1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reg3 request is started from inside this handler's onSuccess, which fixes the order:
        // the time reply comes first, then the reg3 post.
        new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/other/getTime.jsp", "POST", postData1,true,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            // A reply that is not valid JSON throws into the outer catch, which
                            // only prints the trace, so the callback never hears of it.
                            JSONObject jsonObject = new JSONObject(result);

                            // getString throws if "status" is missing, which lands in the outer
                            // catch. Any status other than "OK" ends the flow and is passed on
                            // to the callback.
                            if (!jsonObject.getString("status").equals("OK")) {
                                reportFailure(jsonObject.getString("status"), jsonObject.optString("statusText"));
                                return;
                            }else {
                                JSONObject postData2 = new JSONObject();
                                try {
                                    postData2.put("appId", "YOUR_APP_ID");

                                    // A missing "time" throws into the inner catch below: the reg3
                                    // request is not sent and no result reaches the callback.
                                    String time = jsonObject.getString("time");
                                    // buyId depends on the server time just fetched, which is why
                                    // the reg3 body can only be built inside this handler.
                                    postData2.put("buyId", AppUtils.getEncryptedBuyerId(context, time));

                                    //contact
                                    JSONObject contact = new JSONObject();
                                    // contact is attached before it is filled. JSONObject keeps
                                    // the reference, so every field put into contact below is part
                                    // of the posted body.
                                    postData2.put("contact", contact);
                                    //telephone
                                    {
                                        // Telephone and fax share one shape with an area that is
                                        // always empty: country "C" and phoneNumber "123" give
                                        // {"country":"C","area":"","number":"123"}.
                                        JSONObject telephone = new JSONObject();
                                        telephone.put("country", country);
                                        telephone.put("area", "");
                                        telephone.put("number", phoneNumber);
                                        contact.put("telephone", telephone);
                                    }
                                    // The same country value is sent three times: in telephone,
                                    // here at contact level, and in fax.
                                    contact.put("country", country);
                                    contact.put("website", website);
                                    contact.put("jobTitle", jobTitle);
                                    //fax
                                    {
                                        JSONObject fax = new JSONObject();
                                        fax.put("country", country);
                                        fax.put("area", "");
                                        fax.put("number", faxNumber);
                                        contact.put("fax", fax);
                                    }
                                    //address
                                    JSONObject address = new JSONObject();
                                    // The company address parts go into a nested object under
                                    // contact.address, with snake_case keys.
                                    address.put("company_zip", companyZip);
                                    address.put("company_city", companyCity);
                                    address.put("company_address", companyAddress);
                                    contact.put("address", address);
                                    contact.put("bcard", bcard);
                                    contact.put("bcard2", bcard2);
                                    contact.put("sex", sex);
                                    contact.put("second_email", secondEmail);
                                    contact.put("employee_num", employeeNum);
                                    contact.put("enable_year", enableYear);
                                    contact.put("annual_sale", annualSale);

                                    //question
                                    JSONObject question = new JSONObject();
                                    //q1 quest
                                    {
                                        // Each answer is sent as a one-element array: q1 "a"
                                        // becomes "q1":["a"], and q2 follows the same pattern.
                                        JSONArray q1Quest = new JSONArray();
                                        q1Quest.put(q1);
                                        question.put("q1", q1Quest);
                                    }
                                    //q2 quest
                                    {
                                        JSONArray q2Quest = new JSONArray();
                                        q2Quest.put(q2);
                                        question.put("q2", q2Quest);
                                    }
                                    // question is a top-level key next to contact, not inside it.
                                    // After this the body is complete, and the reg3 request is
                                    // started with the caller's waitDialog.
                                    postData2.put("question", question);


                                    // Do your api call with this JSONObject
                                    new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/buyer/reg3.jsp", "POST", postData2,waitDialog,
                                            new JsonRequestTask.Callback() {
                                                @Override
                                                public void onSuccess(String result) {

                                                    reg3Data = new ApiResponse();

                                                    try {

                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // status, statusText and appId are all required. If
                                                        // any is missing, the JSONException is only printed
                                                        // and no result reaches the callback, even when
                                                        // status itself was present.
                                                        reg3Data.setStatus(jsonObject.getString("status"));
                                                        reg3Data.setStatusText(jsonObject.getString("statusText"));
                                                        reg3Data.setAppId(jsonObject.getString("appId"));

                                                        Log.d("GetReg3Json", "reg3Data: " + reg3Data);
                                                        Log.d("GetReg3Json", "reg3Data.appId: " +
                                                                reg3Data.getAppId());
                                                        Log.d("GetReg3Json", "reg3Data.status: " +
                                                                reg3Data.getStatus());

                                                        // The callback receives the parsed reply whatever
                                                        // its status, so a non-OK answer from reg3 still
                                                        // arrives here and the caller has to check
                                                        // getStatus.
                                                        if (callback != null) {
                                                            callback.onReg3Result(reg3Data);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Network failures reach the caller as a result with
                                                // an empty status.
                                                @Override
                                                public void onFailure(String errorMessage) {
                                                    reportFailure("", errorMessage);
                                                }
                                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failure of the time request also reaches the caller as a result with an
                    // empty status.
                    @Override
                    public void onFailure(String errorMessage) {
                        reportFailure("", errorMessage);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds an ApiResponse with only status and statusText set, leaving appId unset. Example: a
     * time reply {"status":"NG"} with no statusText yields status "NG" and statusText "", because
     * optString returns an empty string for a missing key. A network failure yields status "" and
     * the error message.
     */
    private void reportFailure(String status, String statusText) {
        if (callback != null) {
            ApiResponse failed = new ApiResponse();
            failed.setStatus(status);
            failed.setStatusText(statusText);
            callback.onReg3Result(failed);
        }
    }
}
