package com.talrotia.library.components;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid of a menu's child items in the navigation panels.
 */
public class MenuGridView extends GridView {

    public MenuGridView(Context context) {
        super(context);
    }
}
