package compinfo;

import android.text.TextUtils;

import app.chartdata.CompInfoData;
import chart.ChartPeriod;
import chart.ChartPeriod2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the quote screens know about a code, and the trading-day lists loaded with the static codes
 * ("17", "65", "75" and "87_US", which QuoteDataLoader stores here).
 */
public final class CompInfoUtil {

    /** Trading days loaded with code 17. */
    public static String tradeDay;
    /** Trading days loaded with code 65. */
    public static String tradeDay65;
    /** Trading days loaded with code 75. */
    public static String tradeDay75;
    /** US trading days, loaded with code 87_US. */
    public static String tradeDayUs;
    /** The last price of the chart data loaded before its queued updates were replayed. */
    public static Object lastPoint;

    private CompInfoUtil() {}

    /** US codes carry the "US." prefix, for example "US.AAPL". */
    public static boolean isUsCode(String code) {
        return !TextUtils.isEmpty(code) && code.startsWith("US.");
    }

    /** Same rule as isUsCode: a US symbol is a code with the "US." prefix. */
    public static boolean isUsSymbol(String code) {
        return isUsCode(code);
    }

    /** Index codes: "HSIS." (Hang Seng), "HSIL.", "CSI." and "SZSE." prefixes. */
    public static boolean isIndex(String code) {
        return !TextUtils.isEmpty(code)
                && (code.startsWith("HSIS.") || code.startsWith("HSIL.")
                || code.startsWith("CSI.") || code.startsWith("SZSE."));
    }

    /** True for text that names a stock by letters rather than by its number. */
    public static boolean isTextSearchCode(String query) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        for (int i = 0; i < query.length(); i++) {
            if (!Character.isDigit(query.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chart rows of a code ("time,close", the time in epoch milliseconds or as its data dates
     * are written) as a data set: times formatted with the interval key's date pattern, prices as
     * Doubles. Rows that don't parse are skipped; null when no row gives a point.
     */
    public static CompInfoData parseChartData(String code, List rows, String intervalKey) {
        if (rows == null) {
            return null;
        }
        CompInfoData data = new CompInfoData();
        for (Object row : rows) {
            addPoint(data, code, intervalKey, String.valueOf(row));
        }
        return data.size() == 0 ? null : data;
    }

    /**
     * Merges the streamed chart rows of a code (fields under the interval key: one "time,close" row
     * or a list of them) into data: a row for the last time replaces its price, a later one is
     * appended, an earlier one is dropped.
     */
    public static void mergeQuote(Map fields, String intervalKey, String code, CompInfoData data, boolean isRealtime) {
        Object value = fields == null ? null : fields.get(intervalKey);
        if (data == null || value == null) {
            return;
        }
        for (Object row : value instanceof List ? (List) value : Collections.singletonList(value)) {
            addPoint(data, code, intervalKey, String.valueOf(row));
        }
    }

    private static void addPoint(CompInfoData data, String code, String intervalKey, String row) {
        String[] tokens = row.split(",");
        if (tokens.length < 2) {
            return;
        }
        Double price;
        try {
            price = Double.valueOf(tokens[1].trim());
        } catch (NumberFormatException e) {
            return;
        }
        String time = formatIntervalTime(code, intervalKey, tokens[0].trim());
        List times = data.getTimeList();
        int last = times.size() - 1;
        int order = last < 0 ? 1 : time.compareTo(String.valueOf(times.get(last)));
        if (order == 0) {
            data.getPriceList().set(last, price);
        } else if (order > 0) {
            times.add(time);
            data.getPriceList().add(price);
        }
    }

    /** The key a code's bars of this period are pushed and kept under, e.g. "I5"; "" without one. */
    public static String buildIntervalKey(String code, ChartPeriod period) {
        return period == null ? "" : period.getKey();
    }

    /** Same as buildIntervalKey. */
    public static String buildKey(String code, ChartPeriod period) {
        return buildIntervalKey(code, period);
    }

    /**
     * A bar time of the period with this key, as its data dates are written ("yyyyMMddHHmm" for
     * intraday): epoch milliseconds (13 digits) are formatted in the code's exchange time zone, anything else
     * is returned as it came.
     */
    public static String formatIntervalTime(String code, String intervalKey, String time) {
        if (TextUtils.isEmpty(time) || time.length() != 13 || !TextUtils.isDigitsOnly(time)) {
            return time;
        }
        String pattern = ChartPeriod.fromKey(intervalKey).getDateFormat();
        return ChartPeriod2.fromCode(code).formatterFor(pattern).format(Long.parseLong(time));
    }

    /** Forex codes carry the "FOREX." prefix, for example "FOREX.USDJPY". */
    public static boolean isForex(String code) {
        return !TextUtils.isEmpty(code) && code.startsWith("FOREX.");
    }

    /** Gold (XAU) is quoted with two decimals. */
    public static boolean usesTwoDecimals(String code) {
        return isForex(code) && code.contains("XAU");
    }

    /** Silver (XAG) prices are shown as they are stored. */
    public static boolean usesRawPrice(String code) {
        return isForex(code) && code.contains("XAG");
    }

    /** Forex trades round the clock, so its bars are not tied to a day session. */
    public static boolean isIntraday(String code) {
        return isForex(code);
    }

    /** US bars already carry their own exchange's trading day; their times are left as they come. */
    public static boolean isSpecial(String code) {
        return isUsCode(code);
    }

    /** The pattern a bar's rewritten time is written in: the period's data date pattern. */
    public static String getFormatPattern(String code, ChartPeriod period) {
        return period.getDateFormat();
    }

    /** The text read and written back by the format, so it has the format's full length; as it came if it does not parse. */
    public static String adjustFormat(java.text.SimpleDateFormat format, String text) {
        java.util.Date date = format.parse(text, new java.text.ParsePosition(0));
        return date == null ? text : format.format(date);
    }

    /** A bar time dated on or after the trading day put on the trading day: its date part replaced, cut to the pattern. */
    public static String rewriteDate(String code, String text, String pattern) {
        String day = getTimeText(code);
        if (TextUtils.isEmpty(day) || text.length() < day.length()) {
            return text;
        }
        String result = day + text.substring(day.length());
        return result.length() > pattern.length() ? result.substring(0, pattern.length()) : result;
    }

    /** The latest trading day ("yyyyMMdd") of the code's market. */
    public static String getTimeText(String code) {
        return isUsCode(code) ? tradeDayUs : tradeDay;
    }
}
