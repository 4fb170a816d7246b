package com.talrotia.library.android.util;

import android.content.Context;

/**
 * Whether the app shows its push notifications (the in-app switch, kept in PrefAll).
 */
public class NotifySettings {

    public static void setNotifyEnabled(boolean enabled) {
        AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit()
                .putBoolean("notifyEnabled", enabled).apply();
    }

    public static boolean isNotifyEnabled() {
        return AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).getBoolean("notifyEnabled", true);
    }
}
