package com.talrotia.library.mq.basefragments;

import app.index.DisplayMode;

/**
 * A market list that sorts its rows itself (the sector lists): it sorts again on refreshSort. The
 * view mode (DisplayMode.mode) is shared by all of them.
 */
public interface SortableQuoteFragment {

    static void setDisplayMode(int mode) {
        DisplayMode.mode = mode;
    }

    /** Sorts the rows again by the current sort field and redraws them. */
    void refreshSort();
}
