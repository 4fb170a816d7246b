package app.trade;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade side's product settings (hosts, defaults, feature switches, code and exchange lists)
 * and the markets the logged-in account may trade, which TfaLoginHelper.applyExchanges sets from
 * the login's supported exchanges.
 */
public final class MarketConstants {

    // ---- hosts; [DOMAIN] is replaced by the account's domain ----

    public static final String serverHost = "trade.example";
    public static final String baseHost = "[DOMAIN].trade.example";
    public static final String baseUrlTemplate = "[DOMAIN].trade.example/";
    public static final String domainUrlTemplate = "https://[DOMAIN].trade.example/";

    // ---- defaults ----

    /** The menu MainActivity opens first (home). */
    public static final int DEFAULT_MENU_ID = 0;
    /** The order type a ticket starts with: the index of enhanced limit ("E"), set at login. */
    public static int defaultOrderTypeIndex = 0;
    /** The A-share ticket's starting mode (0 buy). */
    public static final int defaultMode = 0;

    // ---- markets of the account (set at login) ----

    /** China A shares (exchange "ASHG"). */
    public static boolean chinaAShares;
    /** Stock Connect (exchange "GM"). */
    public static boolean stockConnect;
    /** US shares (exchange "US"). */
    public static boolean usMarket;
    /** Only HK and US. */
    public static boolean usOnly;
    /** Markets other than HK, US, A shares and Stock Connect. */
    public static boolean otherMarkets;
    /** Any market outside HK and China. */
    public static boolean overseas;

    // ---- product switches ----

    public static final boolean globalMarketAlwaysShown = false;
    public static final boolean showGlobalMarket = false;
    public static final boolean hideUsMarket = false;
    public static final boolean quoteFeatureEnabled = true;
    public static final boolean tradeFeatureEnabled = true;
    public static final boolean marketFeatureEnabled = true;
    public static final boolean maskSupported = true;
    public static final boolean tradeHistoryEnabled = true;
    public static final boolean reloadOnResume = true;
    public static final boolean rememberPassword = true;
    public static final boolean selectAllOnFocus = true;
    public static final boolean settleCcyEnabled = true;
    public static final boolean showAgainEnabled = true;
    public static final boolean showWelcome = true;
    public static final boolean standaloneMode = false;

    // ---- codes and exchanges ----

    /** Order statuses that still have quantity outstanding. */
    public static final List<String> PENDING_STATUSES = Arrays.asList("Q", "W", "PF", "NEW", "P");
    /** Exchanges whose orders may be modified unless the server's allow-modify map says otherwise. */
    public static final List<String> allowedCodes = Arrays.asList("HKG", "US", "ASHG", "GM");
    /** Order types that may not be modified. */
    public static final List<String> blockedCodes = Arrays.asList();
    /** Security codes that may not be ordered. */
    public static final List<String> excludedCodes = Arrays.asList();
    /** Exchanges whose securities may not be ordered. */
    public static final List<String> excludedExchanges = Arrays.asList();
    /** Codes that are no securities (cash and fee lines). */
    public static final List<String> specialCodes1 = Arrays.asList("CASH");
    public static final List<String> specialCodes2 = Arrays.asList("FEE");
    public static final List<String> specialCodes3 = Arrays.asList("INT");
    /** Display names of exchange and currency codes; a code without one shows as itself. */
    public static final Map<String, String> displayNames = new HashMap<>();
    /** The quote-code prefix of each trade exchange ("US" trades quote as "US.AAPL"). */
    public static final Map<String, String> exchangePrefixes = new HashMap<>();

    static {
        exchangePrefixes.put("HKG", "");
        exchangePrefixes.put("US", "US.");
        exchangePrefixes.put("ASHG", "ASHG.");
        exchangePrefixes.put("GM", "GM.");
    }

    private MarketConstants() {
    }
}
