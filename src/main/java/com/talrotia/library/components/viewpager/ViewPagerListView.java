/*
 * A ListView meant to sit inside a pager and a pull-to-refresh container. Once a
 * PullToRefreshLayout is attached through setSwipe, each dispatched press or move allows pulling
 * only while the list is scrolled to its very top, and release allows it again. The list does not
 * intercept moves that are mostly horizontal. Scroll state and touch state are mirrored into the
 * shared AppStateHelper flags, and QuoteBatchProcessor.flushPending() runs when scrolling goes
 * idle or the finger lifts.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.quote.dispatch.QuoteBatchProcessor;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.PullToRefreshLayout;

public class ViewPagerListView extends ListView implements AbsListView.OnScrollListener {
    private PullToRefreshLayout pullToRefreshLayout;
    private float lastX, lastY;

    public ViewPagerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /**
     * True only when row 0 is the first visible row and its top edge is at or below the list's
     * top. A list with no child view counts as at top. For example, a first row scrolled up by 10
     * px has top -10, so the result is false.
     */
    public boolean isListAtTop() {
        boolean result=false;
        if (getFirstVisiblePosition() == 0) {
            View topChildView = getChildAt(0);
            result=(topChildView == null || topChildView.getTop() >= 0);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no layout attached, pull state is left alone and only normal dispatch happens.
        if(pullToRefreshLayout!=null){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isListAtTop()) {
                        pullToRefreshLayout.setPullable(true);
                    }else{
                        pullToRefreshLayout.setPullable(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isListAtTop()) {
                        pullToRefreshLayout.setPullable(true);
                    }else{
                        pullToRefreshLayout.setPullable(false);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    // Release allows pulling whatever the scroll position is, so the next gesture
                    // starts pullable until its ACTION_DOWN check runs.
                    pullToRefreshLayout.setPullable(true);
                    break;
                default:
                    break;
            }
        }


        // An exception during normal dispatch is printed, and the event is reported as not
        // consumed instead of propagating.
        try {
            return super.dispatchTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    // handle the horizontal\vertical scroll event.
    private float horizontalMove, verticalMove;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalMove = verticalMove = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float tmpY = event.getY();
                // Per-event deltas are summed, so back-and-forth motion also counts. Moves of
                // x+8,y+3 and then x-5,y+4 give 13 horizontal against 7 vertical.
                horizontalMove += Math.abs(event.getX() - lastX);
                verticalMove += Math.abs(tmpY - lastY);
                lastX = event.getX();
                lastY = tmpY;
                // Mostly horizontal gestures are not intercepted, and ties go to ListView's own
                // intercept logic.
                if (horizontalMove > verticalMove) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Only the idle state clears the scrolling flag and calls flushPending; touch
            // scrolling and fling both set it.
            case SCROLL_STATE_IDLE:
                AppStateHelper.isScrolling = false;
                QuoteBatchProcessor.flushPending();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                AppStateHelper.isScrolling = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Same touched-flag handling as MyViewPagerNoRefreshWhenTouch: set on press, and cleared with
     * flushPending on release or cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppStateHelper.isPagerTouched = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            AppStateHelper.isPagerTouched = false;
            QuoteBatchProcessor.flushPending();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            AppStateHelper.isPagerTouched = false;
            QuoteBatchProcessor.flushPending();
        }
        return super.onTouchEvent(ev);
    }

    public void setSwipe(PullToRefreshLayout swipeLayout) {
        this.pullToRefreshLayout = swipeLayout;
    }
}
