package indicator.settings;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A bar from a lower to an upper value (a derivative's call or strike levels) with a marker where the
 * underlying's nominal price stands, and the two values written at its ends. Draws only the values it has.
 */
public class IndicatorDrawable extends Drawable {

    /** Height of the indicator's container, in dp. */
    public static final int DEFAULT_HEIGHT = 40;

    private double nominal = Double.NaN;
    private double lowerValue = Double.NaN;
    private double upperValue = Double.NaN;
    private int precision = 2;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDrawable() {
        barPaint.setColor(Color.GRAY);
        markerPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        textPaint.setColor(Color.LTGRAY);
    }

    public void setNominal(double nominal) {
        this.nominal = nominal;
    }

    public void setLowerValue(double lowerValue) {
        this.lowerValue = lowerValue;
    }

    public void setUpperValue(double upperValue) {
        this.upperValue = upperValue;
    }

    /** Decimal places of the values written. */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** Forgets the values (another code is shown). */
    public void clear() {
        nominal = Double.NaN;
        lowerValue = Double.NaN;
        upperValue = Double.NaN;
        invalidateSelf();
    }

    /** Shows the kept values again, when the drawable is reused for the same code. */
    public void restore() {
        invalidateSelf();
    }

    private String format(double value) {
        return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0 || Double.isNaN(lowerValue) || Double.isNaN(upperValue)) {
            return;
        }
        textPaint.setTextSize(bounds.height() * 0.3f);
        String lowText = format(lowerValue);
        String highText = format(upperValue);
        float textGap = bounds.height() * 0.2f;
        float left = bounds.left + textPaint.measureText(lowText) + textGap;
        float right = bounds.right - textPaint.measureText(highText) - textGap;
        float centerY = bounds.exactCenterY();
        float barHalf = bounds.height() * 0.1f;
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(lowText, bounds.left, textY, textPaint);
        canvas.drawText(highText, right + textGap, textY, textPaint);
        if (right <= left) {
            return;
        }
        canvas.drawRect(left, centerY - barHalf, right, centerY + barHalf, barPaint);
        if (!Double.isNaN(nominal) && upperValue != lowerValue) {
            double ratio = (nominal - lowerValue) / (upperValue - lowerValue);
            float x = (float) (left + Math.max(0, Math.min(1, ratio)) * (right - left));
            float markerHalf = bounds.height() * 0.3f;
            canvas.drawRect(x - barHalf / 2, centerY - markerHalf, x + barHalf / 2, centerY + markerHalf, markerPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        barPaint.setAlpha(alpha);
        markerPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        barPaint.setColorFilter(colorFilter);
        markerPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
