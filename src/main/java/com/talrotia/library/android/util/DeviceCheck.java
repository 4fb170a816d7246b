package com.talrotia.library.android.util;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether this device can receive the app's push alerts.
 */
public class DeviceCheck {

    /** Push alerts reach the device only through its registration token. */
    public static boolean needsPushToken() {
        return true;
    }

    /** The system blocks the app's notifications. */
    public static boolean isAlertBlocked() {
        return !NotificationManagerCompat.from(AppStateHelper.appContext).areNotificationsEnabled();
    }

    /** The user switched the app's notifications off in its settings. */
    public static boolean isAlertDisabled() {
        return !NotifySettings.isNotifyEnabled();
    }
}
