package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's TextView: text that can be masked and unmasked, a gravity given by name
 * ("right|center_vertical"), bold by paint, and an optional filled bar drawn behind the text
 * (the order book's volume bars).
 */
public class TransTextView extends AppCompatTextView {
    private static final String MASK = "****";

    private int barWidth;
    private int barHeight;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean valueHidden;
    private CharSequence hiddenValue;

    public TransTextView(Context context) {
        super(context);
    }

    public TransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Draws the text bold by paint (no bold face needed). */
    public void setFakeBoldText(boolean bold) {
        getPaint().setFakeBoldText(bold);
        invalidate();
    }

    /** Sets the gravity from names joined by '|': left, right, top, bottom, center, center_vertical, center_horizontal. */
    public void setLocation(String location) {
        int gravity = 0;
        if (location != null) {
            for (String part : location.split("\\|")) {
                switch (part.trim()) {
                    case "left": case "start": gravity |= Gravity.LEFT; break;
                    case "right": case "end": gravity |= Gravity.RIGHT; break;
                    case "top": gravity |= Gravity.TOP; break;
                    case "bottom": gravity |= Gravity.BOTTOM; break;
                    case "center": gravity |= Gravity.CENTER; break;
                    case "center_vertical": gravity |= Gravity.CENTER_VERTICAL; break;
                    case "center_horizontal": gravity |= Gravity.CENTER_HORIZONTAL; break;
                    default: break;
                }
            }
        }
        setGravity(gravity == 0 ? Gravity.NO_GRAVITY : gravity);
    }

    /**
     * Sets the bar drawn behind the text: width in pixels, height in pixels or -1 for the view's
     * full height. A width of 0 hides the bar. The bar takes the current text colour.
     */
    public void setBar(int width, int height) {
        barWidth = Math.max(0, width);
        barHeight = height;
        invalidate();
    }

    /** Masks the value shown, keeping it for showValue. */
    public void hideValue() {
        if (valueHidden) {
            return;
        }
        hiddenValue = getText();
        valueHidden = true;
        super.setText(MASK, BufferType.NORMAL);
    }

    /** Shows the value again after hideValue. */
    public void showValue() {
        if (!valueHidden) {
            return;
        }
        valueHidden = false;
        super.setText(hiddenValue, BufferType.NORMAL);
        hiddenValue = null;
    }

    /** The text shown, as a String (the trade screens compare and pass it on as one). */
    @Override
    public String getText() {
        CharSequence text = super.getText();
        return text == null ? null : text.toString();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (valueHidden) {
            // Keep the new value behind the mask until showValue.
            hiddenValue = text;
            return;
        }
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barWidth > 0) {
            int h = barHeight < 0 ? getHeight() : Math.min(barHeight, getHeight());
            int top = (getHeight() - h) / 2;
            barPaint.setColor(getCurrentTextColor());
            barPaint.setAlpha(80);
            canvas.drawRect(0, top, Math.min(barWidth, getWidth()), top + h, barPaint);
        }
        super.onDraw(canvas);
    }
}
