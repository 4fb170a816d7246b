package com.talrotia.library.mq.basefragments;

import android.view.View;

import com.talrotia.library.components.SortByFieldPopupWindow;

import model2.ListState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sortable stock list (warrants, categories, industries): a BaseSortListFragment with the
 * sort-by-field popup that TabbedQuoteFragment's sort button opens.
 */
public abstract class WarrantListFragment extends BaseSortListFragment {

    /** The popup for choosing the sort field; null until the screen builds it. */
    public SortByFieldPopupWindow sortPopupWindow;
    /** The code list last received for each sort field. */
    protected Map sortedData = new HashMap();
    /** The rows shown now, and the ones shown before the last swap (see updateCodes). */
    protected List currentList = new ArrayList(), previousList = new ArrayList();

    /** The header sort, and the popup that shows the same field and order. */
    @Override
    protected void bindHeader(View root, String sortField, boolean sortable, String sortOrder) {
        super.bindHeader(root, sortField, sortable, sortOrder);
        sortPopupWindow = new SortByFieldPopupWindow(root.getContext());
        sortPopupWindow.setSortFieldOrder(sortField, sortOrder);
    }

    /** Sorts by field in order ("A" or "D") from the next request on. */
    public void setSortField(String field, String order) {
        currentSortField = field;
        currentSortOrder = order;
        if (sortPopupWindow != null) sortPopupWindow.setSortFieldOrder(field, order);
    }

    @Override
    public void handleSortStruct(ListState sortStruct, HashMap amendBackNumMap) {
        super.handleSortStruct(sortStruct, amendBackNumMap);
        if (sortStruct.getItems() != null) sortedData.put(currentSortField, new ArrayList(sortStruct.getItems()));
    }
}
