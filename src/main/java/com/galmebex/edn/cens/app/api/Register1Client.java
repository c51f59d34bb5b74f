/*
 * Submits the first registration step, the account, password, company, contact name and business
 * types, in one POST request. The reply becomes a Register1Data carrying the new buyer id. Unlike
 * the other requests here, no server time is fetched first. A failed request is turned into a
 * Register1Data with status "ERROR", so the listener hears about it. Malformed reply JSON produces
 * no callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.Register1Data;

public class Register1Client {

    private Register1Data reg1Data;
    private Context context;
    private Register1Listener listener;
    /**
     * Set by register1 and read by buildBusinessTypeJson, so it must be assigned before the
     * request body is built.
     */
    private ProfileData profile;

    public Register1Client(Context context, Register1Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register1( String email, String password, String companyName, String name,
                          ProfileData profile, final boolean showProgress) {

        // Has to happen before buildBusinessTypeJson runs below, because that method reads this
        // field instead of the parameter.
        this.profile = profile;

        JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.put("appId", "YOUR_APP_ID");
            jsonObject1.put("account", email);
            jsonObject1.put("passwd", password);
            jsonObject1.put("companyName", companyName);
            jsonObject1.put("contactName", name);
            jsonObject1.put("businessType", buildBusinessTypeJson());
            // Language comes from the stored preference "lang_in_app", and "zh" is sent when none
            // is stored.
            jsonObject1.put("lang", AppUtils.getPref(context, "lang_in_app", "zh"));
         } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/buyer/reg1.jsp", "POST", jsonObject1, showProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {

                        // A missing "buyId" or "buyIdData" in the reply throws, drops the result
                        // and skips the listener.
                        reg1Data = new Register1Data();

                        try {
                            JSONObject jsonObjectData = new JSONObject(result);

                            reg1Data.setStatus(jsonObjectData.getString("status"));
                            reg1Data.setStatusText(jsonObjectData.getString("statusText"));
                            reg1Data.setAppId(jsonObjectData.getString("appId"));
                            reg1Data.setBuyId(jsonObjectData.getString("buyId"));
                            reg1Data.setBuyIdData(jsonObjectData.getString("buyIdData"));

                            Log.d("GetReg1Json", "reg1Data: " + reg1Data);
                            Log.d("GetReg1Json", "reg1Data.appId: " + reg1Data.getAppId());
                            Log.d("GetReg1Json", "reg1Data.status: " + reg1Data.getStatus());
                            Log.d("GetReg1Json", "reg1Data.statusText: " + reg1Data.getStatusText());
                            Log.d("GetReg1Json", "reg1Data.buyId: " + reg1Data.getBuyId());

                            if (listener != null) {
                                listener.onRegister1Loaded(reg1Data);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        // Turns request failures into a result the listener can act on, rather
                        // than dropping them.
                        notifyFailure(error);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Builds a Register1Data with status "ERROR" and the error text, so listeners can tell a
     * failure by status alone.
     */
    private void notifyFailure(String error) {
        Register1Data failed = new Register1Data();
        failed.setStatus("ERROR");
        failed.setStatusText(error);
        if (listener != null) {
            listener.onRegister1Loaded(failed);
        }
    }

    /**
     * Wraps the profile's business types as {"type":[...]}; for example, types ["Retailer"] give
     * {"type":["Retailer"]}. The profile, its business type and its types list must all be
     * non-null, or the loop throws a NullPointerException that this catch does not handle.
     */
    private JSONObject buildBusinessTypeJson() {
        try {
            JSONObject businessTypeObject = new JSONObject();

            JSONArray typeArray = new JSONArray();
            for (int i = 0; i< profile.getBusinessType().getTypes().size(); i++) {
                typeArray.put(profile.getBusinessType().getTypes().get(i));
            }

            businessTypeObject.put("type", typeArray);

            return businessTypeObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
