package com.galmebex.edn.cens.app.FcmPush;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        FcmPushRegistrar pushRegistrar = new FcmPushRegistrar(this);
        Map<String, String> data = remoteMessage.getData();

        // A missing key gives null. ext1 arrives as the targetType argument of showNotification,
        // where a null targetType takes the default case.
        pushRegistrar.showNotification(data.get("message"),
                data.get("newsid"), data.get("ext1"), data.get("ext2"));

    }
}
