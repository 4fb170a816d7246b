package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.talrotia.library.components.PullToRefreshLayout;

/**
 * A vertical scroll view that leaves sideways drags to the pagers inside it, and lets the
 * pull-to-refresh layout around it pull only while it is scrolled to the top.
 */
public class ViewPagerScrollView extends ScrollView {
    private float downX;
    private float downY;
    private PullToRefreshLayout swipe;

    public ViewPagerScrollView(Context context) {
        super(context);
    }

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipe(PullToRefreshLayout swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) return false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipe != null) swipe.setPullable(t == 0);
    }
}
