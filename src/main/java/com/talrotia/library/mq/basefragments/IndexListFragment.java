package com.talrotia.library.mq.basefragments;

import com.talrotia.library.components.SortByFieldPopupWindow;

/**
 * A streamed list of the stocks of an index or sector: a RealtimeListFragment with the sort-by-field
 * popup that TabbedQuoteFragment's sort button opens.
 */
public abstract class IndexListFragment extends RealtimeListFragment {

    /** The popup for choosing the sort field; null until the screen builds it. */
    public SortByFieldPopupWindow sortPopupWindow;
}
