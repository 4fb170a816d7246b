package res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * The quote request addresses (string resources, filled in by AppSession.getUrl). The company
 * parameter and the code-info address are the ones the quote page uses (companyFormat, codeInfoUrl).
 */
public final class UrlKeys {
    public static final int MARKET_ACTIVE_COMPANY = R.string.companyFormat;
    public static final int GET_TICK_UTILS_URL = R.string.codeInfoUrl;
    public static final int QUOTE_BMP = R.string.QUOTE_BMP;
    public static final int QUOTE_ASHARE_OPTION = R.string.QUOTE_ASHARE_OPTION;
    public static final int QUOTE_TRADE = R.string.QUOTE_TRADE;

    private UrlKeys() {
    }
}
