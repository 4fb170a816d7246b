package com.talrotia.android.iq.trade.eipo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off slide switch: a rounded track with a knob at the left (off) or right (on). A tap
 * flips it and, while the change listener is on (setChgLsnOn), tells the toggle listener.
 */
public class MySlipButton extends View {

    public interface ToggleListener {
        void onToggle(boolean toggleState);
    }

    private boolean nowChoose;
    private boolean chgLsnOn = true;
    private ToggleListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public MySlipButton(Context context) {
        super(context);
    }

    public MySlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state without telling the listener. */
    public void setNowChoose(boolean choose) {
        nowChoose = choose;
        invalidate();
    }

    public boolean isNowChoose() {
        return nowChoose;
    }

    /** Whether a tap tells the toggle listener. */
    public void setChgLsnOn(boolean on) {
        chgLsnOn = on;
    }

    public void setOnToggleListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(!isEnabled() ? Color.LTGRAY : nowChoose ? Color.rgb(76, 175, 80) : Color.GRAY);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - 3;
        canvas.drawCircle(nowChoose ? w - h / 2 : h / 2, h / 2, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            nowChoose = !nowChoose;
            invalidate();
            if (chgLsnOn && listener != null) {
                listener.onToggle(nowChoose);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
