package com.talrotia.library.android.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers for quote values: parsing numbers the server sends as text (with grouping commas,
 * signs and percent marks), formatting them with a fixed or bounded number of decimals, a sign, or
 * a unit (K/M/B in English, 萬/億 in Chinese), padding codes, and splitting CSV rows.
 * Values that cannot be read as numbers format as "".
 */
public final class StringUtil {

    private StringUtil() {
    }

    // ---- emptiness ----

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Empty, "null", or the dash shown for a missing value. */
    public static boolean isEmptyValue(String s) {
        return isBlank(s) || "null".equals(s.trim()) || "-".equals(s.trim()) || "--".equals(s.trim());
    }

    /** True for a non-empty string of digits only. */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    public static String toDisplayString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    // ---- parsing ----

    /** The value as a number, or null: numbers as they are, text without commas, '+', '%' or spaces. */
    static Double toNumber(Object value) {
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).doubleValue();
        String s = value.toString().replace(",", "").replace("%", "").replace("+", "").trim();
        if (s.length() == 0) return null;
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static double parseDouble(String s) {
        return parseDouble(s, 0.0);
    }

    public static double parseDouble(String s, double def) {
        Double d = toNumber(s);
        return d == null ? def : d;
    }

    /** Parses a price text; 0 when it is not a number. */
    public static Double parsePrice(String s) {
        return parseDouble(s, 0.0);
    }

    public static double toDouble(Object value) {
        return toDouble(value, 0.0);
    }

    public static double toDouble(Object value, double def) {
        Double d = toNumber(value);
        return d == null ? def : d;
    }

    public static double toDoubleOrDefault(String s, double def) {
        return toDouble(s, def);
    }

    public static double toDoubleValue(String s) {
        return toDouble(s, 0.0);
    }

    public static float parseFloat(String s) {
        return (float) toDouble(s, 0.0);
    }

