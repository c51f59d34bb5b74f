/*
 * Loads one exhibition by ed_id and maps the reply into an ExhibitionResponse. The nested
 * RecordBody holds scalar fields, a tag list and an owner. It also holds lists of product stats,
 * photo URLs and media entries. The top-level status fields are always read. The body is attached
 * whether or not "data" is present. Every getString call is mandatory, so any missing required key
 * throws and drops the whole reply without notifying the listener. A failed request also produces
 * no callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.model.ExhibitionResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one exhibition by ed_id and maps it into an ExhibitionResponse.
 */
public class ExhibitionRequest {

    private Context context;
    private ExhibitionListener listener;
    private ExhibitionResponse exhibitionData;

    public ExhibitionRequest(Context context, ExhibitionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // GetExh
    public void fetchExhibition(String edId, boolean showProgress) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", "censapp_a");
            json.put("ed_id", edId);
            json.put("lang", AppConfig.LanguageConfig.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequestTask requestTask = new JsonRequestTask(context, "https://www.cens.com/censv1/api/exh/exh.jsp", "POST", json, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d("GetExhJson", "GetExhJson onSuccess: " + response);
                exhibitionData = new ExhibitionResponse();
                try {
                    // status, statusText and appId must all be present or the parse stops here.
                    JSONObject jsonObject = new JSONObject(response);
                    exhibitionData.setId(jsonObject.getString("status"));
                    exhibitionData.setName(jsonObject.getString("statusText"));
                    exhibitionData.setDescription(jsonObject.getString("appId"));

                    ExhibitionResponse.RecordBody body = new ExhibitionResponse.RecordBody();
                    // The body is attached even when "data" is missing. In that case none of its
                    // fields or lists are set, because every list below is created inside the
                    // "data" branch.
                    exhibitionData.setBody(body);

                    if (jsonObject.has("data")) {
                        // "data" must be a single object, not an array as in the exhibition list
                        // reply.
                        JSONObject json2 = jsonObject.getJSONObject("data");
                        // ed_id, name and logo are required once "data" exists.
                        body.setTitle(json2.getString("ed_id"));
                        body.setSubtitle(json2.getString("name"));
                        body.setSummary(json2.getString("logo"));

                        ArrayList<String> tagList = new ArrayList<>();
                        body.setTags(tagList);

                        // category is optional and leaves an empty tags list when absent.
                        if (json2.has("category")) {
                            JSONArray array1 = json2.getJSONArray("category");
                            for (int i = 0; i < array1.length(); i++) {
                                tagList.add(array1.getString(i));
                            }
                        }

                        ExhibitionResponse.RecordBody.RecordOwner owner = new ExhibitionResponse.RecordBody.RecordOwner();
                        // The owner is attached even without a "type" key; its id and name then
                        // stay unset.
                        body.setOwner(owner);

                        if (json2.has("type")) {
                            // When present, "type" must be an object with both id and name, or the
                            // parse aborts.
                            JSONObject json3 = json2.getJSONObject("type");
                            owner.setId(json3.getString("id"));
                            owner.setName(json3.getString("name"));
                        }

                        // All eight keys from website through description are required. Removing
                        // any one from the reply makes the listener receive nothing.
                        body.setStartTime(json2.getString("website"));
                        body.setEndTime(json2.getString("centerName"));
                        body.setLocation(json2.getString("country"));
                        body.setPrice(json2.getString("address"));
                        body.setCurrency(json2.getString("sdate"));
                        body.setDiscount(json2.getString("edate"));
                        body.setRating(json2.getString("booth"));
                        //app setReviews
                        body.setReviews(json2.getString("description"));

                        ArrayList<ExhibitionResponse.RecordBody.RecordStats> statsList = new ArrayList<>();
                        body.setStats(statsList);

                        //app setStats
                        if (json2.has("product_info")) {
                            JSONArray array2 = json2.getJSONArray("product_info");
                            for (int i = 0; i < array2.length(); i++) {
                                JSONObject data2 = array2.getJSONObject(i);
                                ExhibitionResponse.RecordBody.RecordStats stats = new ExhibitionResponse.RecordBody.RecordStats();
                                stats.setBoothNo(data2.getString("bathno"));
                                stats.setContact(data2.getString("companyName"));
                                stats.setProductName(data2.getString("product_name"));
                                stats.setImageUrl(data2.getString("product_pic"));
                                stats.setDescription(data2.getString("product_desc"));
                                statsList.add(stats);
                            }
                        }

                        ArrayList<String> category = new ArrayList<>();
                        body.setCategories(category);

                        //app setCategories
                        if (json2.has("photos")) {
                            JSONArray array3 = json2.getJSONArray("photos");
                            for (int i = 0; i < array3.length(); i++) {
                                category.add(array3.getString(i));
                            }
                        }

                        ArrayList<ExhibitionResponse.RecordBody.RecordMedia> mediaList = new ArrayList<>();
                        body.setMedia(mediaList);

                        // Optional. Each EMagazines entry needs all six keys: year goes to
                        // dateFrom, month to dateTo and pub_url to caption.
                        if (json2.has("EMagazines")) {
                            JSONArray array4 = json2.getJSONArray("EMagazines");
                            for (int i = 0; i < array4.length(); i++) {
                                JSONObject data3 = array4.getJSONObject(i);
                                ExhibitionResponse.RecordBody.RecordMedia albums = new ExhibitionResponse.RecordBody.RecordMedia();
                                albums.setImageUrl(data3.getString("cover_pic"));
                                albums.setTitle(data3.getString("pub_name"));
                                albums.setDateFrom(data3.getString("year"));
                                albums.setDateTo(data3.getString("month"));
                                albums.setDescription(data3.getString("detail"));
                                albums.setCaption(data3.getString("pub_url"));
                                mediaList.add(albums);
                            }
                        }
                    }
                    Log.d("GetExhJson", "exhData: " + exhibitionData);
                    Log.d("GetExhJson", "exhData.appId: " + exhibitionData.getDescription());
                    Log.d("GetExhJson", "exhData.status: " + exhibitionData.getId());
                    Log.d("GetExhJson", "exhData.statusText: " + exhibitionData.getName());
                    Log.d("GetExhJson", "exhData.Data: " + exhibitionData.getBody());

                    // Reached only when every present section parsed; partial results are never
                    // delivered.
                    if (listener != null) {
                        listener.onExhibitionLoaded(exhibitionData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // Executes on the shared thread pool like the other requests in this package.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
