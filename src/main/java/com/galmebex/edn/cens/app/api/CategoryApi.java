/*
 * Checks the server's category version and, when the server reports an update, replaces the local
 * category table with the downloaded list. getCategoryAll posts the stored version. A reply whose
 * version_update_status is "N" saves the version and tells the listener false. Any other status
 * queues a delete and then one insert per category on background tasks. Each insert posts back to
 * the main thread, which calls clear() through the Clearable field; clear counts finished inserts
 * against totalCount and reports true after the last one. Both counters live on the instance and
 * are reset whenever a reply carrying data is parsed.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmebex.edn.cens.app.LocalDatabase.Clearable;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCode;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDao;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDatabase;
import com.galmebex.edn.cens.app.model.CategoryVersionResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Convert2Lambda")
public class CategoryApi implements Clearable {
    private Context context;
    private CategoryUpdateListener listener;
    /**
     * Holds this instance as a Clearable, so the main-thread posts in the insert loop reach
     * clear() through the interface.
     */
    private Clearable categoryListener;
    private CategoryVersionResponse categoryData;
    private FiveCodeDao categoryDao;

    /**
     * Number of entries in the last parsed data array; clear() compares completedCount against it,
     * and completedCount is incremented only from the main-thread posts.
     */
    private int totalCount = 0;
    private int completedCount = 0;

    public CategoryApi(Context context, CategoryUpdateListener listener) {
        this.context = context;
        this.listener = listener;
        categoryListener = this;
    }

    /**
     * version is the locally stored category version the server compares against;
     * isProgressVisible is passed to JsonRequestTask unchanged.
     */
    public void getCategoryAll(String version, boolean isProgressVisible) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/other/getcateall.jsp", "POST", jsonInput, isProgressVisible, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                categoryData = new CategoryVersionResponse();
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException for a missing key, so a reply lacking status,
                    // statusText, version or version_update_status ends in the catch below and the
                    // listener is not called.
                    categoryData.setStatus(jsonObject.getString("status"));
                    categoryData.setStatusText(jsonObject.getString("statusText"));

                    // update version info
                    String newVersion = jsonObject.getString("version");
                    categoryData.setVersion(newVersion);
                    // The new version is saved only after the whole response is parsed (at once
                    // for "N"), so a parse failure keeps the old version and the next check
                    // downloads again.

                    String updateStatus = jsonObject.getString("version_update_status");
                    categoryData.setUpdateStatus(updateStatus);
                    if (updateStatus.equals("N")) {
                        saveCategoryVersion(newVersion);
                    }

                    if (listener != null && updateStatus.equals("N")) {
                        listener.onUpdateChecked(false);
                    }
                    if (updateStatus.equals("N")) {
                        return;
                    }

                    // The DAO is fetched only on the update path and kept in a field so the
                    // anonymous Runnables below can reach it.
                    categoryDao = FiveCodeDatabase.getInstance(context).fiveCodeDao();
                    // deleteAll and each insert run as separate tasks on AsyncTask's serial
                    // executor, so they run in order: the delete before the inserts.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            categoryDao.deleteAll();
                        }
                    });

                    // Nothing is added to this list; categories go only to the database, so the
                    // data logged below is an empty list.
                    ArrayList<Object> data = new ArrayList<>();
                    categoryData.setData(data);

                    boolean isData = jsonObject.has("data");
                    if (isData) {
                        JSONArray jsonData = jsonObject.getJSONArray("data");

                        // The counters restart for this reply: with a three-item array, totalCount
                        // is 3, and the third finished insert brings completedCount to 3, which
                        // fires onUpdateChecked(true).
                        completedCount = 0;
                        totalCount = jsonData.length();
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject jsonDataCate = jsonData.getJSONObject(i);
                            // Each item gets its own FiveCode, captured by its own insert task, so
                            // later iterations don't overwrite a row that is still waiting to be
                            // written.
                            final FiveCode fiveCode = new FiveCode();
                            // Every field is required; a missing one throws and stops the loop.
                            // Items already handled stay queued for insert after the delete, but
                            // the version below is not saved.
                            fiveCode.setCateId(jsonDataCate.getString("catId"));
                            fiveCode.setCateCode(jsonDataCate.getString("cat_code"));
                            fiveCode.setCName(jsonDataCate.getString("c_name"));
                            fiveCode.setEName(jsonDataCate.getString("e_name"));
                            fiveCode.setGName(jsonDataCate.getString("g_name"));
                            fiveCode.setUpperId(jsonDataCate.getString("upper_id"));
                            fiveCode.setType(jsonDataCate.getString("type"));
                            fiveCode.setCreateDate(jsonDataCate.getString("create_date"));
                            fiveCode.setUpdateDate(jsonDataCate.getString("update_date"));
                            // Every downloaded category starts unselected.
                            fiveCode.setSelected(false);
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    categoryDao.insert(fiveCode);
                                    // clear() is counted on the main thread once the insert has
                                    // finished, so true arrives after the rows are written.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // categoryListener is this instance, so each finished
                                            // insert calls clear() exactly once.
                                            if (categoryListener != null) {
                                                categoryListener.clear();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }

                    // Runs once all inserts are queued, not after they finish, so the version can
                    // be on disk before the rows are.
                    saveCategoryVersion(newVersion);

                    // Log the parsed category data
                    Log.d("GetCateAllJson", "getCateAllData: " + categoryData);
                    Log.d("GetCateAllJson", "getCateAllData.status: " + categoryData.getStatus());
                    Log.d("GetCateAllJson", "getCateAllData.statusText: " + categoryData.getStatusText());

                    Log.d("GetCateAllJson", "getCateAllData.version: " + categoryData.getVersion());

                    Log.d("GetCateAllJson", "getCateAllData.data: " + categoryData.getData());
                } catch (JSONException e) {
                    // A parse error is printed and reaches no listener.
                    e.printStackTrace();
                }
            }

            // A failed check changes nothing locally, so the listener hears false, as for "N".
            @Override
            public void onFailure(String error) {
                if (listener != null) {
                    listener.onUpdateChecked(false);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the version under category_detail_version in the private local_data preferences,
     * replacing the previous value.
     */
    private void saveCategoryVersion(String version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("category_detail_version", version);
        // commit writes synchronously, so the version is on disk before the listener hears the
        // result.
        editor.commit();
    }

    // Called once per inserted category; reports completion after the last one
    @Override
    public void clear() {
        // Not reset here; getCategoryAll resets it before queuing a new batch, and a later post
        // adds to the same count.
        completedCount++;
        if (totalCount == completedCount && listener != null) {
            listener.onUpdateChecked(true);
        }
    }
}
