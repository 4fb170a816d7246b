/*
 * Holds process-wide mutable state in public static fields: session identifiers, account codes,
 * login flags, caches, settings taken from the login response, and fixed server URLs. Each URL is
 * built once, when the class initializes, from MarketConstants.serverHost. The feature URLs are
 * appended to baseUrl. Any code can read or overwrite the non-final fields at any time, with no
 * locking or validation, so a reader sees whatever value was assigned last.
 */
package app.account;

import app.trade.MarketConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Global application state and server URLs.
 */
public abstract class AppConfig {
    public static String clientId = "";
    public static String appVersion;
    public static String localeTag;
    public static String cashAccount = "";
    public static String tradeAccount = "";
    public static String portfolioId = "";


    public static boolean testMode;
    public static boolean debugMode;

    public static String userName = "";
    public static String loginId = "";
    public static String pushToken = "";
    public static String deviceId = "";
    public static String sessionToken = "";
    public static String tradeChannelCode = "TC";

    public static String stockChannelCode = "SC";

    // environment urls
    public static final String baseUrl = "https://" + MarketConstants.serverHost + "/i/";
    public static final String wsUrl = "wss://" + MarketConstants.serverHost + "/api";
    public static final String registrationUrl = "https://" + MarketConstants.serverHost
            + "/mobile/reg/";
    /**
     * The literal [DOMAIN] token in this URL and the next two is never replaced inside this class,
     * so a caller has to substitute it before using the URL.
     */
    public static final String versionUrl = "https://"
            + MarketConstants.serverHost + "/mobile/resources/[DOMAIN]/version.txt";
    public static final String imagesUrl = "https://"
            + MarketConstants.serverHost + "/mobile/resources/[DOMAIN]/images/";
    public static final String disclaimerUrl = "https://"
            + MarketConstants.serverHost + "/mobile/resources/[DOMAIN]/disclaimer/";

    // features
    public static final String acctransUrl = AppConfig.baseUrl + "acctrans/main";
    public static final String acctransV2Url = AppConfig.baseUrl + "acctransV2/main";
    public static final String estmtUrl = AppConfig.baseUrl + "estmt/main";
    public static final String corpactionUrl = AppConfig.baseUrl + "corpaction/main";
    public static final String ipoUrl = AppConfig.baseUrl + "ipo/main";
    public static final String ipoOverviewUrl = AppConfig.baseUrl + "ipo/main#/nav/overview";
    public static final String clientMessageUrl = AppConfig.baseUrl + "showClientmessage/main";
    /**
     * A format pattern with positional arguments. String.format(clientMessageDetailUrl, messageId,
     * clientId) fills %1$s with the message id and %2$s with the client id; for example, ids 42
     * and C1 give ...?messageId=42&clientId=C1.
     */
    public static final String clientMessageDetailUrl = AppConfig.baseUrl + "showClientmessage/main#!/nav/showClientMessageDetails/?messageId=%1$s&clientId=%2$s";

    /**
     * Starts as null rather than empty, unlike most string fields here, so a reader must check for
     * null before calling methods on it.
     */
    public static String currentUserId = null;
    public static boolean loggedIn = false;
    public static boolean appInBackground = false;
    public static ArrayList alertList = new ArrayList();
    public static HashMap quoteCache = new HashMap();
    public static HashMap symbolCache = new HashMap();
    public static ArrayList pendingRequests = new ArrayList();
    /** The domain code that fills the [DOMAIN] placeholders and trade_url. */
    public static String domain = "";
    public static String englishLangCode = "EN";
    public static String lastSearchQuery = "";
    public static String lastSearchKey = "";

    /** Customer-service hotline, fetched at start. */
    public static String hotline = "";
    public static String defaultUserId = "";
    public static boolean finishOnLogout;

    // account settings from the login response
    public static String userPackage = "";
    public static String settleCcyMode = "";
    public static ArrayList<String> supportedExchanges = new ArrayList<>();
    /**
     * This is an alias, not a copy: exchangeList and supportedExchanges are the same list object.
     * Adding through one shows in the other, but assigning a new list to either field breaks the
     * link.
     */
    public static ArrayList<String> exchangeList = supportedExchanges;
    public static ArrayList<String> modules = new ArrayList<>();
    /**
     * functionList, and orderList below, point at the same list object as modules, so the same
     * aliasing rule applies to all three.
     */
    public static ArrayList<String> functionList = modules;
    // the module codes under the name the fund page, the home screen and MainActivity read
    public static ArrayList orderList = modules;
    public static ArrayList<String> orderTypes = new ArrayList<>();
}
