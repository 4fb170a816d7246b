package com.talrotia.android.iq.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a one-time password inside a ring that empties over the countdown; when the time is up
 * the listener is told and the ring stops.
 */
public class Stopwatch extends View {
    public interface OnCountdownFinishListener {
        void onCountdownFinish();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String otp = "";
    private int countdownSeconds = 60;
    private int circleWidth = 8;
    private long startTime;
    private boolean running;
    private OnCountdownFinishListener listener;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (remainingMillis() <= 0) {
                running = false;
                invalidate();
                if (listener != null) listener.onCountdownFinish();
                return;
            }
            invalidate();
            postDelayed(this, 100);
        }
    };

    public Stopwatch(Context context) {
        this(context, null);
    }

    public Stopwatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    public void setOTP(String otp) {
        this.otp = otp == null ? "" : otp;
        invalidate();
    }

    public void setCountdownTime(int seconds) {
        countdownSeconds = seconds;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
        invalidate();
    }

    public void setOnCountdownFinishListener(OnCountdownFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        removeCallbacks(ticker);
        post(ticker);
    }

    public void stop() {
        running = false;
        removeCallbacks(ticker);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isRunning() {
        return running;
    }

    private long remainingMillis() {
        return countdownSeconds * 1000L - (SystemClock.uptimeMillis() - startTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half = circleWidth / 2f;
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        bounds.set(left, top, left + size - circleWidth, top + size - circleWidth);
        ringPaint.setStrokeWidth(circleWidth);
        trackPaint.setStrokeWidth(circleWidth);
        canvas.drawOval(bounds, trackPaint);
        float fraction = running ? Math.max(0f, remainingMillis() / (countdownSeconds * 1000f)) : 0f;
        canvas.drawArc(bounds, -90f, 360f * fraction, false, ringPaint);
        textPaint.setTextSize(size / 5f);
        float y = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(otp, bounds.centerX(), y, textPaint);
    }
}
