package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon with a short label under it, drawn as one drawable in a colour (the menu toggle).
 */
public class TiOptionStore extends Drawable {
    private final Drawable icon;
    private final String label;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TiOptionStore(Context context, int iconRes, String label, int color) {
        this.icon = context.getResources().getDrawable(iconRes, context.getTheme()).mutate();
        this.label = label == null ? "" : label;
        this.icon.setTint(color);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float textHeight = label.isEmpty() ? 0 : textPaint.getTextSize() * 1.2f;
        int iconSize = (int) Math.max(0, Math.min(b.width(), b.height() - textHeight));
        int left = b.left + (b.width() - iconSize) / 2;
        icon.setBounds(left, b.top, left + iconSize, b.top + iconSize);
        icon.draw(canvas);
        if (!label.isEmpty()) {
            canvas.drawText(label, b.exactCenterX(), b.bottom - textPaint.descent(), textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(icon.getIntrinsicWidth(), (int) textPaint.measureText(label));
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight() + (label.isEmpty() ? 0 : (int) (textPaint.getTextSize() * 1.2f));
    }
}
