// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (no Firebase project or Play services here); called members only.
package com.google.firebase.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This device's push registration: a token made on first use (and again after deleteToken), and
 * the topics subscribed to. No messages arrive, as there is no push server; the token reaches the
 * app at its start (autoInit).
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;
    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Cloud Messaging's automatic start (FirebaseApp.initializeApp): once the app has started, the
     * device's token goes to the app's messaging service (onNewToken), as Firebase hands a new token.
     */
    public void autoInit(Context context) {
        String token = getToken().getResult();
        new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.newToken(context, token));
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Task.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Task.forResult(null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Task.forResult(null);
    }

    /** The topics subscribed to. */
    public Set<String> getTopics() {
        return topics;
    }
}
