package app.market;

import java.util.regex.Pattern;

/**
 * Code patterns of the quote lists.
 */
public abstract class MarketPatterns {
    /** A Hong Kong stock code: one to five digits. */
    public static final Pattern codePattern = Pattern.compile("^\\d{1,5}$");
}
