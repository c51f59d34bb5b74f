/*
 * Posts the app id and stored language to the country endpoint and parses the reply into a
 * CountryListResponse. The reply's status, statusText and appId go into the campaignId, title and
 * startDate fields. Two arrays under "data" fill the Extras code and name lists. The listener is
 * only called after a complete parse. A failed request or any JSONException means no callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.CountryListResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the country list and hands it to the listener as a CountryListResponse.
 */
public class CountryRequest {

    private Context context;
    private CountryListener listener;
    private CountryListResponse countryData;

    public CountryRequest(Context context, CountryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Same body shape as the category request: the fixed appId plus the lang value read through
     * AppUtils.getPref with key "lang_in_app".
     */
    public void fetchCountries(boolean showProgress) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", "censapp_a");
            json.put("lang", AppUtils.getPref(context, "lang_in_app", "zh"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequestTask requestTask = new JsonRequestTask(context, "https://www.cens.com/censv1/api/other/getCountry.jsp", "POST", json, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {
                // Each successful reply replaces the countryData field with a fresh object.
                countryData = new CountryListResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    countryData.setCampaignId(jsonObject.getString("status"));
                    countryData.setTitle(jsonObject.getString("statusText"));
                    countryData.setStartDate(jsonObject.getString("appId"));

                    // Extras is attached even when the reply has no "data", so the listener then
                    // receives an Extras whose lists were never set.
                    CountryListResponse.Extras extras = new CountryListResponse.Extras();
                    countryData.setExtras(extras);

                    if (jsonObject.has("data")) {
                        JSONObject json2 = jsonObject.getJSONObject("data");
                        //get listOptCode
                        JSONArray optCode = json2.getJSONArray("opt_code");
                        ArrayList<String> list4 = new ArrayList<>();
                        // The list is attached first and filled in place afterwards.
                        extras.setCodes(list4);
                        for (int j = 0; j < optCode.length(); j++) {
                            String data = optCode.getString(j);
                            list4.add(data);
                        }
                        //get listCountryName
                        JSONArray countryName = json2.getJSONArray("country_name");
                        ArrayList<String> list5 = new ArrayList<>();
                        extras.setNames(list5);
                        // The two lists are filled independently with no length check. For
                        // example, 3 opt_code entries and 2 country_name entries give codes of
                        // size 3 and names of size 2.
                        for (int j = 0; j < countryName.length(); j++) {
                            String data = countryName.getString(j);
                            list5.add(data);
                        }
                    }
                    Log.d("GetLoginJson", "loginData: " + countryData);
                    Log.d("GetLoginJson", "loginData.appId: " + countryData.getStartDate());
                    Log.d("GetLoginJson", "loginData.status: " + countryData.getCampaignId());
                    Log.d("GetLoginJson", "loginData.statusText: " + countryData.getTitle());
                    Log.d("GetLoginJson", "loginData.data: " + countryData.getExtras());

                    // Skipped when the listener is null, and also when the second constructor's
                    // path left it unset.
                    if (listener != null) {
                        listener.onCountryLoaded(countryData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
