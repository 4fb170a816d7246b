package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;

/**
 * The popup in which a list screen's user picks the field to sort by.
 */
public class SortByFieldPopupWindow extends Dialog {

    public SortByFieldPopupWindow(Context context) {
        super(context);
    }

    /** The field the list is sorted by and its order ("A" or "D"). */
    public String sortField, sortOrder;

    public void setSortFieldOrder(String field, String order) {
        sortField = field;
        sortOrder = order;
    }
}
