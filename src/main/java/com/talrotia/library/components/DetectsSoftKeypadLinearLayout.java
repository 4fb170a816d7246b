package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keypad opens or closes: the keypad is taken
 * as shown while the layout is markedly shorter (by more than a quarter of the screen) than its
 * tallest measured height.
 */
public class DetectsSoftKeypadLinearLayout extends LinearLayout {

    public interface OnKeypadListener {
        void onKeypadStateChanged(boolean visible);
    }

    private OnKeypadListener listener;
    private int tallestHeight;
    private boolean keypadVisible;

    public DetectsSoftKeypadLinearLayout(Context context) {
        super(context);
    }

    public DetectsSoftKeypadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnKeypadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // A new width (rotation) starts the comparison over.
            tallestHeight = h;
        }
        tallestHeight = Math.max(tallestHeight, h);
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        boolean visible = tallestHeight - h > threshold;
        if (visible != keypadVisible) {
            keypadVisible = visible;
            if (listener != null) {
                listener.onKeypadStateChanged(visible);
            }
        }
    }
}
