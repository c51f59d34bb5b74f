/*
 * Posts an inquiry status change to either the buyer or the supplier endpoint and reports the
 * outcome to an InquiryStatusListener together with the caller's tag, so several requests in
 * flight can be told apart. Both success and failure reach the listener as an
 * InquiryStatusResponse.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.InquiryStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryStatusLoader {
    private Context context;
    private InquiryStatusListener listener;
    private InquiryStatusResponse inquiryStatusData;

    public InquiryStatusLoader(Context context, InquiryStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadInquiryStatus(String category, String inquiryId, String archiveType, int tag, boolean showProgress) {
        // category picks the endpoint: buyer and supplier each map to one URL, and any other value
        // leaves the URL empty; a null category throws before any request is built.
        String type = "";
        if (category.equals("buyer")) {
            type = "https://www.tradeportal.example/v1/api/buyer/inqchgstat.jsp";
        } else if (category.equals("supplier")) {
            type = "https://www.tradeportal.example/v1/api/vip/inqchgstat.jsp";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "YOUR_APP_ID");
            // The inquiry id and archive type are sent as given, without checks.
            jsonObject.put("inquiryId", inquiryId);
            jsonObject.put("archive_type", archiveType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, type, "POST", jsonObject, showProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        // Each reply gets a fresh response object; only status, statusText and
                        // appId are read, and all three are required.
                        inquiryStatusData = new InquiryStatusResponse();
                        try {
                            // 解析JSON
                            JSONObject jsonResponse = new JSONObject(response);
                            inquiryStatusData.setStatus(jsonResponse.getString("status"));
                            inquiryStatusData.setStatusText(jsonResponse.getString("statusText"));
                            inquiryStatusData.setAppId(jsonResponse.getString("appId"));
                            Log.d("GetInqChgStatJson", "inqChgStatData: " + inquiryStatusData);
                            Log.d("GetInqChgStatJson", "inqChgStatData.appId: " + inquiryStatusData.getAppId() );
                            Log.d("GetInqChgStatJson", "inqChgStatData.status: " + inquiryStatusData.getStatus() );
                            Log.d("GetInqChgStatJson", "inqChgStatData.statusText: " + inquiryStatusData.getStatusText() );
                            if (listener != null) {
                                // The tag passed to loadInquiryStatus comes back unchanged.
                                listener.onLoaded(inquiryStatusData, tag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // On failure the error text and the tag are returned to the listener.
                    @Override
                    public void onFailure(String error) {
                        // The failure result carries status ERROR, so listeners can check status
                        // the same way for both outcomes; appId stays unset.
                        inquiryStatusData = new InquiryStatusResponse();
                        inquiryStatusData.setStatus("ERROR");
                        inquiryStatusData.setStatusText(error);
                        if (listener != null) {
                            listener.onLoaded(inquiryStatusData, tag);
                        }
                    }
                }). executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
