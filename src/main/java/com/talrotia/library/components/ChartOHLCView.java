package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One line of chart readings for the bar under the cursor, as the landscape chart shows it: the
 * time text, then open, high, low and close. Null values leave the line empty.
 */
public class ChartOHLCView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String line = "";

    public ChartOHLCView(Context context) {
        this(context, null);
    }

    public ChartOHLCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        setTheme("Dark");
    }

    public void setValues(String open, String high, String low, String close, String text) {
        if (open == null && high == null && low == null && close == null && text == null) {
            line = "";
        } else {
            line = (text == null ? "" : text + "   ")
                    + "O: " + nonNull(open) + "   H: " + nonNull(high)
                    + "   L: " + nonNull(low) + "   C: " + nonNull(close);
        }
        invalidate();
    }

    /** "Light" draws dark text; any other style draws light text. */
    public void setTheme(String style) {
        paint.setColor("Light".equals(style) ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE);
        invalidate();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getPaddingTop() - paint.getFontMetrics().ascent;
        canvas.drawText(line, getPaddingLeft(), baseline, paint);
    }
}
