package com.talrotia.android.iq.chat.UpperPanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The rounded frame of an order tag in the upper panel. applyColor draws it in the order's
 * colour: filled when the tag is being opened, outlined otherwise.
 */
public class OrderDetailTagGroup extends LinearLayout {

    private final GradientDrawable frame = new GradientDrawable();

    public OrderDetailTagGroup(Context context) {
        this(context, null);
    }

    public OrderDetailTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(frame);
    }

    public void applyColor(int color, boolean filled) {
        int stroke = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        frame.setStroke(stroke, color);
        frame.setColor(filled ? color : Color.TRANSPARENT);
        invalidate();
    }
}
