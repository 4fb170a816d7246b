// Stand-in for Firebase's FirebaseApp (no Firebase project or Play services here); called members only.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase in the app's process. On a device Firebase's FirebaseInitProvider (merged into the
 * manifest from firebase-common) starts it, and Cloud Messaging starts with it.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    /** Starts Firebase, once a process; later calls return the started app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            FirebaseMessaging.getInstance().autoInit(context.getApplicationContext());
        }
        return instance;
    }
}
