package tools;

import android.util.Log;

/**
 * Debug log of the quote screens.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void print(String message) {
        Log.d("DebugLog", message);
    }
}
