/*
 * Watches connectivity broadcasts and reports only real changes in network status.
 * registerReceiver first reads the current status from TiOptionStore, then registers one shared
 * receiver. onReceive reads the status again and calls HashUtil.notifyNetworkChanged(1) only when
 * it differs from the stored value. unRegisterReceiver releases that same instance.
 */
package com.talrotia.library.android.mq;

import app.res.TiOptionStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.Keep;

import app.util.HashUtil;

@Keep
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Last known status, shared by all callers; onReceive compares against it so an unchanged
     * status produces no notification.
     */
    public static int netStatus;
    /**
     * Keeps unRegisterReceiver from unregistering a receiver that is not registered, which
     * Context.unregisterReceiver rejects with IllegalArgumentException.
     */
    private static boolean isRegister = false;

    public static void registerReceiver(Context context) {
        netStatus = TiOptionStore.getNetworkStatus(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(InstanceHolder.INSTANCE, filter);
        isRegister = true;
    }

    public static void unRegisterReceiver(Context context) {
        if (isRegister) {
            context.unregisterReceiver(InstanceHolder.INSTANCE);
            isRegister = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int curStatus = TiOptionStore.getNetworkStatus(context);
            if (netStatus != curStatus) {
                netStatus = curStatus;
                HashUtil.notifyNetworkChanged(1);
            }
        }
    }

    // Holds the single receiver instance used for registering and unregistering
    private static abstract class InstanceHolder {
        private static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();
    }
}
