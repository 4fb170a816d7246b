package com.talrotia.library.mq.basefragments;

import com.talrotia.library.components.SortByFieldPopupWindow;

/**
 * A sortable stock list (warrants, categories, industries, rankings): a RealtimeListFragment with
 * the sort-by-field popup that TabbedQuoteFragment's sort button opens.
 */
public abstract class WarrantListFragment extends RealtimeListFragment {

    /** The popup for choosing the sort field; null until the screen builds it. */
    public SortByFieldPopupWindow sortPopupWindow;
}
