// Stand-in for Firebase's FirebaseInstanceIdService (in no served Firebase version); called members only.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service told when this device's push token changes. Nothing binds to it.
 */
public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
