package compinfo;

import android.text.TextUtils;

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
}