    public static float toFloat(String s) {
        return parseFloat(s);
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLong(String s, long def) {
        Double d = toNumber(s);
        return d == null ? def : d.longValue();
    }

    public static Long toLong(Object value) {
        Double d = toNumber(value);
        return d == null ? 0L : d.longValue();
    }

    public static int parseInt(String s) {
        return parseInt(s, -1);
    }

    public static int parseInt(String s, int def) {
        Double d = toNumber(s);
        return d == null ? def : d.intValue();
    }

    public static int parseIntOrDefault(String s, int def) {
        return parseInt(s, def);
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    public static int toInt(String s, int def) {
        return parseInt(s, def);
    }

    public static int toIntOrDefault(String s, int def) {
        return parseInt(s, def);
    }

    public static int toIntValue(String s) {
        return parseInt(s, 0);
    }

    /** A code's number without its leading zeros ("00700" gives 700). */
    public static int parseNumber(String s) {
        return parseInt(s, 0);
    }

    // ---- codes ----

    /** Left-pads with zeros to the given length ("700", 5 gives "00700"). */
    public static String padZero(String s, int length) {
        if (s == null) s = "";
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < length; i++) sb.append('0');
        return sb.append(s).toString();
    }

    public static String padLeftZero(String s, int length) {
        return padZero(s, length);
    }

    public static String padCode(String s, int length) {
        return padZero(s, length);
    }

    public static String formatCode(String s, int length) {
        return padZero(s, length);
    }

    /**
     * HK warrants and callable bull/bear contracts (codes 10000-29999 and 47000-69999) are priced
     * to three decimals.
     */
    public static boolean needsThreeDecimals(String code) {
        if (code == null) return false;
        String digits = code.replaceAll("^[A-Za-z]+\\.", "");
        if (!isNumeric(digits)) return false;
        int n = Integer.parseInt(digits);
        return (n >= 10000 && n <= 29999) || (n >= 47000 && n <= 69999);
    }

    // ---- CSV ----

    /** Splits one CSV line; fields in double quotes may hold commas, and "" is a quote. */
    public static String[] parseCsvLine(String line) {
        if (line == null) return new String[0];
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        cur.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    cur.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out.toArray(new String[0]);
    }

    public static String[] splitFields(String line) {
        return parseCsvLine(line);
    }

    public static String[] splitRow(String line) {
        return parseCsvLine(line);
    }

    // ---- dates ----

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** Mode 1 drops the year from the pattern ("dd/MM/yyyy HH:mm" gives "dd/MM HH:mm"). */
    public static SimpleDateFormat getSimpleDateFormat(String pattern, int mode) {
        if (mode == 1) {
            pattern = pattern.replaceAll("[/\\-.]?y+[/\\-.]?", "").trim();
        }
        return getSimpleDateFormat(pattern);
    }

    // ---- fixed decimals ----

    private static DecimalFormat decimalFormat(int minDp, int maxDp, boolean grouping) {
        DecimalFormat f = new DecimalFormat(grouping ? "#,##0" : "0", DecimalFormatSymbols.getInstance(Locale.US));
        f.setMinimumFractionDigits(Math.max(0, minDp));
        f.setMaximumFractionDigits(Math.max(Math.max(0, minDp), maxDp));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f;
    }

    private static String format(Object value, int minDp, int maxDp, boolean sign) {
        Double d = toNumber(value);
        if (d == null || d.isNaN() || d.isInfinite()) return "";
        String s = decimalFormat(minDp, maxDp, true).format(new BigDecimal(d.toString()));
        if (sign && d > 0) s = "+" + s;
        return s;
    }

    public static String formatDecimal(Object value, int dp) {
        return format(value, dp, dp, false);
    }

    public static String formatDecimal(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    public static String formatDecimalText(Object value, int dp) {
        return format(value, dp, dp, false);
    }

    public static String formatDecimalText(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    public static String formatRounded(Object value, int dp) {
        return format(value, dp, dp, false);
    }

    public static String formatFloat(float value, int dp) {
        return Float.isNaN(value) ? "" : format(value, dp, dp, false);
    }

    /** Thousands-grouped whole number. */
    public static String formatNumber(Object value) {
        return format(value, 0, 0, false);
    }

    public static String formatNumber(Object value, int dp) {
        return format(value, dp, dp, false);
    }

    public static String formatNumber(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    /** Between minDp and maxDp decimals. */
    public static String formatNumber(Object value, int minDp, int maxDp, boolean sign) {
        return format(value, minDp, maxDp, sign);
    }

    /** With a unit once the size reaches unitFrom, else with dp decimals. */
    public static String formatNumber(double value, int dp, boolean sign, int unitFrom) {
        return formatWithUnit(value, dp, sign, unitFrom);
    }

    public static String formatPrice(Object value, int dp) {
        return format(value, dp, dp, false);
    }

    public static String formatPrice(Object value, int minDp, int maxDp, boolean sign) {
        return format(value, minDp, maxDp, sign);
    }

    public static String formatScaled(Object value, int minDp, int maxDp, boolean sign) {
        return format(value, minDp, maxDp, sign);
    }

    public static String formatSigned(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    public static String formatSignedNumber(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    public static String formatSignedDecimal(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    public static String formatWithSign(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    public static String formatChange(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    public static String formatPercent(Object value, int dp, boolean sign) {
        return format(value, dp, dp, sign);
    }

    /** As formatPercent, with a trailing "%" when percentSign is true. */
    public static String formatPercent(Object value, int dp, boolean sign, boolean percentSign) {
        String s = format(value, dp, dp, sign);
        return percentSign && s.length() > 0 ? s + "%" : s;
    }

    public static String formatRate(Object value, int dp, boolean sign, boolean percentSign) {
        return formatPercent(value, dp, sign, percentSign);
    }

    // ---- units ----

    /** English units: 1,234,567 with 2 decimals gives "1.23M" (K, M, B). */
    public static String formatEnglishUnits(Object value, int dp) {
        Double d = toNumber(value);
        if (d == null || d.isNaN()) return "";
        double abs = Math.abs(d);
        if (abs >= 1e9) return format(d / 1e9, dp, dp, false) + "B";
        if (abs >= 1e6) return format(d / 1e6, dp, dp, false) + "M";
        if (abs >= 1e3) return format(d / 1e3, dp, dp, false) + "K";
        return format(d, 0, dp, false);
    }

    /** Chinese units: 萬 (10^4) and 億 (10^8). */
    public static String formatChineseUnits(Object value, int dp) {
        Double d = toNumber(value);
        if (d == null || d.isNaN()) return "";
        double abs = Math.abs(d);
        if (abs >= 1e8) return format(d / 1e8, dp, dp, false) + "億";
        if (abs >= 1e4) return format(d / 1e4, dp, dp, false) + "萬";
        return format(d, 0, dp, false);
    }

    private static boolean chinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** Units in the user's language (formatEnglishUnits for English, formatChineseUnits for Chinese). */
    public static String formatAmountLocalized(Object value, int dp) {
        return chinese() ? formatChineseUnits(value, dp) : formatEnglishUnits(value, dp);
    }

    public static String formatAmountEn(Object value, int dp) {
        return formatEnglishUnits(value, dp);
    }

    public static String formatAmount(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    public static String formatTurnover(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    public static String formatVolume(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    public static String formatVolumeShort(Object value, int dp) {
        return formatEnglishUnits(value, dp);
    }

    public static String formatLongAmount(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    public static String formatDoubleAmount(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    public static String formatQuantity(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    public static String formatLong(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    public static String formatWithUnit(Object value, int dp) {
        return formatAmountLocalized(value, dp);
    }

    /** With a unit once |value| reaches unitFrom, else with dp decimals. */
    public static String formatWithUnit(double value, int dp, boolean sign, int unitFrom) {
        if (Double.isNaN(value)) return "";
        if (Math.abs(value) >= unitFrom) {
            String s = formatAmountLocalized(value, dp);
            return sign && value > 0 ? "+" + s : s;
        }
        return format(value, dp, dp, sign);
    }
}
