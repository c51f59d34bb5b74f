/*
 * Signs in a VIP account with one POST of the account, password and device id, and passes a
 * VipLoginData to the listener. A parsed reply fills status, statusText and appId and, when a data
 * object is present, the account details. A failed request goes through notifyFailure and arrives
 * as an ERROR result.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.VipLoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class VipLoginApi {
    private Context context;
    private VipLoginListener listener;
    /**
     * Replaced by each parsed login reply; the listener receives this object.
     */
    private VipLoginData vipLoginData;

    // Constructor: provide the external listener.
    public VipLoginApi(Context context, VipLoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * All four values are sent as given, and isProgressVisible goes to JsonRequestTask unchanged.
     */
    public void vipLogin(String account, String passwd, String deviceId, boolean isProgressVisible) {

        // Build the login request
        JSONObject data = new JSONObject();
        try {
            data.put("appId", "YOUR_APP_ID");
            data.put("account", account);
            data.put("passwd", passwd);
            // device_id uses snake case, while the other request keys use camel case.
            data.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/vip/login.jsp", "POST", data, isProgressVisible, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                vipLoginData = new VipLoginData();
                try {
                    // access inside json data
                    final JSONObject jsonObject = new JSONObject(result);
                    // status, statusText and appId are required. The result is passed on whatever
                    // its status, so a rejected login arrives as a normal result for the caller to
                    // check.
                    vipLoginData.setStatus(jsonObject.getString("status"));
                    vipLoginData.setStatusText(jsonObject.getString("statusText"));
                    vipLoginData.setAppId(jsonObject.getString("appId"));

                    // The account is attached even when data is absent, which leaves a VipAccount
                    // with unset fields.
                    VipLoginData.VipAccount vipData = new VipLoginData.VipAccount();
                    vipLoginData.setData(vipData);
                    // access data inside json data
                    boolean isData = jsonObject.has("data");
                    if(isData) {
                        // Inside data all four keys are required, including the mixed-case is_Vip.
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        vipData.setSupId(jsonData.getString("supId"));
                        vipData.setAccountType(jsonData.getString("accountType"));
                        vipData.setCompanyName(jsonData.getString("companyName"));
                        vipData.setIsVip(jsonData.getString("is_Vip"));
                    }

                    // Log sign-in results in VipLoginData
                    Log.d("GetVipLoginJson", "vipLoginData: " + vipLoginData);
                    Log.d("GetVipLoginJson", "vipLoginData.appId: " + vipLoginData.getAppId());
                    Log.d("GetVipLoginJson", "vipLoginData.status: " + vipLoginData.getStatus());
                    Log.d("GetVipLoginJson", "vipLoginData.statusText: " + vipLoginData.getStatusText());

                    Log.d("GetVipLoginJson", "vipLoginData.Data: " + vipLoginData.getData());

                    // No callback is made on a parse error; a network failure reaches the listener
                    // as a result with status "ERROR".
                    if (listener != null) {
                        listener.onVipLoginResult(vipLoginData);
                    }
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
     * Builds a separate result, so vipLoginData keeps the last parsed reply.
     */
    private void notifyFailure(String error) {
        VipLoginData failed = new VipLoginData();
        failed.setStatus("ERROR");
        failed.setStatusText(error);
        if (listener != null) {
            listener.onVipLoginResult(failed);
        }
    }
}
