package com.talrotia.library.mq.basefragments;

import android.view.View;

import com.talrotia.library.components.SortByFieldPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A sortable stock list (warrants, categories, industries, rankings): a BaseSortListFragment with
 * the sort-by-field popup that TabbedQuoteFragment's sort button opens.
 */
public abstract class WarrantListFragment extends BaseSortListFragment {

    /** The popup for choosing the sort field; null until the screen builds it. */
    public SortByFieldPopupWindow sortPopupWindow;
    /** The sorted codes kept per sort field; the rows of the current field and those shown before. */
    protected Map sortListMap = new HashMap();
    protected ArrayList currentSortList;
    protected ArrayList previousSortList;

    /** Takes the mark off every sort header. */
    protected void clearSortIndicators() {
        View root = getView();
        for (int i = 0; root != null && i < headerIds.length; i++) {
            View header = root.findViewById(headerIds[i]);
            if (header != null) header.setSelected(false);
        }
    }

    /** Marks the header of the current sort field, and shows the current rows when they changed. */
    protected void updateSortIndicators(ArrayList current, ArrayList previous) {
        View root = getView();
        for (int i = 0; root != null && i < headerIds.length && i < sortFieldIds.length; i++) {
            View header = root.findViewById(headerIds[i]);
            if (header != null) header.setSelected(sortFieldIds[i].equals(currentSortField));
        }
        if (current != null && current != previous) {
            codes.clear();
            codes.addAll(current);
            notifyCodes(codes);
        }
    }
}
