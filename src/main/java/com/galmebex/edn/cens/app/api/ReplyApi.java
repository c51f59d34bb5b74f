/*
 * Posts a reply to an inquiry in two chained requests. The time endpoint is called first. Only
 * when its status is "OK" is the reply endpoint called, with inquiryId, identity, content, supId
 * and a buyId derived from the returned time by AppUtils.getEncryptedBuyerId. The second request
 * is started inside the first one's success handler, and both run on AsyncTask's shared thread
 * pool. Outcomes reach the ReplyCallback as MessageResponse objects, parsed from the reply
 * endpoint's answer or built by notifyFailure.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.MessageResponse;

public class ReplyApi {
    /**
     * May be null. Results are then discarded while the requests still go out.
     */
    private ReplyCallback callback;
    private Context context;
    /**
     * Holds the latest parsed answer; each success stores a new object.
     */
    private MessageResponse replyData;

    public ReplyApi(Context context, ReplyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Unlike the other request classes here, waitDialog is passed to both the time request and the
     * reply request. A null string argument leaves its key out of the body, because JSONObject.put
     * with null stores no mapping.
     */
    public void submitReply(String inquiryId, String identity, String content, String supId, boolean waitDialog) {

        JSONObject postData1 = new JSONObject();
        try {
            //Fill appId here
            postData1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/other/getTime.jsp", "POST", postData1,waitDialog,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            // Text that is not JSON goes to the outer catch, which prints the
                            // trace; nothing is reported.
                            JSONObject jsonObject = new JSONObject(result);

                            // A missing "status" throws into the outer catch. A non-"OK" value
                            // means no reply is sent and the callback gets that status.
                            if (!jsonObject.getString("status").equals("OK")) {
                                notifyFailure(jsonObject.getString("status"), jsonObject.optString("statusText"));
                                return;
                            }else {
                                JSONObject postData2 = new JSONObject();
                                try {
                                    postData2.put("appId", "YOUR_APP_ID");

                                    // A missing "time" throws into the inner catch: the reply is
                                    // not sent and the callback is not called.
                                    String time = jsonObject.getString("time");
                                    postData2.put("buyId", AppUtils.getEncryptedBuyerId(context, time));

                                    // The four caller values sit flat at the top level of the
                                    // body, beside appId and buyId.
                                    postData2.put("inquiryId", inquiryId);

                                    postData2.put("identity", identity);

                                    postData2.put("content", content);

                                    postData2.put("supId", supId);

                                    // Do your api call with this JSONObject
                                    new JsonRequestTask(context, "https://www.trade-portal.example/portalv1/api/buyer/reply.jsp", "POST", postData2,waitDialog,
                                            new JsonRequestTask.Callback() {
                                                @Override
                                                public void onSuccess(String result) {

                                                    // The raw answer is logged before parsing, so it is
                                                    // visible even when parsing fails below.
                                                    Log.d("GetReplyJson", "GetReplyJson onSuccess: " + result);

                                                    replyData = new MessageResponse();

                                                    try {

                                                        // status, statusText and appId are all required; if
                                                        // one is missing, the answer is dropped after the
                                                        // trace is printed.
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        replyData.setStatus(jsonObject.getString("status"));
                                                        replyData.setStatusText(jsonObject.getString("statusText"));
                                                        replyData.setAppId(jsonObject.getString("appId"));

                                                        Log.d("GetReplyJson", "replyData: " + replyData);
                                                        Log.d("GetReplyJson", "replyData.appId: " +
                                                                replyData.getAppId());
                                                        Log.d("GetReplyJson", "replyData.status: " +
                                                                replyData.getStatus());
                                                        Log.d("GetReplyJson", "replyData.statusText: " +
                                                                replyData.getStatusText());

                                                        // Any status is delivered, including non-OK ones
                                                        // from the reply endpoint.
                                                        if (callback != null) {
                                                            callback.onReplyResult(replyData);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Errors from the reply post are passed to the callback.
                                                @Override
                                                public void onFailure(String errorMessage) {
                                                    notifyFailure("ERROR", errorMessage);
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

                    // Errors from the time request are passed to the callback.
                    @Override
                    public void onFailure(String errorMessage) {
                        notifyFailure("ERROR", errorMessage);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a MessageResponse with only status and statusText set; appId stays unset. A non-OK
     * time reply {"status":"NG"} with no statusText arrives as "NG" with "", while network
     * failures arrive as "ERROR" with the error message.
     */
    private void notifyFailure(String status, String statusText) {
        if (callback != null) {
            MessageResponse failed = new MessageResponse();
            failed.setStatus(status);
            failed.setStatusText(statusText);
            callback.onReplyResult(failed);
        }
    }
}
