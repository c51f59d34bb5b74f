// Stand-in for Firebase's instance id (com.google.firebase:firebase-iid): Maven Central serves only
// AndroidX-era versions, and the real id and token come from Google's servers. This one makes a
// random instance id and token once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
    private final String token = id + ":" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    /**
     * Never null here, unlike Firebase's before fetching.
     */
    public String getToken() {
        return token;
    }
}
