/*
 * Submits the second registration step, the buyer's source-match categories. It first fetches the
 * server time and derives the encrypted buyer id from it. It then posts that id with the industry
 * and interesting category ids taken from a ProfileData. Every failed request and a non-OK time
 * status become a CategoryUpdateResult with status "ERROR" sent to the listener. Malformed reply
 * JSON ends the chain silently.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.CategoryUpdateResult;
import com.galmebex.edn.cens.app.model.ProfileData;

public class Register2Client {

    private CategoryUpdateResult reg2Data;
    private Context context;
    private Register2Listener listener;
    /**
     * Stored by register2 and read later by buildSourceMatchJson inside the time callback.
     */
    private ProfileData profile;

    public Register2Client(Context context, Register2Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The profile is saved first, because the request body is built asynchronously after the time
     * reply arrives. The time request always shows progress.
     */
    public void register2(ProfileData profile, final boolean showProgress) {

        this.profile = profile;

        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The buyer id is built from the server time, so that is fetched first
        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/other/getTime.jsp", "POST", jsonObject1, true,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            JSONObject jsonObjectData = new JSONObject(result);

                            String status = jsonObjectData.getString("status");
                            // A non-"OK" time status is passed to the listener as a non-OK result.
                            if (!status.equals("OK")) {
                                notifyFailure(jsonObjectData.optString("statusText"));
                                return;
                            }

                            String censTime = jsonObjectData.getString("time");
                            // The buyer id depends on the returned server time, so it cannot be
                            // built before this reply.
                            String buyId = AppUtils.getEncryptedBuyerId(context, censTime);

                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("appId", "YOUR_APP_ID");
                            jsonObject2.put("buyId", buyId);
                            // The body is built only now, inside the time callback, from the
                            // stored profile's category lists.
                            jsonObject2.put("sourceMatch", buildSourceMatchJson());

                            new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/buyer/reg2.jsp", "POST", jsonObject2, showProgress,
                                    new JsonRequestTask.Callback() {
                                        @Override
                                        public void onSuccess(String result) {

                                            // If "status", "statusText" or "appId" is missing, the
                                            // parse fails and nothing reaches the listener.
                                            reg2Data = new CategoryUpdateResult();

                                            try {
                                                JSONObject jsonObjectData = new JSONObject(result);

                                                reg2Data.setStatus(jsonObjectData.getString("status"));
                                                reg2Data.setStatusText(jsonObjectData.getString("statusText"));
                                                reg2Data.setAppId(jsonObjectData.getString("appId"));

                                                Log.d("GetReg2Json", "reg2Data: " + reg2Data);
                                                Log.d("GetReg2Json", "reg2Data.appId: " + reg2Data.getAppId());
                                                Log.d("GetReg2Json", "reg2Data.status: " + reg2Data.getStatus());
                                                Log.d("GetReg2Json", "reg2Data.statusText: " + reg2Data.getStatusText());

                                                // Successful and server-reported non-OK results both
                                                // arrive here; callers tell them apart by the status
                                                // field.
                                                if (listener != null) {
                                                    listener.onRegister2Loaded(reg2Data);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // Failures are passed to the listener as a non-OK result.
                                        @Override
                                        public void onFailure(String error) {
                                            notifyFailure(error);
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed time request is reported the same way as a failed registration
                    // request.
                    @Override
                    public void onFailure(String error) {
                        notifyFailure(error);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Builds a CategoryUpdateResult with status "ERROR" and the given text.
     */
    private void notifyFailure(String error) {
        CategoryUpdateResult failed = new CategoryUpdateResult();
        failed.setStatus("ERROR");
        failed.setStatusText(error);
        if (listener != null) {
            listener.onRegister2Loaded(failed);
        }
    }

    /**
     * Collects only the category ids. For example, industry ids "3" and "7" with no interesting
     * ones give {"INDUSTRY":{"catId":["3","7"]},"INTERESTING":{"catId":[]}}. Both lists on the
     * profile's source match must be non-null, or the loops throw an unchecked exception.
     */
    private JSONObject buildSourceMatchJson() {
        try {
            JSONObject industry = new JSONObject();

            JSONArray industryCatIdArray = new JSONArray();
            for (int i = 0; i< profile.getSourceMatch().getIndustryList().size(); i++) {
                industryCatIdArray.put(profile.getSourceMatch().getIndustryList().get(i).getCateId());
            }
            industry.put("catId", industryCatIdArray);

            JSONObject interesting = new JSONObject();

            JSONArray interestingCatIdArray = new JSONArray();
            for (int i = 0; i< profile.getSourceMatch().getInterestingList().size(); i++) {
                interestingCatIdArray.put(profile.getSourceMatch().getInterestingList().get(i).getCateId());
            }
            interesting.put("catId", interestingCatIdArray);

            JSONObject sourceMatchObject = new JSONObject();
            sourceMatchObject.put("INDUSTRY", industry);
            sourceMatchObject.put("INTERESTING", interesting);

            return sourceMatchObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
