/*
 * Posts login credentials to a remote auth endpoint and turns the JSON reply into a LoginData for
 * a LoginCallback. login builds the request body, defines a success handler and a failure handler,
 * and starts a JsonRequestTask on the thread pool. Both handlers put a fresh LoginData in the
 * shared loginData field before calling back. The receiver gets a LoginData with a non-null
 * LoginUser on either path, unless parsing a successful reply throws.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.edn.cens.app.model.LoginData;

public class LoginRequest {
    private Context context;
    private LoginData loginData;
    private LoginCallback callback;

    public LoginRequest(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * email, password and appToken go into the body under account, passwd and device_id; a null
     * argument drops its key, because put with null removes the mapping.
     */
    public void login(String email, String password, String appToken, boolean showProgress) {
        // 建立 POST 傳輸資料
        JSONObject data = new JSONObject();
        try {
            data.put("appId", "censapp_a");
            data.put("account", email);
            data.put("passwd", password);
            data.put("device_id", appToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 建立自定義回調
        JsonRequestTask.Callback taskCallback = new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String response) {
                loginData = new LoginData();
                try {
                    // A reply that is not a JSON object, or one missing status, statusText or
                    // appId, throws into the catch and no callback is made.
                    JSONObject jsonObject = new JSONObject(response);

                    // Populate LoginData fields
                    loginData.setStatus(jsonObject.getString("status"));
                    loginData.setStatusText(jsonObject.getString("statusText"));
                    loginData.setAppId(jsonObject.getString("appId"));

                    // Parse "data" object
                    LoginData.LoginUser user = new LoginData.LoginUser();
                    // The user is attached before any field is read, so getData() is non-null even
                    // when "data" is absent; its fields then stay as a new LoginUser leaves them.
                    loginData.setData(user);
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Once "data" exists, all six keys are required, and a missing one aborts
                        // the parse there; the "finish" value is stored as the registration
                        // status.
                        user.setBuyId(dataObject.getString("buyId"));
                        user.setBuyIdData(dataObject.getString("buyIdData"));
                        user.setAccountType(dataObject.getString("accountType"));
                        user.setRegistrationStatus(dataObject.getString("finish"));
                        user.setContactName(dataObject.getString("contactName"));
                        user.setIsact(dataObject.getString("isact"));

                    }

                    Log.d("GetLoginJson", "loginData: " + loginData);
                    Log.d("GetLoginJson", "loginData.appId: " + loginData.getAppId());
                    Log.d("GetLoginJson", "loginData.status: " + loginData.getStatus());
                    Log.d("GetLoginJson", "loginData.statusText: " + loginData.getStatusText());
                    Log.d("GetLoginJson", "loginData.data: " + loginData.getData());

                    // 觸發回調方法，通知解析完成
                    if (callback != null) {
                        callback.onLoginLoaded(loginData);  // 回傳解析結果
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // status is set to an empty string and statusText to the error message, with an
                // empty LoginUser so getData() is non-null on this path too.
                loginData = new LoginData();
                loginData.setStatus("");
                loginData.setStatusText(errorMessage);
                loginData.setData(new LoginData.LoginUser());
                if (callback != null) {
                    callback.onLoginLoaded(loginData);
                }
            }
        };

        // 啟動請求
        JsonRequestTask simpleJsonRequest = new JsonRequestTask(context, "https://www.cens.com/censv1/api/auth/login.jsp", "POST", data, showProgress, taskCallback);
        simpleJsonRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
