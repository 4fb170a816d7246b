/*
 * Static helpers that build Paint objects for chart drawing: filled shapes, strokes and centered
 * text. Default stroke widths come from the system display density, so one density-independent
 * pixel is converted to device pixels. Each call returns a new Paint.
 */
package app.chart3;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PathEffect;

public final class PaintFactory {
  public static final PaintFactory INSTANCE = new PaintFactory();

  private PaintFactory() {}

  public static final Paint createFillPaint(int color, boolean antiAlias) {
    Paint paint = new Paint();
    paint.setAntiAlias(antiAlias);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    return paint;
  }

  public static final Paint createStrokePaint(int color, boolean antiAlias, PathEffect pathEffect, Float strokeWidth) {
    Paint paint = new Paint();
    paint.setAntiAlias(antiAlias);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(color);
    // A null width falls back to the density, for example 3.0 on a density-3 screen, which is one
    // dp.
    paint.setStrokeWidth(strokeWidth != null ? strokeWidth : Resources.getSystem().getDisplayMetrics().density);
    paint.setPathEffect(pathEffect);
    return paint;
  }

  public static final Paint createScaledStrokePaint(int color, boolean antiAlias, PathEffect pathEffect, boolean densityAwareWidth) {
    Paint paint = new Paint();
    paint.setAntiAlias(antiAlias);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(color);
    // When false the width is one raw pixel, whatever the screen density.
    paint.setStrokeWidth(densityAwareWidth ? 1 * Resources.getSystem().getDisplayMetrics().density : 1);
    paint.setPathEffect(pathEffect);
    return paint;
  }

  public static final Paint createTextPaint(int color, boolean antiAlias, float textSizePx) {
    Paint paint = new Paint();
    paint.setAntiAlias(antiAlias);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    // With centered alignment, the x passed to drawText marks the middle of the label.
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setStrokeWidth(1 * Resources.getSystem().getDisplayMetrics().density);
    paint.setTextSize(textSizePx);
    return paint;
  }
}
