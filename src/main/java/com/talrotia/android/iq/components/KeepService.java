package com.talrotia.android.iq.components;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talrotia.android.iq.MyApplication;

public class KeepService extends Service {

    public KeepService() {
    }

    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BootstrapService posts its notification under this same id 1 and stops itself
        // immediately.
        startService(new Intent(this, BootstrapService.class));
        startForeground(1, new Notification());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // The cast assumes the application class is MyApplication; a null application skips the
        // handling.
        if(getApplication() != null){
            ((MyApplication) getApplication()).handleTaskRemoved();
        }
    }


}
