/*
 * Re-registers the device with the push server whenever Firebase issues a new token, under the
 * fixed tag "All". The token is sent as the register id, the Firebase instance id as the device
 * id, and "manufacturer,model" URL-encoded as user data; any exception is printed and the
 * registration skipped.
 */
package com.galmebex.edn.cens.app.FcmPush;

import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.net.URLEncoder;

public class PushInstanceIdService extends FirebaseInstanceIdService {

    private String topic = "All";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        FcmPushRegistrar registrar = new FcmPushRegistrar(this);
        String userId = FirebaseInstanceId.getInstance().getToken();

        try {
            String model = android.os.Build.MANUFACTURER + "," + android.os.Build.MODEL;
            String userdata = URLEncoder.encode(model, "utf-8");
            registrar.registerTag(userId, userdata,FirebaseInstanceId.getInstance().getId(), topic);
            Log.d("PushInstanceIdService", "第一次 所以註冊");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
