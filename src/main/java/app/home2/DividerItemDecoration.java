/*
 * Draws a one-colour line after each visible RecyclerView child and reserves matching space in
 * that item's offsets, so the line lands in a gap and not over content. In vertical mode the line
 * sits on the child's bottom edge; in horizontal mode it sits on the right edge. The constructor
 * resolves the colour and thickness once. getItemOffsets and onDraw then both branch on the stored
 * orientation, which keeps the drawn lines inside the reserved space.
 */
package app.home2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AttrRes;

import com.talrotia.library.android.util.AppStateHelper;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = {AttrRes.dividerColor};

    /**
     * Scratch rectangle reused for every child on each draw pass; it receives the child's
     * decorated bounds including margins.
     */
    private final Rect bounds = new Rect();
    private int orientation;
    private Drawable divider;
    private int dividerSize = 1;

    public DividerItemDecoration(final Context context, final int orientation) {
        TypedArray propertyStyle = context.obtainStyledAttributes(ATTRS);
        // Without the theme attribute the colour is transparent, so the space is still reserved
        // but the line is invisible.
        int color = propertyStyle.getColor(0, Color.TRANSPARENT);
        divider = new ColorDrawable(color);
        propertyStyle.recycle();
        // Thickness in pixels is the density multiplier times 1 times the density scale, truncated
        // toward zero. A product of 2.75 gives 2, and anything below 1 gives 0, which draws
        // nothing and reserves no space.
        dividerSize = (int)(AppStateHelper.densityMultiplier * 1f * AppStateHelper.getDensityScale());
        setOrientation(orientation);
    }

    private void drawHorizontal(final Canvas canvas, final RecyclerView parent) {
        final int top, bottom;

        // 设置上下边界
        canvas.save();
        // With clipToPadding the lines span only the padded area and are clipped to it; otherwise
        // they run the full height of the RecyclerView.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(
                    parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // Adding the translation keeps the line attached to a child that is moving. The line
            // fills the last dividerSize pixels inside the decorated right edge, which is the
            // space added by getItemOffsets.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawVertical(final Canvas canvas, final RecyclerView parent) {
        final int left, right;

        // 设置左右边界
        canvas.save();
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(),
                    right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // With a decorated bottom of 200, translation 0 and dividerSize 2, the line covers y
            // 198 to 200, exactly the bottom offset reserved for this item.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view,
                               final RecyclerView parent, final RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0,0 ,0 ,0);
            return;
        }
        // Any value other than VERTICAL is treated as horizontal; setOrientation admits only the
        // two LinearLayoutManager constants, which equal RecyclerView's.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        // Without a layout manager there are no decorated bounds to measure, so nothing is drawn.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    public void setOrientation(final int orientation) {
        // Anything else is rejected with an exception, so the orientation field never holds an
        // unknown value.
        if (orientation != LinearLayoutManager.HORIZONTAL
                && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }
}
