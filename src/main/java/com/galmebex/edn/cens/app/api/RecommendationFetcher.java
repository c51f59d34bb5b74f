/*
 * Fetches match recommendations for the current buyer with two chained POST requests.
 * loadRecommendations first gets the server time and derives the encrypted buyer id from it. It
 * then posts that id with the current language to the recommendation endpoint. The reply becomes a
 * MatchNotice holding matched products and suppliers, which is passed to a RecommendationListener.
 * Failed requests, a non-OK time status or malformed JSON end the chain silently.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.AppConfig.LanguageConfig;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.MatchNotice;
import com.galmebex.edn.cens.app.model.MatchNotice.MatchData;
import com.galmebex.edn.cens.app.model.MatchNotice.MatchData.MatchedCompany;
import com.galmebex.edn.cens.app.model.MatchNotice.MatchData.MatchedProduct;

public class RecommendationFetcher {

    /**
     * Overwritten with a new MatchNotice on each successful recommendation reply.
     */
    private MatchNotice recomData;
    private Context context;
    private RecommendationListener listener;

    public RecommendationFetcher(Context context, RecommendationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Unlike the profile and product fetchers, showProgress here controls both the time request
     * and the recommendation request.
     */
    public void loadRecommendations(final boolean showProgress) {

        JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The buyer id is built from the server time, so that is fetched first
        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/other/getTime.jsp", "POST", jsonObject1, showProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            JSONObject jsonObject1 = new JSONObject(result);

                            String status = jsonObject1.getString("status");
                            // A non-OK time status returns before the second request is built, so
                            // the listener is not called.
                            if (!status.equals("OK")) {
                                return;
                            }

                            String censTime = jsonObject1.getString("time");
                            // The buyer id depends on the server time just received, so it has to
                            // be rebuilt for each call.
                            String buyId = AppUtils.getEncryptedBuyerId(context, censTime);

                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.put("appId", "YOUR_APP_ID");
                            jsonObject3.put("buyId", buyId);
                            // Sends the language currently held by LanguageConfig, so the reply's
                            // names follow the app's language setting at request time.
                            jsonObject3.put("lang", LanguageConfig.getLanguage());

                            // Created inside the try, so a JSONException while reading the time
                            // reply or building the body prevents this request from being sent at
                            // all.
                            new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/buyer/getrecom.jsp", "POST", jsonObject3, showProgress,
                                    new JsonRequestTask.Callback() {
                                        @Override
                                        public void onSuccess(String result) {

                                            recomData = new MatchNotice();
                                            try {
                                                // A missing "status", "statusText" or "appId"
                                                // throws, which drops the whole reply and skips the
                                                // listener.
                                                JSONObject jsonObjectData = new JSONObject(result);

                                                recomData.setStatus(jsonObjectData.getString("status"));
                                                recomData.setStatusText(jsonObjectData.getString("statusText"));
                                                recomData.setAppId(jsonObjectData.getString("appId"));

                                                // A MatchData is always attached. Without a "data"
                                                // key the block breaks out before the product and
                                                // supplier lists and before the date and quantity
                                                // are read.
                                                data: {
                                                    MatchData data = new MatchData();
                                                    recomData.setMatches(data);

                                                    if (!jsonObjectData.has("data")) break data;
                                                    JSONObject jsonObjectmatchedData = jsonObjectData.getJSONObject("data");

                                                    // The product list is set only when "product"
                                                    // exists. Each element needs "prd_id", "name" and
                                                    // "photo", and "photo" is stored as the image URL.
                                                    if (jsonObjectmatchedData.has("product")) {

                                                        ArrayList<MatchedProduct> listMatchedProduct = new ArrayList<>();
                                                        data.setProducts(listMatchedProduct);

                                                        JSONArray productArray = jsonObjectmatchedData.getJSONArray("product");

                                                        for (int i=0 ; i<productArray.length() ; i++) {
                                                            JSONObject jsonObject = productArray.getJSONObject(i);

                                                            MatchedProduct matchedProduct = new MatchedProduct();
                                                            listMatchedProduct.add(matchedProduct);
                                                            matchedProduct.setPrdId(jsonObject.getString("prd_id"));
                                                            matchedProduct.setName(jsonObject.getString("name"));
                                                            matchedProduct.setImageUrl(jsonObject.getString("photo"));
                                                        }

                                                    }

                                                    // The supplier list is set only when "supplier"
                                                    // exists. Each element needs "companyId",
                                                    // "companyName" and "logo".
                                                    if (jsonObjectmatchedData.has("supplier")) {

                                                        ArrayList<MatchedCompany> listMatchedCompany = new ArrayList<>();
                                                        data.setSuppliers(listMatchedCompany);

                                                        JSONArray companyArray = jsonObjectmatchedData.getJSONArray("supplier");

                                                        for (int i=0 ; i<companyArray.length() ; i++) {
                                                            JSONObject jsonObject = companyArray.getJSONObject(i);

                                                            MatchedCompany matchedCompany = new MatchedCompany();
                                                            listMatchedCompany.add(matchedCompany);
                                                            matchedCompany.setCompanyId(jsonObject.getString("companyId"));
                                                            matchedCompany.setCompanyName(jsonObject.getString("companyName"));
                                                            matchedCompany.setLogo(jsonObject.getString("logo"));
                                                        }

                                                    }

                                                    // These keys are read from the top-level reply, not
                                                    // from "data", yet only when "data" is present. If
                                                    // either is missing, the whole reply is dropped.
                                                    recomData.setCreateDate(jsonObjectData.getString("create_date"));
                                                    recomData.setQty(jsonObjectData.getString("qty"));

                                                }

                                                Log.d("GetRecomJson", "getRecomData: " + recomData);
                                                Log.d("GetRecomJson", "getPopularData.appId: " + recomData.getAppId());
                                                Log.d("GetRecomJson", "getRecomData.status: " + recomData.getStatus());
                                                Log.d("GetRecomJson", "getRecomData.statusText: " + recomData.getStatusText());
                                                Log.d("GetRecomJson", "getRecomData.data: " + recomData.getMatches());

                                                // Reached only after a complete parse, and then the
                                                // listener receives the MatchNotice.
                                                if (listener != null) {
                                                    listener.onRecommendationsLoaded(recomData);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // Recommendation request failures are ignored, and the
                                        // listener gets no call.
                                        @Override
                                        public void onFailure(String error) {
                                            // do nothing
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Time request failures are ignored, so nothing downstream runs.
                    @Override
                    public void onFailure(String error) {
                        // do nothing
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
