/*
 * Changes a buyer's or a supplier's password through two chained POST requests. updatePassword
 * first fetches the server time and then builds the update request with an id that depends on
 * userType: an encrypted buyer id made from that time, or the stored supplier id. It sends this to
 * the matching buyer or supplier endpoint. The parsed ChangePasswordResponse goes to the listener,
 * and notifyFailure turns a failed request or a non-OK time status into a response with status
 * ERROR. JSON parse errors in either stage are printed and produce no callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.ChangePasswordResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordApi {
    private Context context;
    private UpdatePasswordListener listener;
    /**
     * Replaced by each successful update reply; the listener receives this same object.
     */
    private ChangePasswordResponse updatePasswdData;

    // Constructor: provide the external listener.
    public UpdatePasswordApi(Context context, UpdatePasswordListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * forgotPwdKey and newPasswd are forwarded as given. isProgressVisible applies only to the
     * second request, because the time request always passes true.
     */
    public void updatePassword(String userType, String forgotPwdKey, String newPasswd, boolean isProgressVisible) {
        // Fetch the server time first; it is needed to build the buyer id
        JSONObject data = new JSONObject();
        try {
            // The time request carries only the app id.
            data.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/other/getTime.jsp", "POST", data, true, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The endpoint is picked from userType: buyer goes to the buyer path and
                    // supplier goes to the vip path.
                    String endPoint = "";
                    if (userType.equals("buyer")) {
                        endPoint = "https://api.trade-portal.example/v1/api/buyer/updpswd.jsp";
                    } else if (userType.equals("supplier")) {
                        endPoint = "https://api.trade-portal.example/v1/api/vip/updpswd.jsp";
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // A non-OK time status reaches the listener as a response with status "ERROR".
                    if (!status.equals("OK")) {
                        // optString gives an empty statusText instead of throwing when the key is
                        // missing, so this path still reaches the listener.
                        notifyFailure(jsonObject.optString("statusText"));
                        return;
                    }

                    JSONObject jsonOutput = new JSONObject();
                    jsonOutput.put("appId", "YOUR_APP_ID");
                    if (userType.equals("buyer")) {
                        // Only buyers need the server time, since it feeds AppUtils.getEncryptedBuyerId;
                        // suppliers send the stored "sup_id" (empty if unset).
                        String getTime = jsonObject.getString("time");
                        jsonOutput.put("buyId", AppUtils.getEncryptedBuyerId(context, getTime));
                    } else if (userType.equals("supplier")) {
                        jsonOutput.put("supId", AppUtils.getPref(context, "sup_id", ""));
                    }
                    jsonOutput.put("forgotPwdKey", forgotPwdKey);
                    jsonOutput.put("newPasswd", newPasswd);
                    // The language comes from the stored lang_in_app preference and falls back to
                    // zh.
                    jsonOutput.put("lang", AppUtils.getPref(context, "lang_in_app", "zh"));

                    // This nested request starts only after the time reply has been checked, so
                    // the buyer id is built from the server time just fetched.
                    new JsonRequestTask(context, endPoint, "POST", jsonOutput, isProgressVisible, new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            updatePasswdData = new ChangePasswordResponse();
                            try {
                                // access inside json data
                                JSONObject jsonObject = new JSONObject(result);
                                // status, statusText and appId are all required; if any is
                                // missing, the JSONException is printed and the listener is not
                                // called.
                                updatePasswdData.setStatus(jsonObject.getString("status"));
                                updatePasswdData.setStatusText(jsonObject.getString("statusText"));
                                updatePasswdData.setAppId(jsonObject.getString("appId"));
                                // Log update results in updatePasswdData
                                Log.d("GetUpdatePasswdJson", "updatePasswdData: " + updatePasswdData);
                                Log.d("GetUpdatePasswdJson", "updatePasswdData.appId: " + updatePasswdData.getAppId());
                                Log.d("GetUpdatePasswdJson", "updatePasswdData.status: " + updatePasswdData.getStatus());
                                Log.d("GetUpdatePasswdJson", "updatePasswdData.statusText: " + updatePasswdData.getStatusText());

                                if (listener != null) {
                                    // The response is delivered whatever its status, so a
                                    // server-side rejection arrives here as a parsed reply, not
                                    // through notifyFailure.
                                    listener.onResult(updatePasswdData);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Network failures reach the listener as a response with status "ERROR"
                        // and the error as statusText.
                        @Override
                        public void onFailure(String error) {
                            notifyFailure(error);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                notifyFailure(error);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used by three paths: the time request failing, a non-OK time status, and the update request
     * failing. It builds a fresh response, so updatePasswdData keeps the last parsed reply.
     */
    private void notifyFailure(String error) {
        ChangePasswordResponse response = new ChangePasswordResponse();
        response.setStatus("ERROR");
        response.setStatusText(error);
        if (listener != null) {
            listener.onResult(response);
        }
    }
}
