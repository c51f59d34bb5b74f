/*
 * Requests one page of exhibitions filtered by category, year and show. The reply is parsed into a
 * TradeShowListResponse. The top-level status fields, the result count and the page size come
 * first. Each object in the "data" array then becomes a TradeShow, and the optional "showyears"
 * array fills the tags. Parsing is all-or-nothing: any missing required key throws, the exception
 * is printed, and the listener hears nothing. A failed request likewise produces no callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.model.TradeShowListResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of exhibitions filtered by category, year and show, and maps them into a
 * TradeShowListResponse.
 */
public class ExhListRequest {

    private Context context;
    private ExhListListener listener;
    private TradeShowListResponse exhListData;

    public ExhListRequest(Context context, ExhListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // GetExhList
    public void fetchExhList(String catId, String year, String show, String pIndex, boolean showProgress) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", "censapp_a");
            json.put("catId", catId);
            json.put("year", year);
            json.put("SHOW", show);
            json.put("pindex", pIndex);
            json.put("lang", AppConfig.LanguageConfig.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequestTask requestTask = new JsonRequestTask(context, "https://www.cens.com/censv1/api/exh/exhlist.jsp", "POST", json, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {
                exhListData = new TradeShowListResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    exhListData.setId(jsonObject.getString("status"));
                    exhListData.setName(jsonObject.getString("statusText"));
                    exhListData.setIcon(jsonObject.getString("appId"));
                    //app ResultNum
                    exhListData.setDescription(jsonObject.getString("result_num"));
                    //app Psize
                    exhListData.setTotalPages(jsonObject.getString("psize"));

                    ArrayList<TradeShowListResponse.TradeShow> items = new ArrayList<>();
                    // Attached before the loop so items are added in place. If the reply has no
                    // "data", the listener gets an empty list rather than null.
                    exhListData.setItems(items);

                    if (jsonObject.has("data")) {
                        //get listEdId
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            TradeShowListResponse.TradeShow item = new TradeShowListResponse.TradeShow();
                            // id, name, logo, country, sdate, edate and booth are all required per
                            // entry. For example, if the second of two entries lacks "booth", the
                            // exception aborts the parse and the listener receives nothing, not
                            // just one item.
                            item.setItemId(data.getString("id"));
                            item.setItemName(data.getString("name"));
                            item.setItemIcon(data.getString("logo"));

                            ArrayList<String> option = new ArrayList<>();
                            item.setOptions(option);
                            //app setOptions
                            if (data.has("category")) {
                                JSONArray array2 = data.getJSONArray("category");
                                for (int j = 0; j < array2.length(); j++) {
                                    option.add(array2.getString(j));
                                }
                            }

                            //app setPrice
                            item.setPrice(data.getString("country"));
                            //app setStock
                            item.setStock(data.getString("sdate"));
                            //app setBrand
                            item.setBrand(data.getString("edate"));
                            //app setSize
                            item.setSize(data.getString("booth"));

                            ArrayList<String> variant = new ArrayList<>();
                            item.setVariants(variant);
                            //app setVariants
                            if (data.has("picture")) {
                                JSONArray array3 = data.getJSONArray("picture");
                                for (int k = 0; k < array3.length(); k++) {
                                    variant.add(array3.getString(k));
                                }
                            }
                            // An item is added only after all its fields are set.
                            items.add(item);
                        }
                    }
                    ArrayList<String> optList = new ArrayList<>();
                    exhListData.setTags(optList);
                    //get showyears
                    if (jsonObject.has("showyears")) {
                        JSONArray array = jsonObject.getJSONArray("showyears");
                        for (int i = 0; i < array.length(); i++) {
                            String data = array.getString(i);
                            optList.add(data);
                        }
                    }
                    Log.d("GetExhListJson", "exhListData: " + exhListData);
                    Log.d("GetExhListJson", "exhListData.appId: " + exhListData.getIcon());
                    Log.d("GetExhListJson", "exhListData.status: " + exhListData.getId());
                    Log.d("GetExhListJson", "exhListData.statusText: " + exhListData.getName());
                    Log.d("GetExhListJson", "exhListData.Data: " + exhListData.getItems());

                    // Called once per reply, only after every entry parsed.
                    if (listener != null) {
                        listener.onExhListLoaded(exhListData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // Runs on the shared thread pool, so several page requests can be in flight at once.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
