/*
 * Fetches read-status flags for the current buyer and supplier ids through two chained POST
 * requests. The first request gets the server time. On status OK, the buyer id is derived from
 * that time, the supplier id is read from the sup_id preference, and both go to the read-status
 * endpoint. The reply's buyerUpdated and supplierUpdated strings are stored in a ReadStatusData,
 * which the listener receives. Unlike the favorite and product loaders, showProgress here applies
 * to both requests.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.ReadStatusData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadStatusLoader {
    private Context context;
    private ReadStatusListener listener;
    private ReadStatusData readStatusData;

    public ReadStatusLoader(Context context, ReadStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadReadStatus(final boolean showProgress) {
        String timeUrl = "https://www.shop.example/v1/api/other/getTime.jsp";
        final String readStatusUrl = "https://www.shop.example/v1/api/vip/getinqread.jsp";
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
        } catch (JSONException ec) {
            ec.printStackTrace();
        }

        // Passing showProgress here too means that, when the flag is set, each step shows and
        // dismisses its own dialog in turn.
        JsonRequestTask jsonRequestTimeTask = new JsonRequestTask(context, timeUrl, "POST", jsonData, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A non-OK status, or a missing status or time key, ends the chain with no
                    // second request and no listener call.
                    if (!jsonObject.getString("status").equals("OK")) {
                        return;
                    }

                    String time = jsonObject.getString("time");
                    // The buyer id is built from the just-fetched time, so it is made anew for
                    // each call.
                    String buyId = AppUtils.getEncryptedBuyerId(context, time);
                    // Falls back to an empty string when no sup_id preference is stored, and that
                    // empty value is still sent.
                    String supId = AppUtils.getPref(context, "sup_id", "");

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("appId", "YOUR_APP_ID");
                    jsonData.put("buyId", buyId);
                    jsonData.put("supId", supId);

                    JsonRequestTask jsonRequestTask = new JsonRequestTask(context, readStatusUrl, "POST", jsonData, showProgress, new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("GetPopularJson", "GetPopularJson onSuccess: " + result);
                            // Each reply replaces the previous ReadStatusData, and the listener
                            // receives this new object.
                            readStatusData = new ReadStatusData();

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                readStatusData.setStatus(jsonObject.getString("status"));
                                readStatusData.setStatusText(jsonObject.getString("statusText"));
                                readStatusData.setAppId(jsonObject.getString("appId"));
                                // Both flags are kept as the server's strings; any missing key
                                // throws and the listener is not called.
                                readStatusData.setBuyerUpdated(jsonObject.getString("buyerUpdated"));
                                readStatusData.setSupplierUpdated(jsonObject.getString("supplierUpdated"));

                                Log.d("GetPopularJson", "getPopularData: " + String.valueOf(readStatusData));
                                Log.d("GetPopularJson", "getPopularData.appId: " + readStatusData.getAppId());
                                Log.d("GetPopularJson", "getPopularData.status: " + readStatusData.getStatus());
                                Log.d("GetPopularJson", "getPopularData.statusText: " + readStatusData.getStatusText());
                                Log.d("GetPopularJson", "getPopularData.getBuyerUpdated: " + readStatusData.getBuyerUpdated());
                                Log.d("GetPopularJson", "getPopularData.getSupplierUpdated: " + readStatusData.getSupplierUpdated());

                                if (listener != null) {
                                    // Runs on the main thread, because JsonRequestTask invokes
                                    // this callback from onPostExecute.
                                    listener.onReadStatusLoaded(readStatusData);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    });

                    jsonRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });

        // Executes on the thread pool, so this chain can overlap other requests.
        jsonRequestTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
