package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrotia.library.components.dragsortlistview.DragSortListView;

/**
 * The drag-sort list of the watchlist editor. It can be locked while a popup edits over it: a
 * locked list takes no touches, and a tap on it tells the UnlockListener (which closes the popup).
 */
public class DragListView extends DragSortListView {

    public interface UnlockListener {
        void unlock();
    }

    private boolean locked;
    private UnlockListener unlockListener;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!locked) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && unlockListener != null) {
            unlockListener.unlock();
        }
        return true;
    }
}
