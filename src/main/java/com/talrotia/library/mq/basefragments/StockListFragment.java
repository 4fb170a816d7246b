package com.talrotia.library.mq.basefragments;

import android.view.View;

import com.talrotia.library.components.SortByFieldPopupWindow;

/**
 * A stock list fetched by request with icons (hot sectors): an IconListFragment with the sort-by-field
 * popup that TabbedQuoteFragment's sort button opens.
 */
public abstract class StockListFragment extends IconListFragment implements SortableQuoteFragment {

    /** The popup for choosing the sort field; null until the screen builds it. */
    public SortByFieldPopupWindow sortPopupWindow;

    /** Header view ids, one per sortable column, and the field each sorts by (the popup offers all of fieldCodes). */
    protected int[] fieldIds = {};
    protected String[] fieldCodes = {};
    /** The field the rows are sorted by (null: as listed), and the direction: 1 ascending, -1 descending. */
    protected String sortField;
    protected int sortDirection = -1;
    /** The header shown as sorted (index in fieldIds, -1 none) and its order there (1, -1, or -2 none). */
    protected int sortColumn = -1;
    protected int sortOrder = -2;

    /** Binds the headers: tapping one sorts by its field descending, tapping it again flips the order. */
    protected void initHeaderViews(View root) {
        for (int i = 0; i < fieldIds.length && i < fieldCodes.length; i++) {
            View header = root.findViewById(fieldIds[i]);
            if (header == null) continue;
            final int column = i;
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortDirection = column == sortColumn ? -sortDirection : -1;
                    sortColumn = column;
                    sortField = fieldCodes[column];
                    sortOrder = sortDirection;
                    setupSortHeader(sortColumn, sortOrder);
                    refreshSort();
                }
            });
        }
    }

    /** Marks the header of column as sorted: selected, and activated when order is ascending. */
    protected void setupSortHeader(int column, int order) {
        View root = getView();
        if (root == null) return;
        for (int i = 0; i < fieldIds.length; i++) {
            View header = root.findViewById(fieldIds[i]);
            if (header == null) continue;
            header.setSelected(i == column);
            header.setActivated(i == column && order == 1);
        }
    }

    /** Shows the shared bar's sort button, which opens sortPopupWindow. */
    protected void prepareHeaders() {
        if (TabbedQuoteFragment.sortBarRight != null) TabbedQuoteFragment.sortBarRight.setVisibility(View.VISIBLE);
    }
}
