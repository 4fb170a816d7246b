package com.talrotia.library.components.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. While a drag runs, a float view (made by the
 * FloatViewManager) is drawn over the list at the float point; on drop the DropListener gets the
 * old and the new position. A touch listener (DragSortController) starts, moves and ends drags.
 */
public class DragSortListView extends ListView {

    /** Receives a finished drag: the row at from goes to to. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes, moves and discards the view drawn while a row is dragged. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;

    private View floatView;
    private int dragPosition = -1;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();
    private int touchOffsetY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Starts dragging the row at position, touched at (x, y) in list coordinates. Returns false when
     * dragging is off, a drag runs already, or there is no such row or float view.
     */
    public boolean startDrag(int position, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!dragEnabled || floatView != null || floatViewManager == null || row == null) {
            return false;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        dragPosition = position;
        touchOffsetY = y - row.getTop();
        row.setVisibility(View.INVISIBLE);
        moveDrag(x, y);
        return true;
    }

    /** Moves the float view with the touch; the manager may hold it back. */
    public void moveDrag(int x, int y) {
        if (floatView == null) {
            return;
        }
        touchPoint.set(x, y);
        floatPoint.set(0, y - touchOffsetY);
        floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
        invalidate();
    }

    /**
     * Ends the drag. With drop set, the row goes where the float view's middle is (past the last
     * row: the last place) and the DropListener is told.
     */
    public void stopDrag(boolean drop) {
        if (floatView == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        int to = pointToPosition(getWidth() / 2, floatPoint.y + floatView.getHeight() / 2);
        if (to == INVALID_POSITION) {
            to = floatPoint.y < 0 ? getFirstVisiblePosition() : getCount() - 1;
        }
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        if (drop && dropListener != null && to >= 0) {
            dropListener.drop(dragPosition, to);
        }
        dragPosition = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPoint.x, floatPoint.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
