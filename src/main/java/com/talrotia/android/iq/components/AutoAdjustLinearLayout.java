package com.talrotia.android.iq.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row that measures each child at its own width, so a caller can read the widths
 * (getChildWidth) and split the children into rows no wider than getMaxWidth.
 */
public class AutoAdjustLinearLayout extends LinearLayout {

    private final List<Integer> childWidths = new ArrayList<Integer>();
    private int maxWidth;

    public AutoAdjustLinearLayout(Context context) {
        this(context, null);
    }

    public AutoAdjustLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        childWidths.clear();
        int height = 0;
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(unbounded, unbounded);
            int width = child.getMeasuredWidth();
            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width += lp.leftMargin + lp.rightMargin;
            }
            childWidths.add(width);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** The measured width of each child, margins included, in child order. */
    public List<Integer> getChildWidth() {
        return new ArrayList<Integer>(childWidths);
    }

    /** The width a row may take. */
    public int getMaxWidth() {
        return maxWidth;
    }
}
