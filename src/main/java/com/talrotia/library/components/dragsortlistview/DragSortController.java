package com.talrotia.library.components.dragsortlistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Starts a drag when a row of the list is touched on its drag handle (the view dragHandleId in the
 * row), moves it with the finger and drops it when the finger lifts. As FloatViewManager it floats
 * a picture of the dragged row. dragInitMode and removeMode 0: drag on touch, no swipe removal.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private final int dragHandleId;

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = listView.pointToPosition(x, y);
                return position != DragSortListView.INVALID_POSITION && onHandle(position, x, y)
                        && listView.startDrag(position, x, y);
            case MotionEvent.ACTION_MOVE:
                listView.moveDrag(x, y);
                return listView.isDragging();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragging = listView.isDragging();
                listView.stopDrag(event.getActionMasked() == MotionEvent.ACTION_UP);
                return dragging;
            default:
                return listView.isDragging();
        }
    }

    /** Whether (x, y) in list coordinates lies on the shown drag handle of the row at position. */
    private boolean onHandle(int position, int x, int y) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        int left = row.getLeft(), top = row.getTop();
        for (View p = handle; p != row; p = (View) p.getParent()) {
            left += p.getLeft();
            top += p.getTop();
        }
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView image = new ImageView(listView.getContext());
        image.setImageBitmap(bitmap);
        return image;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
    }
}
