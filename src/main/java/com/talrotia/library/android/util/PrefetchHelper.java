package com.talrotia.library.android.util;

import com.talrotia.library.mq.watchlist.WatchlistPrefs;

import quote.core.ApiModelRegistry;

/**
 * Reads ahead, off the main thread, what the first screens of a new trading day need: the quote
 * API models and the saved watchlist (AppInitializer.handleRefreshResult, status 4).
 */
public final class PrefetchHelper {

    private PrefetchHelper() {
    }

    public static void prefetch() {
        ApiModelRegistry.loadApiModels();
        WatchlistPrefs.loadAll();
    }
}
