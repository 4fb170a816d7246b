package app.ui;

import android.content.Context;

/**
 * The tag naming the logged-in user (login id and company), kept in preferences.
 */
public abstract class UserTag {
    public static String tag = "";

    public static void save(String tag) {
        UserTag.tag = tag;
        AppBridge.getAppContext().getSharedPreferences("userTag", Context.MODE_PRIVATE).edit()
                .putString("tag", tag).apply();
    }
}
