/*
 * Extends a list view with pull-to-refresh at the top and pull-to-load-more at the bottom. In
 * onTouchEvent, drags grow the header's visible height or the footer's bottom margin. On release,
 * crossing a threshold sets refreshing or loading and calls the IXListViewListener, and a Scroller
 * then animates the header or footer back, stepped frame by frame in computeScroll. The list
 * registers itself as its own scroll listener to track totalItemCount for the bottom check, and
 * forwards each event to the caller's listener. Callers end a cycle with stopRefresh or
 * stopLoadMore.
 */
package com.talrotia.android.iq.components.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;

import widget.ListFooterView;
import widget.ListHeaderView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Scroll listener that is also told, through onListScrolled, when the header height changes
     * during a drag or on each step of an animated scroll-back.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onListScrolled(View view);
    }

    /**
     * Receives refresh and load-more requests; the list stays refreshing or loading until
     * stopRefresh or stopLoadMore is called.
     */
    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    /**
     * Raw Y of the previous touch event; -1 means no gesture is in progress, so the next event
     * seeds it instead of producing a jump.
     */
    private float lastTouchY = -1;
    /**
     * Chooses what the running Scroller drives: 0 for header height, 1 for footer bottom margin;
     * computeScroll reads it on each frame.
     */
    private int scrollBackMode;
    private boolean pullRefreshEnabled = true;

    private ListHeaderView headerView;
    private LinearLayout headerContent;
    private TextView headerTime;
    /**
     * Measured height of the header content, read once after the first layout; pulling the header
     * past it arms a refresh. It stays 0 until that layout happens.
     */
    private int headerContentHeight;
    private boolean refreshing = false;
    private boolean footerAdded = false;

    private ListFooterView footerView;
    private boolean pullLoadEnabled;
    private boolean loading;
    /**
     * Item count from the latest onScroll, header and footer rows included, used to test whether
     * the last row is visible.
     */
    private int totalItemCount;

    private Scroller scroller;
    /**
     * Caller's listener; the public setter stores it here because the list keeps itself as the
     * real scroll listener.
     */
    private OnScrollListener externalScrollListener;
    private IXListViewListener xListViewListener;

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before super.setAdapter so it is part of the wrapped adapter; the
        // flag stops a later adapter from adding it again.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls the superclass setter directly, because the overridden setter only stores an
        // external listener.
        super.setOnScrollListener(this);

        headerView = new ListHeaderView(context);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerTime = headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        footerView = new ListFooterView(context);

        // The content height is unknown until layout, so it is read on the first global layout,
        // after which the listener is removed.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerContentHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Only listeners of the extended interface get this callback; plain scroll listeners are
     * skipped.
     */
    private void notifyScroll() {
        if (externalScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) externalScrollListener).onListScrolled(this);
        }
    }

    /**
     * Animates the footer margin back to 0 over 400 ms; a margin of 80 becomes a scroll from 80 by
     * -80.
     */
    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBackMode = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * Collapses the header to 0, or to headerContentHeight while refreshing so the refresh row
     * stays in view. With content height 100 and refreshing, height 150 scrolls from 150 by -50,
     * while height 80 is left as is.
     */
    private void resetHeader() {
        int height = headerView.getVisiableHeight();
        if (height == 0) return;
        if (refreshing && height <= headerContentHeight) return;

        int finalHeight = 0;
        if (refreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }
        scrollBackMode = 0;
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    /**
     * Reached from a release past the footer threshold or from a footer click; sets loading before
     * calling onLoadMore so further triggers are ignored.
     */
    private void startLoadMore() {
        loading = true;
        // 2: loading
        footerView.setState(2);
        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    /**
     * The footer state changes only while loading is enabled and idle: a margin above 50 marks it
     * ready, so the release starts a load. The margin itself is updated either way.
     */
    private void updateFooterMargin(float delta) {
        int newMargin = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loading) {
            if (newMargin > 50) {
                // 1: ready to load
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(newMargin);
    }

    /**
     * The state switches to ready once the height exceeds the content height; setSelection(0)
     * keeps the list pinned to its top while the header grows.
     */
    private void updateHeaderHeight(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) {
            if (headerView.getVisiableHeight() > headerContentHeight) {
                // 1: ready to refresh
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
        setSelection(0);
    }

    /**
     * While the Scroller runs, each frame applies its current Y to the header height or footer
     * margin according to scrollBackMode, and postInvalidate schedules the next frame.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollBackMode == 0) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScroll();
        }
        super.computeScroll();
    }

    public boolean isLoading() {
        return loading;
    }

    public int getScrollBack() {
        return scrollBackMode;
    }

    /**
     * Clears refreshing before resetHeader so the header collapses fully to 0 instead of stopping
     * at the content height.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }

    /**
     * Only the footer state is reset here; the footer margin is not touched.
     */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setState(0);
        }
    }

    /**
     * Stores totalItemCount before forwarding, since onTouchEvent compares the last visible
     * position against it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event was seen, this seeds lastTouchY so the first delta is 0.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive delta means the finger moved down since the previous event.
                final float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // At the top, a downward pull or an already open header grows the header, damped
                // by 1.8 so a 90 px move adds 50 px; at the bottom, an upward pull or an open
                // footer widens the margin, with the sign flipped so pulling up counts as
                // positive.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / 1.8f);
                    notifyScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterMargin(-deltaY / 1.8f);
                }
                break;
            // Up, cancel and any other action end the gesture: a header pulled past its content
            // height starts a refresh, or a footer margin above 50 starts a load, and then the
            // header or footer is animated back.
            default:
                lastTouchY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled && headerView.getVisiableHeight() > headerContentHeight) {
                        refreshing = true;
                        // 2: refreshing
                        headerView.setState(2);
                        if (xListViewListener != null) {
                            xListViewListener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (pullLoadEnabled && !loading && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // The event still goes to ListView, so normal scrolling works alongside the pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Overridden so callers never replace the list as its own scroll listener; their listener only
     * receives forwarded events.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.externalScrollListener = listener;
    }

    /**
     * Disabling collapses the footer and removes its click handler; enabling clears loading,
     * expands the footer and lets a click start a load when none is running.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.collapse();
            footerView.setOnClickListener(null);
        } else {
            loading = false;
            footerView.expand();
            footerView.setState(0);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loading) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Uses INVISIBLE, so the header content keeps its space while hidden and the header view stays
     * in the list.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            headerContent.setVisibility(INVISIBLE);
        } else {
            headerContent.setVisibility(VISIBLE);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.xListViewListener = listener;
    }
}
