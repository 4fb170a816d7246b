package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's TextView: text that can be masked and unmasked, a gravity given by name
 * ("right|center_vertical"), bold by paint, and a layout size set in pixels (the order book's
 * and ratio bars are TransTextViews sized to their share).
 */
public class TransTextView extends AppCompatTextView {
    private static final String MASK = "****";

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
     * Sets the view's layout size in pixels (-1 fills the parent, -2 wraps the content): a bar's
     * length in the order book and the ratio bars.
     */
    public void setLayoutSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        setLayoutParams(lp);
    }

    /** The order book's name for setLayoutSize. */
    public void setBar(int width, int height) {
        setLayoutSize(width, height);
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

}
