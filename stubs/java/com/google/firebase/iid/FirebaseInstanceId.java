// Stand-in for Firebase's FirebaseInstanceId (in no served Firebase version); called members only.
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * This device's push token, the one FirebaseMessaging (stand-in) holds.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }
}
