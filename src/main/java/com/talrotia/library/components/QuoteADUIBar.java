package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.quote2.MarketBreadth;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * The advance / unchanged / decline bar of an industry or market: one segment each, as wide as its
 * share of the counts, with the count written on it. Hidden counts (null) count as 0.
 */
public class QuoteADUIBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code;
    private long up;
    private long noChange;
    private long down;

    public QuoteADUIBar(Context context) {
        super(context);
    }

    public QuoteADUIBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The code the bar shows; a new code clears the counts of the previous one. */
    public void setCode(String code) {
        if (code == null ? this.code != null : !code.equals(this.code)) {
            setData(null);
        }
        this.code = code;
    }

    public void setData(MarketBreadth data) {
        up = data == null || data.getUp() == null ? 0 : data.getUp();
        noChange = data == null || data.getNoChange() == null ? 0 : data.getNoChange();
        down = data == null || data.getDown() == null ? 0 : data.getDown();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long total = up + noChange + down;
        if (total <= 0) {
            return;
        }
        long[] counts = {up, noChange, down};
        int[] colors = {AppStateHelper.getUpDownColor(true), Color.GRAY, AppStateHelper.getUpDownColor(false)};
        paint.setTextSize(getHeight() * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        float left = 0;
        for (int i = 0; i < counts.length; i++) {
            float width = getWidth() * counts[i] / (float) total;
            paint.setColor(colors[i]);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            if (counts[i] > 0) {
                paint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(counts[i]), left + width / 2, getHeight() * 0.75f, paint);
            }
            left += width;
        }
    }
}
