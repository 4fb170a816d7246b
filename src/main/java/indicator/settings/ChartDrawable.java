package indicator.settings;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.chartdata.CompInfoData;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;

import market.PriceDepthItem;

/**
 * The small intraday chart of the quote screen, drawn as the chart area's background: the price
 * line of the day over the trading sessions, coloured by its change against the previous close,
 * with the previous close as a dashed line.
 */
public class ChartDrawable extends Drawable {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint closePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CompInfoData chartData;
    private PriceDepthItem stockInfo;
    private String code;
    private String prevClose;

    public ChartDrawable() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        closePaint.setStyle(Paint.Style.STROKE);
        closePaint.setStrokeWidth(1f);
        closePaint.setColor(Color.GRAY);
        closePaint.setPathEffect(new DashPathEffect(new float[]{6f, 6f}, 0f));
    }

    public CompInfoData getChartData() {
        return chartData;
    }

    public void setChartData(CompInfoData chartData) {
        this.chartData = chartData;
        invalidateSelf();
    }

    public void setData(CompInfoData data) {
        setChartData(data);
    }

    /** The trading sessions the time axis spans. */
    public void setStockInfo(PriceDepthItem stockInfo) {
        this.stockInfo = stockInfo;
        invalidateSelf();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
        invalidateSelf();
    }

    /** Forgets the data of the last stock. */
    public void resetState() {
        chartData = null;
        prevClose = null;
        stockInfo = null;
        code = null;
        invalidateSelf();
    }

    private static int minutes(String hhmm, int fallback) {
        int v = StringUtil.parseInt(hhmm, -1);
        return v < 0 ? fallback : v / 100 * 60 + v % 100;
    }

    /** Minutes of trading between the morning open and the given minute of the day. */
    private float tradingMinute(int minute, int amOpen, int amClose, int pmOpen) {
        if (minute <= amClose || pmOpen <= amClose) return minute - amOpen;
        return (amClose - amOpen) + Math.max(0, minute - pmOpen);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        List prices = chartData == null ? null : chartData.getPriceList();
        if (prices == null || prices.isEmpty() || b.width() <= 0 || b.height() <= 0) {
            return;
        }
        List times = chartData.getTimeList();
        int amOpen = minutes(stockInfo == null ? null : stockInfo.getMorningOpen(), 9 * 60 + 30);
        int amClose = minutes(stockInfo == null ? null : stockInfo.getMorningClose(), 12 * 60);
        int pmOpen = minutes(stockInfo == null ? null : stockInfo.getAfternoonOpen(), 13 * 60);
        int pmClose = minutes(stockInfo == null ? null : stockInfo.getAfternoonClose(), 16 * 60);
        float total = Math.max(1f, tradingMinute(pmClose, amOpen, amClose, pmOpen));

        double close = StringUtil.toDouble(prevClose, Double.NaN);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (Object p : prices) {
            double v = StringUtil.toDouble(p, Double.NaN);
            if (Double.isNaN(v)) continue;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (!Double.isNaN(close)) {
            min = Math.min(min, close);
            max = Math.max(max, close);
        }
        if (min == Double.MAX_VALUE) return;
        if (max - min < 1e-9) {
            max += 1;
            min -= 1;
        }

        Path path = new Path();
        boolean started = false;
        double last = Double.NaN;
        for (int i = 0; i < prices.size(); i++) {
            double v = StringUtil.toDouble(prices.get(i), Double.NaN);
            if (Double.isNaN(v)) continue;
            float xFraction;
            if (times != null && i < times.size()) {
                String t = String.valueOf(times.get(i));
                String hhmm = t.length() > 4 ? t.substring(t.length() - 4) : t;
                xFraction = tradingMinute(minutes(hhmm, amOpen), amOpen, amClose, pmOpen) / total;
            } else {
                xFraction = prices.size() <= 1 ? 0f : i / (float) (prices.size() - 1);
            }
            float x = b.left + Math.max(0f, Math.min(1f, xFraction)) * b.width();
            float y = (float) (b.bottom - (v - min) / (max - min) * b.height());
            if (!started) {
                path.moveTo(x, y);
                started = true;
            } else {
                path.lineTo(x, y);
            }
            last = v;
        }
        boolean up = Double.isNaN(close) || last >= close;
        linePaint.setColor(AppStateHelper.appContext != null ? AppStateHelper.getUpDownColor(up) : (up ? Color.GREEN : Color.RED));
        canvas.drawPath(path, linePaint);
        if (!Double.isNaN(close)) {
            float y = (float) (b.bottom - (close - min) / (max - min) * b.height());
            canvas.drawLine(b.left, y, b.right, y, closePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        closePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        closePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
