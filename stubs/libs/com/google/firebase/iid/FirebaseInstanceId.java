/*
 * Stand-in for Firebase's FirebaseInstanceId: the push service can't be had, so this install's
 * token is made here once and kept.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // Unlike Firebase, not kept across restarts.
        if (token == null)
            token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
