/*
 * Loads the signed-in buyer's profile with two chained POST requests and hands the result to a
 * ProfileListener. loadProfile first asks the time endpoint for the server time and builds an
 * encrypted buyer id from it. It then posts that id to the profile endpoint and parses the reply
 * into a ProfileData, with business types and source-match categories. The listener is called only
 * when both replies parse. Request failures, a non-OK time status and malformed JSON all end the
 * chain without a callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.ProfileData.BusinessTypeData;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData.IndustryCategory;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData.InterestingCategory;

public class ProfileFetcher {

    /**
     * Replaced with a fresh ProfileData on every successful profile reply, so it holds the most
     * recently parsed profile.
     */
    private ProfileData profileData;
    private Context context;
    private ProfileListener listener;

    public ProfileFetcher(Context context, ProfileListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * showProgress applies only to the profile request; the time request is always created with
     * progress shown. Each call starts an independent chain, so overlapping calls may finish in
     * any order and each finished chain calls the listener.
     */
    public void loadProfile(final boolean showProgress) {

        JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The buyer id is built from the server time, so that is fetched first
        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/other/getTime.jsp", "POST", jsonObject1, true,
                new JsonRequestTask.Callback() {
                    // Runs when the time request succeeds. It turns the server time into the buyer
                    // id that the profile request must carry.
                    @Override
                    public void onSuccess(String result) {

                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            JSONObject jsonObjectData = new JSONObject(result);

                            String status = jsonObjectData.getString("status");
                            // A non-OK time status stops here, so no profile request is made and
                            // the listener is never called.
                            if (!status.equals("OK")) {
                                return;
                            }

                            String censTime = jsonObjectData.getString("time");
                            // The encrypted id is derived from the server's time rather than the
                            // device clock, which is why this request has to come first.
                            String buyId = AppUtils.getEncryptedBuyerId(context, censTime);
                            jsonObject2.put("appId", "YOUR_APP_ID");
                            jsonObject2.put("buyId", buyId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Nested in the time callback, so the profile request can only start after
                        // the buyer id exists.
                        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/buyer/profile.jsp", "POST", jsonObject2, showProgress,
                                new JsonRequestTask.Callback() {
                                    @Override
                                    public void onSuccess(String result) {

                                        // Any JSONException below, such as a missing "status",
                                        // "statusText" or "appId" key, skips the rest of the parse
                                        // and the listener call.
                                        profileData = new ProfileData();
                                        try {
                                            JSONObject jsonObjectData = new JSONObject(result);

                                            profileData.setStatus(jsonObjectData.getString("status"));
                                            profileData.setStatusText(jsonObjectData.getString("statusText"));
                                            profileData.setAppId(jsonObjectData.getString("appId"));

                                            // The labelled block lets a missing key end the
                                            // business-type parse early with break, without
                                            // skipping the source-match parse after it.
                                            businessType: {
                                                BusinessTypeData businessTypeData = new BusinessTypeData();
                                                // BusinessTypeData is attached before any key check,
                                                // so a successfully parsed profile always has a
                                                // non-null business type, even when the reply has
                                                // none.
                                                profileData.setBusinessType(businessTypeData);

                                                if (!jsonObjectData.has("businessType")) break businessType;
                                                JSONObject businessTypeJson = jsonObjectData.getJSONObject("businessType");

                                                // With "businessType" present but no "type" array,
                                                // the types list is left unset rather than set to an
                                                // empty list.
                                                if (!businessTypeJson.has("type")) break businessType;
                                                JSONArray businessTypeArray = businessTypeJson.getJSONArray("type");

                                                ArrayList<String> businessArray = new ArrayList<>();
                                                businessTypeData.setTypes(businessArray);

                                                // Copies each array entry as a string in order. For
                                                // example, ["Retailer","Importer"] gives a list of
                                                // two entries in that order.
                                                for (int i=0 ; i<businessTypeArray.length() ; i++) {
                                                    businessArray.add(businessTypeArray.getString(i));
                                                }

                                            }

                                            // Uses the same labelled-block pattern: a
                                            // SourceMatchData is always attached, and a missing
                                            // "sourceMatch" leaves both category lists unset.
                                            sourceMatch: {
                                                SourceMatchData sourceMatchData = new SourceMatchData();
                                                profileData.setSourceMatch(sourceMatchData);

                                                if (!jsonObjectData.has("sourceMatch")) break sourceMatch;
                                                JSONObject sourceMatchJson = jsonObjectData.getJSONObject("sourceMatch");

                                                // Each list is set only when its key exists. For
                                                // example,
                                                // {"INDUSTRY":[{"catId":"12","name":"A","cat_code":"X"}]}
                                                // yields one IndustryCategory and leaves the
                                                // interesting list unset.
                                                if (sourceMatchJson.has("INDUSTRY")) {
                                                    JSONArray industryArray = sourceMatchJson.getJSONArray("INDUSTRY");

                                                    ArrayList<IndustryCategory> industryCategories = new ArrayList<>();
                                                    sourceMatchData.setIndustryList(industryCategories);

                                                    // Every element needs "catId", "name" and
                                                    // "cat_code". One missing key throws, and the whole
                                                    // profile is discarded.
                                                    for (int i=0 ; i<industryArray.length() ; i++) {

                                                        JSONObject jsonObjectIndustry = industryArray.getJSONObject(i);

                                                        IndustryCategory industryCategory = new IndustryCategory();
                                                        industryCategories.add(industryCategory);

                                                        industryCategory.setCateId(jsonObjectIndustry.getString("catId"));
                                                        industryCategory.setName(jsonObjectIndustry.getString("name"));
                                                        industryCategory.setCode(jsonObjectIndustry.getString("cat_code"));
                                                    }

                                                }

                                                // Parsed the same way as the industry array, but
                                                // into InterestingCategory objects.
                                                if (sourceMatchJson.has("INTERESTING")) {
                                                    JSONArray interestingArray = sourceMatchJson.getJSONArray("INTERESTING");

                                                    ArrayList<InterestingCategory> interestingCategories = new ArrayList<>();
                                                    sourceMatchData.setInterestingList(interestingCategories);

                                                    for (int i=0 ; i<interestingArray.length() ; i++) {

                                                        JSONObject jsonObjectIndustry = interestingArray.getJSONObject(i);

                                                        InterestingCategory interestingCategory = new InterestingCategory();
                                                        interestingCategories.add(interestingCategory);

                                                        interestingCategory.setCateId(jsonObjectIndustry.getString("catId"));
                                                        interestingCategory.setName(jsonObjectIndustry.getString("name"));
                                                        interestingCategory.setCode(jsonObjectIndustry.getString("cat_code"));

                                                    }

                                                }

                                            }

                                            Log.d("GetProfileJson", "profileData: " + profileData);
                                            Log.d("GetProfileJson", "profileData.appId: " + profileData.getAppId());
                                            Log.d("GetProfileJson", "profileData.status: " + profileData.getStatus());
                                            Log.d("GetProfileJson", "profileData.statusText: " + profileData.getStatusText());

                                            // Called only after every required key has been read,
                                            // so the listener never sees a half-parsed profile.
                                            if (listener != null) {
                                                listener.onProfileLoaded(profileData);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // A failed profile request is swallowed, and the listener
                                    // hears nothing.
                                    @Override
                                    public void onFailure(String error) {
                                        // do nothing
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                    // A failed time request is also swallowed, so the profile request is never
                    // sent.
                    @Override
                    public void onFailure(String error) {
                        // do nothing
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
