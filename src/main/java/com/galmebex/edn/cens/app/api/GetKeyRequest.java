/*
 * Sends a keyword-suggestion lookup to a remote search endpoint and turns the JSON reply into a
 * KeywordSuggestions for a GetKeyCallback. fetchKey builds the POST body and wraps the parsing in
 * a JsonRequestTask.Callback. It then starts the task on the thread pool, and the success handler
 * fills keyData and passes it to the callback. The Context and callback are fixed at construction.
 * One instance can run fetchKey many times, and each parsed reply replaces keyData.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import com.galmebex.edn.cens.app.model.KeywordSuggestions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKeyRequest {
    private Context context;
    /**
     * Holds the latest parsed result; with overlapping calls on one instance it reflects whichever
     * reply was parsed last.
     */
    private KeywordSuggestions keyData;
    private GetKeyCallback callback;

    public GetKeyRequest(Context context, GetKeyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * keyword and showProgress pass straight through; a null keyword leaves "keyword" out of the
     * body, because Android's JSONObject.put removes the mapping when given null.
     */
    public void fetchKey(String keyword,boolean showProgress) {

        // 建立 POST 傳輸資料
        JSONObject data = new JSONObject();

        // put only throws for a null name or a non-finite number, so with these literal keys and
        // string values the catch is not expected to run, and the request is sent either way.
        try {
            data.put("appId","censapp_a");
            data.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 使用 JsonRequestTask 輔助类，简化网络请求
        // 建立自定义回调
        JsonRequestTask.Callback taskCallback = new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {

                // A new KeywordSuggestions is built on every response, so a previous result held by the
                // caller is never changed.
                keyData = new KeywordSuggestions();

                try {
                    // Each getString below throws JSONException when its key is missing, and a
                    // reply that is not a JSON object throws here; either way control jumps to the
                    // catch and the callback is not called for this reply.
                    JSONObject jsonObject = new JSONObject(response);

                    // Populate fields
                    keyData.setUserName(jsonObject.getString("status"));
                    // status, statusText and appId are stored through setUserName, setUserEmail
                    // and setMessage, and the log lines read them back with the matching getters.
                    keyData.setUserEmail(jsonObject.getString("statusText"));
                    keyData.setMessage(jsonObject.getString("appId"));
                    ArrayList<String> listKeyRelate = new ArrayList<>();
                    // The list is attached before it is filled, so keyData always carries a list:
                    // with no "keyrelate" key it stays empty, and with ["a","b"] it ends up
                    // holding a then b in array order.
                    keyData.setAttachments(listKeyRelate);
                    if (jsonObject.has("keyrelate")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("keyrelate");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            listKeyRelate.add(jsonArray.getString(i));
                        }
                    }

                    Log.d("GetKeyJson", "getKeyData: " + keyData);
                    Log.d("GetKeyJson", "getKeyData.appId: " + keyData.getMessage());
                    Log.d("GetKeyJson", "getKeyData.status: " + keyData.getUserName());
                    Log.d("GetKeyJson", "getKeyData.statusText: " + keyData.getUserEmail());
                    Log.d("GetKeyJson", "getKeyData.listKeyRelate: " + keyData.getAttachments());


                    // 觸發回調方法，通知解析完成
                    if (callback != null) {
                        callback.onKeyLoaded(keyData);  // 回傳解析結果
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String errorMessage) {

            }
        };

        // 啟動請求
        JsonRequestTask simpleJsonRequest = new JsonRequestTask(context,"https://www.cens.com/censv1/api/search/getkey.jsp","POST", data,showProgress,taskCallback);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the serial default executor.
        simpleJsonRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
