package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports its scroll position, and lets the pull-to-refresh layout above it
 * start a pull only while it is scrolled to the top.
 */
public class MyScrollView extends ScrollView {

    /** Told the vertical scroll position after each scroll. */
    public interface OnScrollListener {
        void onScroll(int y);
    }

    private OnScrollListener onScrollListener;
    private PullToRefreshLayout swipe;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setSwipe(PullToRefreshLayout swipe) {
        this.swipe = swipe;
        if (swipe != null) swipe.setEnabled(swipe.getPullable() && getScrollY() == 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipe != null) {
            swipe.setEnabled(swipe.getPullable() && t == 0);
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }
}
