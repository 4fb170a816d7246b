package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-down-to-refresh container. Pulling can be switched off (setPullable); refreshFinish ends
 * the spinner once the screen's request has answered.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {
    /** refreshFinish result: the refresh succeeded. */
    public static final int SUCCEED = 0;
    /** refreshFinish result: the refresh failed. */
    public static final int FAIL = 1;

    private boolean pullable = true;
    private int lastResult = SUCCEED;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a pull starts a refresh. */
    public void setPullable(boolean pullable) {
        this.pullable = pullable;
        setEnabled(pullable);
    }

    public boolean getPullable() {
        return pullable;
    }

    /** Ends the refresh; result is SUCCEED or FAIL. */
    public void refreshFinish(int result) {
        lastResult = result;
        setRefreshing(false);
    }

    public int getLastResult() {
        return lastResult;
    }
}
