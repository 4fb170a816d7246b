package indicator.settings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing helpers of the small quote charts: the plot area (ChartAxis), value-to-pixel scales
 * (ValueRange), the trading-session time axis (TickCalculator), paints and text metrics.
 */
public final class ChartUtils {

    private ChartUtils() {
    }

    /** The plot area: one horizontal extent (left..right) shared by rows that each have a top and bottom. */
    public static class ChartAxis {
        private int left;
        private int right;
        private int[] tops;
        private int[] bottoms;

        public ChartAxis(int rowCount) {
            setRowCount(rowCount);
        }

        public void setRowCount(int rowCount) {
            if (tops == null || tops.length != rowCount) {
                tops = new int[rowCount];
                bottoms = new int[rowCount];
            }
        }

        public int getRowCount() {
            return tops.length;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getLeft(int row) {
            return left;
        }

        public int getRight(int row) {
            return right;
        }

        public void setTop(int row, int top) {
            tops[row] = top;
        }

        public void setBottom(int row, int bottom) {
            bottoms[row] = bottom;
        }

        public int getTop(int row) {
            return tops[row];
        }

        public int getBottom(int row) {
            return bottoms[row];
        }
    }

    /** A linear map from a value range to a pixel range (either may run backwards). */
    public static class ValueRange {
        private final double[] range = {0, 1};
        private final float[] pixelRange = {0, 1};

        public void setRange(double min, double max) {
            range[0] = min;
            range[1] = max;
        }

        public double[] getRange() {
            return range;
        }

        public void setPixelRange(float from, float to) {
            pixelRange[0] = from;
            pixelRange[1] = to;
        }

        public float[] getPixelRange() {
            return pixelRange;
        }

        public float toPixel(Number value) {
            double span = range[1] - range[0];
            double ratio = span == 0 ? 0 : (value.doubleValue() - range[0]) / span;
            return (float) (pixelRange[0] + ratio * (pixelRange[1] - pixelRange[0]));
        }

        /** The value at a pixel (the inverse of toPixel). */
        public double toValue(float pixel) {
            float span = pixelRange[1] - pixelRange[0];
            double ratio = span == 0 ? 0 : (pixel - pixelRange[0]) / span;
            return range[0] + ratio * (range[1] - range[0]);
        }
    }

    /**
     * The time axis of a trading day: slots of a fixed number of minutes over a morning and an afternoon
     * session (times as HHMM), the lunch break left out.
     */
    public static class TickCalculator {
        private int step = 1;
        private int[][] sessions = {{930, 1600}};

        public void setSessions(int stepMinutes, int morningStart, int morningEnd, int afternoonStart, int afternoonEnd) {
            this.step = stepMinutes;
            this.sessions = new int[][]{{morningStart, morningEnd}, {afternoonStart, afternoonEnd}};
        }

        private static int minutes(int hhmm) {
            return hhmm / 100 * 60 + hhmm % 100;
        }

        /** The slot of a time (HHMM); times in the break fall on the morning's last slot, times outside the day on its ends. */
        public int toIndex(int hhmm) {
            int t = minutes(hhmm);
            int passed = 0;
            for (int[] session : sessions) {
                int start = minutes(session[0]);
                int end = minutes(session[1]);
                if (t <= end) {
                    passed += Math.max(0, t - start);
                    return passed / step;
                }
                passed += end - start;
            }
            return passed / step;
        }

        /** The number of slots in the day. */
        public int getTotalCount() {
            int total = 0;
            for (int[] session : sessions) {
                total += minutes(session[1]) - minutes(session[0]);
            }
            return total / step;
        }

