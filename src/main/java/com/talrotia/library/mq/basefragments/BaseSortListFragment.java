package com.talrotia.library.mq.basefragments;

import android.view.View;

import app.adapters.ListDataAdapter;
import config.Listener;

import com.talrotia.library.external.struct.PorDataStruct;

import java.util.List;
import java.util.Map;

/**
 * A realtime list sorted by a tapped column header. Subclasses set headerIds and sortFieldIds
 * (parallel arrays), call bindHeader, and subscribe the visible codes in subscribeCodes.
 */
public abstract class BaseSortListFragment extends RealtimeListFragment {
    /** Header view ids, one per sortable column. */
    protected int[] headerIds = {};
    /** Field id sorted by each header in headerIds. */
    protected String[] sortFieldIds = {};
    /** Every field fetched for a row. */
    protected String[] fieldIds = {};
    protected String currentSortField;
    /** "A" ascending, "D" descending. */
    protected String currentSortOrder = "D";
    protected String dlParam;
    protected boolean realtime;
    protected ListDataAdapter adapter;
    /** Receives both the sort results and the quotes of the subscribed codes. */
    protected Listener dataListener = subscriber;
    protected int pageStart;
    protected int pageEnd;

    /**
     * Sets the starting sort and, when sortable, lets each header choose its field: tapping the
     * current field flips the order, another field starts descending. Either way the list is
     * requested again.
     */
    protected void bindHeader(View root, String sortField, boolean sortable, String sortOrder) {
        currentSortField = sortField;
        currentSortOrder = sortOrder;
        if (!sortable) return;
        for (int i = 0; i < headerIds.length && i < sortFieldIds.length; i++) {
            View header = root.findViewById(headerIds[i]);
            if (header == null) continue;
            final String field = sortFieldIds[i];
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (field.equals(currentSortField)) {
                        currentSortOrder = "A".equals(currentSortOrder) ? "D" : "A";
                    } else {
                        currentSortField = field;
                        currentSortOrder = "D";
                    }
                    setLoadingVisibility(true);
                    performRequest();
                }
            });
        }
    }

    /** Marks the header of the current sort field: selected, and activated when ascending. */
    protected void refreshHeader() {
        View root = getView();
        if (root == null) return;
        for (int i = 0; i < headerIds.length && i < sortFieldIds.length; i++) {
            View header = root.findViewById(headerIds[i]);
            if (header == null) continue;
            boolean sorted = sortFieldIds[i].equals(currentSortField);
            header.setSelected(sorted);
            header.setActivated(sorted && "A".equals(currentSortOrder));
        }
    }

    /** Online lists are realtime. */
    protected void setOnlineState(boolean online) {
        realtime = online;
        setRealtimeMode(online);
    }

    /** Subscribes quotes for codes now shown. */
    public void subscribeCodes(List codes) {
    }

    /** Applies pushed quote fields of one code to its row. */
    public void onPushData(String code, PorDataStruct data, Map quoteData) {
    }

    @Override
    public void onCodesAdded(List codes) {
        subscribeCodes(codes);
    }

    @Override
    public void updateQuote(String code, PorDataStruct dataStruct, Map quoteFields) {
        onPushData(code, dataStruct, quoteFields);
    }

    /** Back to the first page of rows. */
    protected void resetPaging() {
        pageStart = 0;
        pageEnd = pageSize;
    }

    /** Subscribes the codes from start (inclusive) to end (exclusive), clipped to the list. */
    protected void loadRange(int start, int end) {
        int to = Math.min(end, codes.size());
        if (start < to) subscribeCodes(new java.util.ArrayList(codes.subList(start, to)));
    }

    @Override
    protected View createView(View layout) {
        // RealtimeListFragment publishes new code lists through callback.
        callback = adapter;
        return super.createView(layout);
    }
}
