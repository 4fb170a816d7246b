package app.util;

import android.util.Log;

/**
 * Logs exceptions under one tag.
 */
public final class Logger {
    private static final String TAG = "AppUtil";

    private Logger() {
    }

    public static void logException(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
