/*
 * Requests the privacy-policy address for the app's current language and passes it back as a
 * LicenseResponse through a PrivacyCallback. fetchPrivacy builds a body with appId and lang, then
 * runs one JsonRequestTask on the thread pool. Its success handler parses status, statusText,
 * appId and privacy_url.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.LicenseResponse;

public class PrivacyRequest {
    private Context context;
    private LicenseResponse privacyData;
    private PrivacyCallback callback;

    public PrivacyRequest(Context context, PrivacyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetchPrivacy(boolean showProgress) {

        // 建立 POST 傳輸資料
        JSONObject data = new JSONObject();
        try {
            data.put("appId","censapp_a");
            // The language is read from the lang_in_app preference, with "zh" passed as the
            // default argument.
            data.put("lang", AppUtils.getPref(context, "lang_in_app", "zh"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 使用 JsonRequestTask 輔助类，简化网络请求
        // 建立自定義回調
        JsonRequestTask.Callback taskCallback = new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {

                // A new LicenseResponse replaces privacyData on every reply that reaches this
                // handler.
                privacyData = new LicenseResponse();

                try {
                    // All four keys, privacy_url included, are required; if any is missing, or the
                    // reply is not a JSON object, the catch runs and the callback is not called.
                    JSONObject jsonObject = new JSONObject(response);

                    // Populate fields
                    privacyData.setStatus(jsonObject.getString("status"));
                    privacyData.setStatusText(jsonObject.getString("statusText"));
                    privacyData.setAppId(jsonObject.getString("appId"));
                    privacyData.setPrivacyUrl(jsonObject.getString("privacy_url"));

                    // 觸發回調方法，通知解析完成
                    if (callback != null) {
                        callback.onPrivacyLoaded(privacyData);  // 回傳解析結果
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
        JsonRequestTask simpleJsonRequest = new JsonRequestTask(context,"https://www.cens.com/censv1/api/other/privacy.jsp","POST", data,showProgress,taskCallback);
        simpleJsonRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
