package com.talrotia.library.mq.watchlist;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback2;

/**
 * The watchlist groups by type: the codes of each group (server portfolios, loaded through
 * WatchListManager), and the items of the list on screen.
 */
public class WatchlistManager {

    /** The items of the watchlist on screen. */
    public static ArrayList getItems() {
        return new ArrayList<>(WatchlistStore.getItemList());
    }

    /** The codes of the server portfolio type, as subscribe last loaded them. */
    public static List getByType(int type) {
        return new ArrayList<>(WatchListManager.getPortfolioCodes(type));
    }

    /**
     * Loads the server portfolio type with the user's parameters ("&uid=...&token=..."); the
     * callback gets the result code (0 when loaded, -1 when the request failed).
     */
    public static void subscribe(String tokenParams, int type, ResultCallback2 callback) {
        WatchListManager.loadPortfolio(tokenParams, type, callback);
    }
}
