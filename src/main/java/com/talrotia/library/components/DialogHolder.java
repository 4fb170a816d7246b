package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A button face: a background drawable with a label drawn over it, centred in the part right of the inset.
 */
public class DialogHolder extends Drawable {

    private final Drawable background;
    private final String label;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float inset;

    /**
     * @param backgroundRes the drawable under the label
     * @param bold          bold label
     * @param insetDp       space (dp) at the left that the label keeps clear of
     */
    public DialogHolder(Context context, int backgroundRes, String label, boolean bold, int insetDp) {
        this.background = ContextCompat.getDrawable(context, backgroundRes);
        this.label = label;
        float density = context.getResources().getDisplayMetrics().density;
        this.inset = insetDp * density;
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (background != null) {
            background.setBounds(bounds);
        }
        paint.setTextSize(bounds.height() * 0.4f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.draw(canvas);
        }
        if (label != null) {
            float x = bounds.left + inset + (bounds.width() - inset) / 2f;
            float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(label, x, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
