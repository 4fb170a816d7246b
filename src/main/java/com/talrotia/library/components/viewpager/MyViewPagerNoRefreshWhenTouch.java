/*
 * A ViewPager that records in the shared AppStateHelper.isPagerTouched flag whether a finger is on
 * it. The flag is set on press and cleared on release or cancel, and every event is then handed to
 * ViewPager's own handling.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.quote.dispatch.QuoteBatchProcessor;

import com.talrotia.library.android.util.AppStateHelper;

public class MyViewPagerNoRefreshWhenTouch extends ViewPager{
    public MyViewPagerNoRefreshWhenTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppStateHelper.isPagerTouched = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            AppStateHelper.isPagerTouched = false;
            QuoteBatchProcessor.flushPending();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel is treated like release, so the flag and the flushPending call still happen
            // when a parent takes over the gesture.
            AppStateHelper.isPagerTouched = false;
            QuoteBatchProcessor.flushPending();
        }
        return super.onTouchEvent(ev);
    }
}
