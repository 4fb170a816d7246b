package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.quote.util.OnLoadMoreListener;

/**
 * The list of the quote and IPO screens. It lets the pull-to-refresh layout above it start a pull
 * only while the list is scrolled to the top, tells whether it is scrolling (busy), and can load
 * the next page when scrolled to the end, with a footer that shows loading or "no more".
 */
public class MyListViewItemNoMove extends ListView {
    private PullToRefreshLayout swipe;
    private OnScrollListener userScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean noMoreData;
    private LinearLayout footer;
    private ProgressBar footerProgress;
    private TextView footerText;

    public MyListViewItemNoMove(Context context) {
        super(context);
        init();
    }

    public MyListViewItemNoMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyListViewItemNoMove(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (swipe != null) {
                    swipe.setEnabled(swipe.getPullable() && isAtTop());
                }
                if (loadMoreEnabled && !loading && !noMoreData && loadMoreListener != null
                        && total > 0 && first + visible >= total && scrollState != SCROLL_STATE_IDLE) {
                    setLoadingView(true);
                    loadMoreListener.onLoadMore();
                }
                if (userScrollListener != null) userScrollListener.onScroll(view, first, visible, total);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    /** The pull-to-refresh layout that holds this list; pulls are allowed only at the top. */
    public void setSwipe(PullToRefreshLayout swipe) {
        this.swipe = swipe;
        if (swipe != null) swipe.setEnabled(swipe.getPullable() && isAtTop());
    }

    /** True when the first row is shown in full (or the list is empty). */
    public boolean isAtTop() {
        if (getChildCount() == 0) return true;
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    /** True while the list scrolls or is being dragged. */
    public boolean isBusy() {
        return scrollState != OnScrollListener.SCROLL_STATE_IDLE;
    }

    /** True while the layout above shows its refresh spinner. */
    public boolean isRefreshing() {
        return swipe != null && swipe.isRefreshing();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Adds the footer and asks for the next page when the end is reached. */
    public void enableLoadMore() {
        loadMoreEnabled = true;
        noMoreData = false;
        if (footer == null) {
            footer = new LinearLayout(getContext());
            footer.setGravity(Gravity.CENTER);
            footerProgress = new ProgressBar(getContext());
            footerText = new TextView(getContext());
            footer.addView(footerProgress);
            footer.addView(footerText);
            addFooterView(footer, null, false);
        }
        setLoadingView(false);
    }

    /** Shows or hides the loading footer; while shown, no other page is asked for. */
    public void setLoadingView(boolean show) {
        loading = show;
        if (footer != null) {
            footerProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            footerText.setText("");
            footer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /** The last page has come: no more pages are asked for. */
    public void showNoMoreData() {
        noMoreData = true;
        loading = false;
        if (footer != null) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("—");
            footer.setVisibility(View.VISIBLE);
        }
    }
}
