package com.talrotia.android.iq.components;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.annotation.Nullable;

public class BootstrapService extends Service{
    public BootstrapService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Shares notification id 1 with KeepService; stopSelf right after means onDestroy's
        // stopForeground(true) removes that notification.
        startForeground(1, new Notification());
        stopSelf();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
