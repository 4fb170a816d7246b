package com.talrotia.library.mq.watchlist;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watchlist in memory: its codes, and the quote items shown for them.
 */
public class WatchlistStore {

    private static final List<String> codeList = new ArrayList<>();
    private static final List<Object> itemList = new ArrayList<>();

    public static List<String> getCodeList() {
        return codeList;
    }

    public static List<Object> getItemList() {
        return itemList;
    }

    /** Drops the items and takes the codes saved on this device again (after a login or logout). */
    public static synchronized void reset(Context context) {
        itemList.clear();
        codeList.clear();
        String saved = WatchlistPrefs.getPrefs().getString(WatchlistPrefs.CODES, "");
        if (!TextUtils.isEmpty(saved)) {
            codeList.addAll(Arrays.asList(saved.split(",")));
        }
    }
}