        /**
         * The whole hours that get a grid line: each hour inside the sessions, without the day's first start
         * and last end. Sessions {930, 1200}, {1300, 1600} give 10, 11, 12, 13, 14, 15.
         */
        public static List<Integer> buildGridLevels(int[][] sessions) {
            List<Integer> levels = new ArrayList<>();
            int first = sessions[0][0];
            int last = sessions[sessions.length - 1][1];
            for (int[] session : sessions) {
                for (int hour = session[0] / 100; hour <= session[1] / 100; hour++) {
                    int hhmm = hour * 100;
                    if (hhmm >= session[0] && hhmm <= session[1] && hhmm != first && hhmm != last
                            && !levels.contains(hour)) {
                        levels.add(hour);
                    }
                }
            }
            return levels;
        }
    }

    /** A fill paint of the colour. */
    public static Paint createPaint(int color, boolean antiAlias) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(antiAlias);
        return paint;
    }

    public static Paint createTextPaint(int color, boolean antiAlias, float textSize) {
        Paint paint = createPaint(color, antiAlias);
        paint.setTextSize(textSize);
        return paint;
    }

    /** A line paint; with fill set, shapes are filled too. */
    public static Paint createStrokePaint(int color, boolean antiAlias, PathEffect effect, boolean fill) {
        Paint paint = createPaint(color, antiAlias);
        paint.setStyle(fill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setPathEffect(effect);
        return paint;
    }

    /** A top-to-bottom gradient of the colours. */
    public static GradientDrawable createGradient(int[] colors) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public static int getTextWidth(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    public static int getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * The lowest and highest of values[start..end] (Numbers; nulls and NaN skipped), widened to include
     * base when it is given. NaN, NaN when there is nothing.
     */
    public static double[] computeValueRange(int start, int end, List values, double[] base) {
        double[] range = base == null ? new double[]{Double.NaN, Double.NaN} : new double[]{base[0], base[1]};
        if (values != null) {
            for (int i = Math.max(0, start); i <= end && i < values.size(); i++) {
                Object value = values.get(i);
                if (value instanceof Number) {
                    includeValue(range, ((Number) value).doubleValue());
                }
            }
        }
        return range;
    }

    /** Widens the range to include the value (NaN values are skipped). */
    public static void includeValue(double[] range, double value) {
        if (Double.isNaN(value)) {
            return;
        }
        if (Double.isNaN(range[0]) || value < range[0]) {
            range[0] = value;
        }
        if (Double.isNaN(range[1]) || value > range[1]) {
            range[1] = value;
        }
    }

    /** Both ends are numbers and the range is not reversed. */
    public static boolean isValidRange(double[] range) {
        return !Double.isNaN(range[0]) && !Double.isNaN(range[1])
                && !Double.isInfinite(range[0]) && !Double.isInfinite(range[1]) && range[0] <= range[1];
    }

    /**
     * Draws the line through the points in the window (x from xIndexes on xScale, y from values on yScale)
     * and fills the area under it down to bottomY with the fill drawable.
     */
    public static void drawTrendLine(Canvas canvas, ValueRange xScale, List xIndexes, ValueRange yScale, List values,
                                     int[] window, Paint linePaint, Drawable fill, int bottomY) {
        Path line = new Path();
        Path area = new Path();
        float firstX = 0;
        float lastX = 0;
        boolean started = false;
        int end = Math.min(window[1], Math.min(values.size(), xIndexes.size()) - 1);
        for (int i = Math.max(0, window[0]); i <= end; i++) {
            Object value = values.get(i);
            if (!(value instanceof Number) || Double.isNaN(((Number) value).doubleValue())) {
                continue;
            }
            float x = xScale.toPixel((Number) xIndexes.get(i));
            float y = yScale.toPixel((Number) value);
            if (!started) {
                line.moveTo(x, y);
                area.moveTo(x, bottomY);
                area.lineTo(x, y);
                firstX = x;
                started = true;
            } else {
                line.lineTo(x, y);
                area.lineTo(x, y);
            }
            lastX = x;
        }
        if (!started) {
            return;
        }
        area.lineTo(lastX, bottomY);
        area.lineTo(firstX, bottomY);
        area.close();
        if (fill != null) {
            canvas.save();
            canvas.clipPath(area);
            fill.draw(canvas);
            canvas.restore();
        }
        canvas.drawPath(line, linePaint);
    }
}
