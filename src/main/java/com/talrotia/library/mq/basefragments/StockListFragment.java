package com.talrotia.library.mq.basefragments;

import com.talrotia.library.components.SortByFieldPopupWindow;

/**
 * A stock list fetched by request with icons (hot sectors): an IconListFragment with the sort-by-field
 * popup that TabbedQuoteFragment's sort button opens.
 */
public abstract class StockListFragment extends IconListFragment {

    /** The popup for choosing the sort field; null until the screen builds it. */
    public SortByFieldPopupWindow sortPopupWindow;
}
