/*
 * Sends a company name, a contact name and a list of business types through two chained POST
 * requests. The time endpoint is called first. Only if its status is "OK" does the handler derive
 * buyId from the returned time with AppUtils.getEncryptedBuyerId and post the reg4 body. Both
 * requests run on AsyncTask's shared thread pool. Results reach the Reg4Callback as
 * ProfileSaveResult objects, either parsed from the reg4 reply or built by reportFailure with
 * status "ERROR".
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
import com.galmebex.edn.cens.app.model.ProfileSaveResult;

public class Reg4Api {
    /**
     * May be null. Results are then discarded, though both requests still go out.
     */
    private Reg4Callback callback;
    private Context context;
    /**
     * Replaced by a fresh object on every successful reg4 reply, so it holds only the most recent
     * one.
     */
    private ProfileSaveResult reg4Data;

    public Reg4Api(Context context, Reg4Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * types must not be null: its size is read while building the body, and the resulting
     * NullPointerException is not caught by the JSONException handlers. The time request always
     * passes true for the flag; waitDialog goes only to the reg4 request.
     */
    public void submitReg4(String companyName,String name,
                           List<String> types,
                           boolean waitDialog) {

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

                            // Invalid JSON lands in the outer catch, which only prints the trace;
                            // no result is reported.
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

                                    // Without a "time" key the inner catch takes over: nothing is
                                    // posted to reg4 and the callback is not called.
                                    String time = jsonObject.getString("time");
                                    postData2.put("buyId", AppUtils.getEncryptedBuyerId(context, time));

                                    //contact
                                    JSONObject contact = new JSONObject();
                                    // contact is attached first and filled afterwards. JSONObject
                                    // holds the reference, so the later puts are still sent.
                                    postData2.put("contact", contact);

                                    contact.put("companyName", companyName);
                                    contact.put("name", name);

                                    //businessType
                                    JSONObject businessType = new JSONObject();

                                    // Copies the list in order into a JSON array: types ["a","b"]
                                    // give "businessType":{"type":["a","b"]}, and an empty list
                                    // sends "type":[].
                                    JSONArray typeArray = new JSONArray();
                                    for(int i = 0; i<types.size(); i++){
                                        typeArray.put(types.get(i));
                                    }

                                    businessType.put("type", typeArray);
                                    postData2.put("businessType", businessType);

                                    // The language is fixed to "zh" here rather than taken from
                                    // any setting.
                                    postData2.put("lang", "zh");

                                    // Do your api call with this JSONObject
                                    new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/buyer/reg4.jsp", "POST", postData2,waitDialog,
                                            new JsonRequestTask.Callback() {
                                                @Override
                                                public void onSuccess(String result) {

                                                    reg4Data = new ProfileSaveResult();

                                                    try {

                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // All three keys are required. A reply missing
                                                        // statusText or appId is dropped after the trace is
                                                        // printed, so the callback never sees it.
                                                        reg4Data.setStatus(jsonObject.getString("status"));
                                                        reg4Data.setStatusText(jsonObject.getString("statusText"));
                                                        reg4Data.setAppId(jsonObject.getString("appId"));

                                                        Log.d("GetReg4Json", "Reg4Data: " + reg4Data);
                                                        Log.d("GetReg4Json", "Reg4Data.appId: " +
                                                                reg4Data.getAppId());
                                                        Log.d("GetReg4Json", "Reg4Data.status: " +
                                                                reg4Data.getStatus());

                                                        // Delivered whatever the status, so a non-OK reg4
                                                        // answer also arrives here.
                                                        if (callback != null) {
                                                            callback.onReg4Result(reg4Data);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Failures of the reg4 post are reported as a non-OK result.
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

                    // Failures of the time request are reported as a non-OK result.
                    @Override
                    public void onFailure(String errorMessage) {
                        reportFailure(errorMessage);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs the message, then reports status "ERROR" with the text as statusText, so the time
     * server's own non-OK status is replaced. For example, {"status":"NG","statusText":"busy"}
     * reaches the caller as "ERROR"/"busy", and a missing statusText arrives as "ERROR" with "".
     * appId stays unset.
     */
    private void reportFailure(String errorMessage) {
        Log.d("GetReg4Json", "Reg4 request failed: " + errorMessage);
        if (callback != null) {
            ProfileSaveResult failed = new ProfileSaveResult();
            failed.setStatus("ERROR");
            failed.setStatusText(errorMessage);
            callback.onReg4Result(failed);
        }
    }
}
