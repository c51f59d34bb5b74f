// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data payload of one push, built from a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Copies every key, reserved "google." and "gcm." ones too, and a non-string value as
            // null; Firebase's getData leaves those out.
            data.put(key, bundle.getString(key));
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
