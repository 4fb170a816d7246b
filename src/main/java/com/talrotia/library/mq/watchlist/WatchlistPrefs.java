package com.talrotia.library.mq.watchlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.List;

/**
 * The watchlist's preferences file: the saved codes and the last trading days seen.
 */
public class WatchlistPrefs {

    static final String CODES = "codes";
    private static SharedPreferences prefs;

    public static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppStateHelper.appContext.getSharedPreferences("watchlist", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /** Reads the saved codes into the watchlist. */
    public static void loadAll() {
        WatchlistStore.reset(AppStateHelper.appContext);
    }

    /** Saves the codes as the device's watchlist. */
    public static void saveCodes(List<String> codes) {
        getPrefs().edit().putString(CODES, TextUtils.join(",", codes)).apply();
    }
}
