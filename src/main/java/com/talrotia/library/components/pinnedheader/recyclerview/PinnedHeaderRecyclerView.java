package com.talrotia.library.components.pinnedheader.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The watchlist's vertical list of rows under its column header.
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    public PinnedHeaderRecyclerView(Context context) {
        this(context, null);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
