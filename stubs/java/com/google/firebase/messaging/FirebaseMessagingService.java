// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no Firebase project or Play services here); called members only.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

/**
 * The service that receives push messages and new tokens.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs the service the app declares for MESSAGING_EVENT with a new token, as Firebase does. */
    static void newToken(Context context, String token) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo found : context.getPackageManager().queryIntentServices(event, 0)) {
            FirebaseMessagingService service;
            try {
                service = (FirebaseMessagingService) context.getClassLoader().loadClass(found.serviceInfo.name)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            service.attachBaseContext(context);
            service.onCreate();
            service.onNewToken(token);
            service.onDestroy();
        }
    }
}
