package com.talrotia.library.mq.watchlist;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResultCallback2;

/**
 * The watchlist groups saved on this device, by type: the codes of each group, and the items of
 * the list on screen.
 */
public class WatchlistManager {

    /** The items of the watchlist on screen. */
    public static ArrayList getItems() {
        return new ArrayList<>(WatchlistStore.getItemList());
    }

    /** The codes saved for the group type. */
    public static List getByType(int type) {
        String saved = WatchlistPrefs.getPrefs().getString("codes_" + type, "");
        return TextUtils.isEmpty(saved) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split(",")));
    }

    /**
     * Saves the comma-separated codes as the group type and reports the number of codes saved
     * (0 when the text holds none).
     */
    public static void subscribe(String codes, int type, ResultCallback2 callback) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(codes)) {
            for (String code : codes.split(",")) {
                if (!code.trim().isEmpty()) {
                    list.add(code.trim());
                }
            }
        }
        WatchlistPrefs.getPrefs().edit().putString("codes_" + type, TextUtils.join(",", list)).apply();
        if (callback != null) {
            callback.onResult(list.size());
        }
    }
}
