package com.talrotia.library.components.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrotia.library.components.PullToRefreshLayout;

/**
 * A list of sections whose current section header stays pinned at the top while its rows scroll
 * under it; the next header pushes it away. Item clicks report the section and the position in it.
 * A pull-to-refresh layout above it may start a pull only while the list is at the top.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** Told about taps on rows (section, position in section) and on section headers. */
    public abstract static class OnItemClickListener implements AdapterView.OnItemClickListener {

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        /** A long press on a row (flat position). */
        public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /** A tap on a section header. */
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            PinnedHeaderListView list = (PinnedHeaderListView) parent;
            int position = rawPosition - list.getHeaderViewsCount();
            SectionedBaseAdapter adapter = list.sectionedAdapter;
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            if (adapter.isSectionHeader(position)) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, adapter.getPositionInSectionForPosition(position), id);
            }
        }
    }

    /** The same listener under the name the broker screen uses. */
    public abstract static class OnSectionItemClickListener extends OnItemClickListener {
    }

    private SectionedBaseAdapter sectionedAdapter;
    private OnScrollListener userScrollListener;
    private PullToRefreshLayout swipe;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private float pinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionedAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        pinnedHeader = null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        final OnItemClickListener l = listener;
        setOnItemLongClickListener(listener == null ? null : new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                l.onItemLongClick(parent, view, position, id);
                return true;
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setSwipe(PullToRefreshLayout swipe) {
        this.swipe = swipe;
        if (swipe != null) swipe.setEnabled(swipe.getPullable() && getScroll() == 0);
    }

    /** How far the list is scrolled from the top in pixels (0 at the top). */
    public int getScroll() {
        if (getChildCount() == 0) return 0;
        View first = getChildAt(0);
        int rowHeight = Math.max(1, first.getHeight());
        return getFirstVisiblePosition() * rowHeight - first.getTop() + getPaddingTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (swipe != null) swipe.setEnabled(swipe.getPullable() && getScroll() == 0);
        updatePinnedHeader(firstVisibleItem - getHeaderViewsCount(), visibleItemCount);
    }

    private void updatePinnedHeader(int first, int visibleCount) {
        SectionedBaseAdapter adapter = sectionedAdapter;
        if (adapter == null || adapter.getCount() == 0 || first < 0 || first >= adapter.getCount()
                || (first == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0)) {
            pinnedHeader = null;
            return;
        }
        int section = adapter.getSectionForPosition(first);
        if (section != pinnedSection || pinnedHeader == null) {
            pinnedHeader = adapter.getSectionHeaderView(section, section == pinnedSection ? pinnedHeader : null, this);
            pinnedSection = section;
            measurePinned();
        }
        pinnedOffset = 0;
        for (int i = 1; i < visibleCount; i++) {
            int pos = first + i;
            if (pos < adapter.getCount() && adapter.isSectionHeader(pos)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedHeader.getMeasuredHeight()) {
                    pinnedOffset = next.getTop() - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measurePinned() {
        if (pinnedHeader == null) return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), pinnedOffset + getPaddingTop());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
