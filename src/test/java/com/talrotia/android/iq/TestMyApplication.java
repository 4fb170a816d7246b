package com.talrotia.android.iq;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.AppStatusService;
import com.talrotia.library.external.TrafficStatsService;

import org.robolectric.Robolectric;

/**
 * MyApplication with its two bound services answering as on a device: Robolectric hands a null
 * binder to a bindService unless the service's binder is registered first.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Off until MainActivity turns it on, as in a new process. Left on by an earlier test of the JVM, the
        // AppStatusService loops still polling took this start (no activity started yet) for a stay in the
        // background, and 1.5 s later reloaded the page open then (AppInitializer.handleRefreshResult).
        AppStateHelper.isRunning = false;
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, TrafficStatsService.class),
                new ComponentName(this, TrafficStatsService.class),
                Robolectric.buildService(TrafficStatsService.class).create().get().onBind(new Intent()));
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, AppStatusService.class),
                new ComponentName(this, AppStatusService.class),
                Robolectric.buildService(AppStatusService.class).create().get().onBind(new Intent()));
        super.onCreate();
    }
}
