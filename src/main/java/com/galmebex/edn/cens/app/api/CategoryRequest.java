/*
 * Posts the app id and the stored language to the category endpoint and turns the JSON reply into
 * a CategoryListResponse for the listener. fetchCategories builds the request body and starts a
 * JsonRequestTask on the thread pool. The anonymous callback parses the reply into the
 * categoryData field. It then passes that object to the listener. When the request fails or
 * parsing throws, the listener is never called, because onFailure is empty and JSONException is
 * only printed.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDatabase;
import com.galmebex.edn.cens.app.LocalDatabase.FirstCategoryDao;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.CategoryListResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest {

    private Context context;
    private CategoryListener listener;
    private FirstCategoryDao database;
    /**
     * Replaced by a new object on each successful reply, so two overlapping fetches on one
     * instance leave whichever reply was parsed last.
     */
    private CategoryListResponse categoryData;

    /**
     * The listener may be null; the only notification is guarded by a null check.
     */
    public CategoryRequest(Context context, CategoryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The body carries the fixed appId and a lang value read through AppUtils.getPref under the
     * key "lang_in_app". showProgress is handed unchanged to JsonRequestTask.
     */
    public void fetchCategories(boolean showProgress) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", "censapp_a");
            json.put("lang", AppUtils.getPref(context,"lang_in_app","zh"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onFailure does nothing, so on a failed request the caller gets no notification at all.
        JsonRequestTask requestTask = new JsonRequestTask(context, "https://www.cens.com/censv1/api/other/getcategory.jsp", "POST", json, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d("GetCategoryJson", "GetCategoryJson onSuccess: " + response);
                database = FiveCodeDatabase.getInstance(context).firstCategoryDao();
                categoryData = new CategoryListResponse();
                try {
                    // getString throws JSONException when status, statusText or appId is missing.
                    // The catch below then swallows it and the listener is not called.
                    JSONObject jsonObject = new JSONObject(response);
                    // Top-level status, statusText and appId go into the id, title and desc fields
                    // of CategoryListResponse.
                    categoryData.setGalleryId(jsonObject.getString("status"));
                    categoryData.setGalleryTitle(jsonObject.getString("statusText"));
                    categoryData.setGalleryDesc(jsonObject.getString("appId"));

                    if (jsonObject.has("data")) {
                        // Here "data" must be a JSON object; any other type makes getJSONObject
                        // throw and aborts the whole parse.
                        JSONObject json2 = jsonObject.getJSONObject("data");
                        CategoryListResponse.CategoryLists images = new CategoryListResponse.CategoryLists();
                        // The container is attached before it is filled, so the setters below fill
                        // the object that categoryData already holds.
                        categoryData.setCategories(images);
                        //get listCatId
                        if (json2.has("catId")) {
                            // catId values are stored as ids, cat_code as codes and cat_name as names.
                            JSONArray array = json2.getJSONArray("catId");
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // getString converts non-string elements to text, so a reply like
                                // [12, 15] becomes "12" and "15".
                                String link = array.getString(i);
                                list.add(link);
                            }
                            images.setIds(list);
                        }
                        //get listCatCode
                        if (json2.has("cat_code")) {
                            JSONArray array = json2.getJSONArray("cat_code");
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                String data = array.getString(i);
                                list.add(data);
                            }
                            images.setCodes(list);
                        }
                        //get listCatName
                        if (json2.has("cat_name")) {
                            JSONArray array = json2.getJSONArray("cat_name");
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                String data = array.getString(i);
                                list.add(data);
                            }
                            images.setNames(list);
                        }
                    }
                    Log.d("GetCategoryJson", "getCategoryData: " + categoryData);
                    Log.d("GetCategoryJson", "getCategoryData.appId: " + categoryData.getGalleryDesc());
                    Log.d("GetCategoryJson", "getCategoryData.status: " + categoryData.getGalleryId());
                    Log.d("GetCategoryJson", "getCategoryData.statusText: " + categoryData.getGalleryTitle());
                    Log.d("GetCategoryJson", "getCategoryData.data: " + categoryData.getCategories());
                    // images are only set when the response has "data"
                    if (categoryData.getCategories() != null) {
                        Log.d("GetCategoryJson", "getCategoryData.data.listCatId: " + categoryData.getCategories().getIds());
                        Log.d("GetCategoryJson", "getCategoryData.data.listCatName: " + categoryData.getCategories().getNames());
                    }

                    // Reached only after every present field parsed without error.
                    if (listener != null) {
                        listener.onCategoryLoaded(categoryData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
