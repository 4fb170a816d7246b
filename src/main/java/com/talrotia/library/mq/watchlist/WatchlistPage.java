package com.talrotia.library.mq.watchlist;

/**
 * A watchlist screen's contract with the lists that offer codes to add to it.
 */
public interface WatchlistPage {
    interface OnAddListener {
        /** A row asked to add (true) or remove (false) its code. */
        void onAdd(String code, boolean add);
    }
}
