/*
 * Performs one push-server request off the main thread: the five-argument constructor prepares a
 * tag registration and the three-argument one a tag removal. doInBackground builds the matching
 * query URL from the stored fields, sends it with a blocking OkHttp GET and yields the body text.
 */
package com.galmebex.edn.cens.app.FcmPush;

import android.os.AsyncTask;

import com.galmebex.edn.cens.app.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PushRegisterTask extends AsyncTask<Void, Void, String> {
    private boolean isRegister;
    private String packageName;
    private String registerId;
    private String userData;
    private String deviceId;
    private String tag;

    @Override
    protected String doInBackground(Void... Void) {

        return sendRequest();
    }

    @Override
    protected void onPostExecute(String data) {

        handleResult(data);
    }

    public PushRegisterTask(String packageName, String deviceId, String tag) {
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.tag = tag;
        isRegister = false;
    }

    public PushRegisterTask(String packageName, String registerId, String userData, String deviceId, String tag) {
        this.packageName = packageName;
        this.registerId = registerId;
        this.userData = userData;
        this.deviceId = deviceId;
        this.tag = tag;
        isRegister = true;
    }

    protected String sendRequest(Void... params) {
        String url;
        String arn = "YOUR_SNS_PLATFORM_APPLICATION_ARN";
        // userData from PushInstanceIdService arrives already URL-encoded; the other values are
        // appended to the query as given.
        if (isRegister) {
            // 註冊 tag
            url = "https://push.example/grani/admin/snsdata.php?package_name=" + packageName
                    + "&register_id=" + registerId
                    + "&user_data=" + userData
                    + "&token=" + arn
                    + "&tag=" + tag
                    + "&deviceid=" + deviceId;
        } else {
            // 解除 tag 訂閱
            url = "https://push.example/grani/admin/del_tagdata_topic.php?package_name=" + packageName
                    + "&deviceid=" + deviceId
                    + "&tag=" + tag
                    + "&token=" + arn;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConfig.getServerUrl(url))
                .build();
        try {
            Response response = client.newCall(request).execute();
            // Any status other than 200, or any exception during the call, ends with null; for
            // example a 404 reply returns null without reading the body.
            if (response.code() == 200) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void handleResult(String result) {
        // The response text or null is passed only to AsyncTask's base onPostExecute on the main
        // thread.
        super.onPostExecute(result);
    }
}
