package chart;

import android.annotation.SuppressLint;

import app.res.StringRes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The bar intervals of the charts: 1, 3, 5, 15, 30 and 60 minutes, day, week and month. Each has
 * the interval code the quote server uses ("5I", "1D"), the key the chart screens keep ("I5", "D"),
 * its length in minutes, the pattern of the dates in its data and the pattern it is shown with.
 */
public enum ChartPeriod {
    MIN_1(0, "1I", "I1", 1, StringRes.interval_1min),
    MIN_3(1, "3I", "I3", 3, StringRes.interval_3min),
    MIN_5(2, "5I", "I5", 5, StringRes.interval_5min),
    MIN_15(3, "15I", "I15", 15, StringRes.interval_15min),
    MIN_30(4, "30I", "I30", 30, StringRes.interval_30min),
    MIN_60(5, "60I", "I60", 60, StringRes.interval_60min),
    DAY(6, "1D", "D", 24 * 60, StringRes.interval_day),
    WEEK(7, "1W", "W", 7 * 24 * 60, StringRes.interval_week),
    MONTH(8, "1M", "M", 31 * 24 * 60, StringRes.interval_month);

    private static String preparedCode;

    private final int id;
    private final String code;
    private final String key;
    /** The length of one bar in minutes (a month counts 31 days). */
    public final int minutes;
    private final int labelRes;
    private Object data;

    ChartPeriod(int id, String code, String key, int minutes, int labelRes) {
        this.id = id;
        this.code = code;
        this.key = key;
        this.minutes = minutes;
        this.labelRes = labelRes;
    }

    /** The period of a server interval code ("5I", "1D"), or null. */
    public static ChartPeriod fromCode(String code) {
        for (ChartPeriod p : values()) {
            if (p.code.equalsIgnoreCase(code)) return p;
        }
        return null;
    }

    /** The period of a chart key ("I5", "D"); 5 minutes for an unknown key. */
    public static ChartPeriod fromKey(String key) {
        for (ChartPeriod p : values()) {
            if (p.key.equalsIgnoreCase(key)) return p;
        }
        return MIN_5;
    }

    /** Remembers the stock the intraday periods are about to be built for. */
    public static void prepare(String stockCode) {
        preparedCode = stockCode;
    }

    public static String getPreparedCode() {
        return preparedCode;
    }

    public int getId() {
        return id;
    }

    /** The server's interval code. */
    public String getValue() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public int getLabelRes() {
        return labelRes;
    }

    /** The length of one bar in milliseconds. */
    public long getStepMillis() {
        return minutes * 60_000L;
    }

    public boolean isIntraday() {
        return minutes < 24 * 60;
    }

    public boolean isDailyOrAbove() {
        return !isIntraday();
    }

    /**
     * Bar times are aligned to the interval (all but one-minute bars): the streamed points of one
     * bar are grouped under the bar's start time (ChartDataHandler).
     */
    public boolean isAdjusted() {
        return this != MIN_1;
    }

    /** The last bar may merge the latest trades into it (intraday bars). */
    public boolean isMergeable() {
        return isIntraday();
    }

    /** The pattern of the dates in this period's data. */
    public String getDateFormat() {
        return isIntraday() ? "yyyyMMddHHmm" : "yyyyMMdd";
    }

    /** The pattern its dates are shown with. */
    public String getDatePattern() {
        return isIntraday() ? "HH:mm" : "dd/MM/yyyy";
    }

    /** Data set for this period (the session table of the stock shown). */
    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    private static TimeZone zoneOf(Object zone) {
        if (zone instanceof TimeZone) return (TimeZone) zone;
        if (zone instanceof ChartPeriod2) return ((ChartPeriod2) zone).getCalendar().getTimeZone();
        if (zone instanceof String) return TimeZone.getTimeZone((String) zone);
        return TimeZone.getDefault();
    }

    /** A calendar in the market's time zone. */
    public Calendar createBuilder(Object zone) {
        return Calendar.getInstance(zoneOf(zone));
    }

    /** A parser of this period's data dates in the market's time zone. */
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat createFormat(Object zone) {
        SimpleDateFormat f = new SimpleDateFormat(getDateFormat(), Locale.US);
        f.setTimeZone(zoneOf(zone));
        return f;
    }

    /** A formatter of its shown dates in the market's time zone. */
    public SimpleDateFormat createFormatter(Object zone) {
        SimpleDateFormat f = new SimpleDateFormat(getDatePattern(), Locale.US);
        f.setTimeZone(zoneOf(zone));
        return f;
    }

    /** Periods under an hour (1 to 30 minutes). */
    public boolean isMinute() {
        return minutes < 60;
    }
}
