/*
 * Sends a forgotten-password request for one account and reports a single status string to a
 * PasswordListener. On success it passes the reply's status through. When the request task reports
 * failure, notifyFailure passes "ERROR" instead. The parsed reply is also kept in forgotData.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.model.ForgotPasswordResponse;

/**
 * API 說明：忘記密碼
 */

public class ForgotPasswordRequester {

    private Context context;
    private PasswordListener listener;

    /**
     * Replaced with a fresh object on each successful reply.
     */
    private ForgotPasswordResponse forgotData;

    public ForgotPasswordRequester(Context context, PasswordListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * One POST with no time token; the account is sent as given. A network failure gives the
     * status "ERROR".
     */
    public void requestPassword(final String account, final boolean IsProgressModal) {

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appId", "YOUR_APP_ID");
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/buyer/forgot.jsp", "POST", jsonObject, IsProgressModal,
        new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                Log.d("GetForgetJson", "GetForgetJson onSuccess: " + result);

                forgotData = new ForgotPasswordResponse();

                try {
                    JSONObject jsonOut = new JSONObject(result);

                    // ForgotPasswordResponse fields carry the envelope: name is status, email is statusText,
                    // phone is appId.
                    forgotData.setName(jsonOut.getString("status"));
                    forgotData.setEmail(jsonOut.getString("statusText"));
                    forgotData.setPhone(jsonOut.getString("appId"));

                    Log.d("GetForgetJson", "forgetData: " + forgotData);

                    Log.d("GetForgetJson", "forgetData.appId: " + forgotData.getPhone());
                    Log.d("GetForgetJson", "forgetData.status: " + forgotData.getName());
                    Log.d("GetForgetJson", "forgetData.statusText: " + forgotData.getEmail());

                    if (listener != null) {
                        // The listener receives only getName(), the server's status string such as
                        // "OK", not the parsed object.
                        listener.onPasswordSent(forgotData.getName());
                    }

                } catch (JSONException e) {
                    // If the reply is not JSON or lacks one of the three keys, neither the
                    // listener nor notifyFailure is called.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String result) {
                notifyFailure(result);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The success and failure paths both end in onPasswordSent, so a listener can tell them apart
     * only by the string it receives.
     */
    private void notifyFailure(String error) {
        Log.d("GetForgetJson", "GetForgetJson onFailure: " + error);
        if (listener != null) {
            listener.onPasswordSent("ERROR");
        }
    }
}
