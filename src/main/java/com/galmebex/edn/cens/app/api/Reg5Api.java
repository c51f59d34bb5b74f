/*
 * Sends a full buyer profile in one reg5 request. It combines the company name, contact name and
 * business types sent by Reg4Api with the contact, address and answer fields sent by Reg3Api, but
 * without Reg4Api's lang. The flow is the same two-step chain: a POST to the time endpoint, then,
 * only on status "OK", a POST to the reg5 endpoint whose buyId is derived from the returned time
 * by AppUtils.getEncryptedBuyerId. Both requests run on AsyncTask's shared thread pool. Results
 * reach the Reg5Callback as ProfileSubmitResult objects, parsed from the reg5 reply or built by
 * reportFailure with status "ERROR".
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ProfileSubmitResult;

public class Reg5Api {
    /**
     * May be null, in which case the requests still run but no result is delivered.
     */
    private Reg5Callback callback;
    private Context context;
    /**
     * Overwritten with a new object on each successful reg5 reply.
     */
    private ProfileSubmitResult reg5Data;

    public Reg5Api(Context context, Reg5Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Every string lands in the reg5 body, and a null one is left out because JSONObject.put with
     * a null value stores no mapping. types must be non-null, since a null list throws a
     * NullPointerException that the JSONException catches do not handle. waitDialog reaches only
     * the reg5 request; the time request passes true.
     */
    public void submitReg5(String companyName,String name,String bcard,
                           String bcard2,String phoneNumber,
                           String country, String website,
                           String jobTitle,String faxNumber,
                           String companyAddress,String companyCity,
                           String companyZip,String sex,String secondEmail,
                           String employeeNum, String enableYear,
                           String annualSale,String q1,String q2,
                           List<String> types,
                           boolean waitDialog) {

        // The time request sends only appId.
        JSONObject postData1 = new JSONObject();
        try {
            //Fill appId here
            postData1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/other/getTime.jsp", "POST", postData1,true,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            // A reply that is not JSON is printed by the outer catch and otherwise
                            // ignored; no result is reported.
                            JSONObject jsonObject = new JSONObject(result);

                            // A missing "status" throws into the outer catch. A non-"OK" value
                            // is reported as a non-OK result.
                            if (!jsonObject.getString("status").equals("OK")) {
                                reportFailure(jsonObject.optString("statusText"));
                                return;
                            }else {
                                JSONObject postData2 = new JSONObject();
                                try {
                                    postData2.put("appId", "YOUR_APP_ID");

                                    // A missing "time" key sends control to the inner catch, so
                                    // neither the reg5 post nor the callback happens.
                                    String time = jsonObject.getString("time");
                                    // buyId needs the time just returned, so this body cannot be
                                    // built before the time reply arrives.
                                    postData2.put("buyId", AppUtils.getEncryptedBuyerId(context, time));

                                    //contact
                                    JSONObject contact = new JSONObject();
                                    // Attached before any field is added. JSONObject keeps the
                                    // reference, so all the fields put into contact afterwards are
                                    // posted.
                                    postData2.put("contact", contact);

                                    contact.put("companyName", companyName);
                                    contact.put("name", name);
                                    //telephone
                                    {
                                        // Telephone and fax share a shape with an empty area:
                                        // country "C" with phoneNumber "1" gives
                                        // {"country":"C","area":"","number":"1"}.
                                        JSONObject telephone = new JSONObject();
                                        telephone.put("country", country);
                                        telephone.put("area", "");
                                        telephone.put("number", phoneNumber);
                                        contact.put("telephone", telephone);
                                    }
                                    // country is repeated at contact level as well as in telephone
                                    // and fax.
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
                                    // Address parts form a nested object under contact.address
                                    // with snake_case keys.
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
                                        // Each answer is wrapped in a single-element array, so q1
                                        // "a" is sent as "q1":["a"].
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
                                    // question and businessType are top-level keys beside contact,
                                    // not inside it.
                                    postData2.put("question", question);

                                    //businessType
                                    JSONObject businessType = new JSONObject();

                                    // The types keep their order: ["a","b"] becomes
                                    // "businessType":{"type":["a","b"]}, and an empty list sends
                                    // an empty array.
                                    JSONArray typeArray = new JSONArray();
                                    for(int i = 0; i<types.size(); i++){
                                        typeArray.put(types.get(i));
                                    }

                                    businessType.put("type", typeArray);
                                    // No lang key is added to this body, unlike the reg4 body.
                                    postData2.put("businessType", businessType);

                                    // Do your api call with this JSONObject
                                    new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/buyer/reg5.jsp", "POST", postData2,waitDialog,
                                            new JsonRequestTask.Callback() {
                                                @Override
                                                public void onSuccess(String result) {

                                                    reg5Data = new ProfileSubmitResult();

                                                    try {

                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // status, statusText and appId must all be present.
                                                        // Otherwise the reply is dropped after the trace is
                                                        // printed, and the callback is not called.
                                                        reg5Data.setStatus(jsonObject.getString("status"));
                                                        reg5Data.setStatusText(jsonObject.getString("statusText"));
                                                        reg5Data.setAppId(jsonObject.getString("appId"));

                                                        Log.d("GetReg5Json", "Reg5Data: " + reg5Data);
                                                        Log.d("GetReg5Json", "Reg5Data.appId: " +
                                                                reg5Data.getAppId());
                                                        Log.d("GetReg5Json", "Reg5Data.status: " +
                                                                reg5Data.getStatus());

                                                        // The callback sees the parsed reply whatever its
                                                        // status, so it must check the status itself.
                                                        if (callback != null) {
                                                            callback.onReg5Result(reg5Data);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Errors from the reg5 post are reported as a
                                                // non-OK result.
                                                @Override
                                                public void onFailure(String errorMessage) {
                                                    reportFailure(errorMessage);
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

                    // Errors from the time request are reported as a non-OK result.
                    @Override
                    public void onFailure(String errorMessage) {
                        reportFailure(errorMessage);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs the message and reports status "ERROR" with the message as statusText; appId stays
     * unset. A time reply {"status":"NG","statusText":"busy"} is thus passed on as "ERROR"/"busy",
     * and one without statusText as "ERROR" with "".
     */
    private void reportFailure(String errorMessage) {
        Log.d("GetReg5Json", "Reg5 request failed: " + errorMessage);
        if (callback != null) {
            ProfileSubmitResult failed = new ProfileSubmitResult();
            failed.setStatus("ERROR");
            failed.setStatusText(errorMessage);
            callback.onReg5Result(failed);
        }
    }
}
