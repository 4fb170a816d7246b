package analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * Counts the uses of the app's features on this device, one counter per feature number.
 */
public class UsageTracker {

    public static void track(int feature) {
        if (AppStateHelper.appContext == null) {
            return;
        }
        SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("usage", Context.MODE_PRIVATE);
        String key = "feature_" + feature;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
