/*
 * Holds the app-wide stock-code mappings as parallel code and name lists in static fields. It
 * converts symbols between the prefixed server form (US., SH., SZ.) and the form shown to the
 * user. loadMappings sends Volley GET requests whose listeners replace the NB, IB and, when a
 * custom URL is set, custom lists asynchronously. Until those replies arrive, lookups see empty
 * lists unless the add*Mappings methods have filled them. defaultFieldIds returns a fixed list of
 * field ids for each market and trading session.
 */
package app.stock;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import config.Region;
import market.Market;
import app.quote3.QuoteDataCore;

public abstract class DataUtil {
    /**
     * Must be set through setAppContext before loadMappings, which builds its request queue from
     * it.
     */
    public static Context appContext;

    public static List stockCodes = new ArrayList();

    public static List stockNames = new ArrayList();

    public static List indexCodes = new ArrayList();

    // NB mapping
    public static List nbCodes = new ArrayList();
    /**
     * Index i of nbNames is the name for index i of nbCodes, and the IB and custom pairs work the
     * same way. Every lookup depends on this pairing, so the two lists of a pair must be changed
     * together.
     */
    public static List nbNames = new ArrayList();

    // iB mapping
    public static List ibCodes = new ArrayList();
    public static List ibNames = new ArrayList();

    // Custom mapping
    public static List customCodes = new ArrayList();
    public static List customNames = new ArrayList();

    public static List extraNames = new ArrayList();

    public static boolean usLoaded = false;
    public static boolean ibLoaded = false;
    public static boolean customLoaded = false;
    public static boolean nbLoaded = false;

    private static String nbMappingUrl = "https://content3.stockdata.example/content/usDataNB/api/json/ms_nb_mapping.php";
    private static String ibMappingUrl = "https://mcontent.stockdata.example/content/mobileApp/us_stock_mapping.php";
    /**
     * Empty by default, which makes loadMappings skip the custom request until setCustomMappingUrl
     * supplies a URL.
     */
    private static String customMappingUrl = "";

    public static StringBuffer logBuffer = new StringBuffer("");

    /** Whether the mapping reloads of the day are scheduled, and their times (epoch ms, as the server time they are compared with). */
    public static boolean reloadScheduled = false;
    public static final List reloadTimes = new ArrayList();

    /**
     * Package-private so each mapping listener can invalidate the cache entry under the same URL
     * it was fetched from.
     */
    static String getCustomMappingUrl() {
        return customMappingUrl;
    }

    static String getIbMappingUrl() {
        return ibMappingUrl;
    }

    static String getNbMappingUrl() {
        return nbMappingUrl;
    }

    /**
     * Converts through String.valueOf, so a null becomes "null", and parseInt throws
     * NumberFormatException for that as for any non-numeric text.
     */
    public static Integer toInteger(Object s) {
        return Integer.parseInt(String.valueOf(s));
    }

    /**
     * Takes effect only for later loadMappings calls; an empty or null URL disables the custom
     * request.
     */
    public static void setCustomMappingUrl(String customMappingUrl) {
        DataUtil.customMappingUrl = customMappingUrl;
    }

    /**
     * In US_MS mode the input is returned as given. In US_NB, US_IB or CUSTOM mode, the first
     * matching name selects the code at the same index. With no match, or in any other mode, a
     * "US." prefix is added unless already present, so "ABC" becomes "US.ABC". A null input
     * returns null, and presenter is read only for non-empty input.
     */
    public static String toServerCode(String s, QuoteDataCore presenter) {
        String usCode = "";
        if (s != null && !s.isEmpty()) {
            if (presenter.getMarketMode() == Region.US_MS) {
                usCode = s;
            } else if (presenter.getMarketMode() == Region.US_NB) {
                for (int i = 0; i < nbNames.size(); i++) {
                    if (s.equals(nbNames.get(i))) {
                        usCode = (String) nbCodes.get(i);
                        break;
                    }
                }
            } else if (presenter.getMarketMode() == Region.US_IB) {
                for (int i = 0; i < ibNames.size(); i++) {
                    if (s.equals(ibNames.get(i))) {
                        usCode = (String) ibCodes.get(i);
                        break;
                    }
                }
            } else if (presenter.getMarketMode() == Region.CUSTOM) {
                for (int i = 0; i < customNames.size(); i++) {
                    if (s.equals(customNames.get(i))) {
                        usCode = (String) customCodes.get(i);
                        break;
                    }
                }
            }
        }
        // An empty usCode covers both a failed lookup and an empty input, so an empty string comes
        // back as "US.".
        if (usCode.isEmpty()) {
            if (s != null && !s.startsWith("US."))
                s = "US." + s;
        } else
            s = usCode;
        return s;
    }

    /**
     * Adds "SH." only when it is missing, so repeated calls never double the prefix; a null input
     * throws NullPointerException.
     */
    public static String toShCode(String s) {
        String prefix = "SH.";
        if (!s.startsWith(prefix))
            s = prefix + s;
        return s;
    }

    /**
     * Same as toShCode, with the "SZ." prefix.
     */
    public static String toSzCode(String s) {
        String prefix = "SZ.";
        if (!s.startsWith(prefix))
            s = prefix + s;
        return s;
    }

    /**
     * Builds a new list with the market prefix added to each symbol that lacks it: "US." for the
     * three US sessions, "SH." or "SZ." for those markets. Elements must be Strings, or the casts
     * throw ClassCastException.
     */
    public static List prefixSymbols(List symbols, Market market) {
        List newSymbols = new ArrayList();
        if (market == Market.US_PRE || market == Market.US_CORE || market == Market.US_POST) {
            if (symbols != null && symbols . size () > 0) {
                for (int i = 0; i < symbols.size(); i++) {
                    if (!((String) symbols.get(i)).startsWith("US.")) {
                        newSymbols.add("US." + (String) symbols.get(i));
                    } else {
                        newSymbols.add((String) symbols.get(i));
                    }
                }
            }
        } else if (market == Market.SH) {
            if (symbols != null && symbols . size () > 0)
            for (int i = 0; i < symbols.size(); i++) {
                if (!((String) symbols.get(i)).startsWith("SH.")) {
                    newSymbols.add("SH." + (String) symbols.get(i));
                } else {
                    newSymbols.add((String) symbols.get(i));
                }
            }
        } else if (market == Market.SZ) {
            if (symbols != null && symbols . size () > 0)
            for (int i = 0; i < symbols.size(); i++) {
                if (!((String) symbols.get(i)).startsWith("SZ.")) {
                    newSymbols.add("SZ." + (String) symbols.get(i));
                } else {
                    newSymbols.add((String) symbols.get(i));
                }
            }
        }
        // For any other market, or for a null or empty input, nothing was built and the caller
        // gets back the same list it passed in.
        if (newSymbols.size() > 0) {
            symbols = newSymbols;
        }
        return symbols;
    }

    /**
     * HK symbols pass through, and SH and SZ lose their prefix. In US_NB or US_IB mode, a "US."
     * symbol is looked up by its full code, and any "US." on the name found is removed. In US_MS
     * or any other mode, the symbol keeps its prefix. Example: in US_NB mode, "US.XYZ" missing
     * from nbCodes gives an empty name, which the fallback below turns into "XYZ".
     */
    public static String toClientCode(Market market, String symbol, QuoteDataCore presenter) {
        String stripped = "";
        if (market == Market.HK) {
            stripped = symbol;
        } else if (market == Market.SH) {
            stripped = symbol.startsWith("SH.") ? symbol . replaceFirst ("SH\\." , "") : symbol;
        } else if (market == Market.SZ) {
            stripped = symbol.startsWith("SZ.") ? symbol . replaceFirst ("SZ\\." , "") : symbol;
        } else {
            // in US-NB and US-IB mode, map the code first and then strip the "US." prefix
            if (presenter.getMarketMode() == Region.US_MS) {
                stripped = symbol;
            } else if (presenter.getMarketMode() == Region.US_NB) {
                stripped = symbol.startsWith("US.") ? lookupNbName(symbol) . replaceFirst ("US\\." , "") : symbol;
            } else if (presenter.getMarketMode() == Region.US_IB) {
                stripped = symbol.startsWith("US.") ? lookupIbName(symbol) . replaceFirst ("US\\." , "") : symbol;
            } else {
                stripped = symbol;
            }
        }

        // a failed mapping lookup leaves the result empty: fall back to the symbol without "US."
        if (stripped.isEmpty() && symbol.startsWith("US.")) {
            stripped = symbol . replaceFirst ("US\\." , "");
        }
        return stripped;
    }

    /**
     * Linear search where the first equal code wins, so later duplicates are never reached.
     * Returns "" for a null, empty or unknown code.
     */
    public static String lookupIbName(String code) {
        String name = "";
        if (code != null && code.length() > 0) {
            for (int i = 0; i < DataUtil.ibCodes.size(); i++) {
                if (code.equals(DataUtil.ibCodes.get(i))) {
                    name = (String) DataUtil.ibNames.get(i);
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Same search over the NB lists, with the same empty-string result when nothing matches.
     */
    public static String lookupNbName(String code) {
        String name = "";
        if (code != null && code.length() > 0) {
            for (int i = 0; i < DataUtil.nbCodes.size(); i++) {
                if (code.equals(DataUtil.nbCodes.get(i))) {
                    name = (String) DataUtil.nbNames.get(i);
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Builds all four lists on every call and returns one of them, so each caller gets a fresh
     * list it may change. Each list holds 18 ids, one of them repeated.
     */
    public static ArrayList defaultFieldIds(Market market) {
        // HK codes
        ArrayList<String> hkCodes = new ArrayList(
                Arrays . asList ("1" , "161" , "4" , "54" , "49" , "41" , "42" , "34" , "36" , "39" , "43" , "18" , "40" , "38" , "53" , "52" , "43" , "59" )
        );

        // US core hours codes
        ArrayList<String> usCoreCodes = new ArrayList(
                Arrays . asList ("1" , "4" , "54" , "49" , "41" , "42" , "34" , "36" , "39" , "43" , "18" , "40" , "38" , "53" , "52" , "82S1" , "43" , "59" )
        );

        // US pre-market hours codes
        ArrayList<String> usPreCodes = new ArrayList(
                Arrays . asList ("1" , "4" , "473" , "49" , "474" , "475" , "477" , "479" , "480" , "43" , "18" , "478" , "467" , "489" , "488" , "481" , "43" , "59" )
        );

        // US post-market hours codes
        ArrayList<String> usPostCodes = new ArrayList(
                Arrays . asList ("1" , "4" , "490" , "49" , "491" , "492" , "494US" , "496US" , "497US" , "43" , "18" , "495US" , "468" , "506" , "505US" , "498US" , "43" , "59" )
        );

        ArrayList<String> indicatorCodes;
        // HK, SH and SZ share one list. Of the rest, only US_PRE and US_POST get their own, so
        // US_CORE, any other market and null all fall through to the core-hours list.
        if (market == Market.HK || market == Market.SH || market == Market.SZ) {
            // HK or China
            indicatorCodes = hkCodes;
        } else {
            // US pre-market hours
            if (market == Market.US_PRE) {
                indicatorCodes = usPreCodes;
            } else if (market == Market.US_POST) {
                // US post-market hours
                indicatorCodes = usPostCodes;
            } else {
                // US core hours
                indicatorCodes = usCoreCodes;
            }
        }
        return indicatorCodes;
    }

    public static void setAppContext(Context context) {
        DataUtil . appContext = context;
    }

    /**
     * Appends rather than replaces, so calling it twice duplicates pairs. Codes and names stay
     * aligned by relying on keySet and values of one map iterating in matching order. A later
     * successful response replaces the lists and drops these entries.
     */
    public static void addCustomMappings(Map customMap) {
        DataUtil.customCodes.addAll(new ArrayList(customMap.keySet()));
        DataUtil.customNames.addAll(new ArrayList(customMap.values()));
    }

    /**
     * Same append rule, for the IB lists.
     */
    public static void addIbMappings(Map ibMap) {
        DataUtil.ibCodes.addAll(new ArrayList(ibMap.keySet()));
        DataUtil.ibNames.addAll(new ArrayList(ibMap.values()));
    }
    /**
     * Same append rule, for the NB lists.
     */
    public static void addNbMappings(Map nbMap) {
        DataUtil.nbCodes.addAll(new ArrayList(nbMap.keySet()));
        DataUtil.nbNames.addAll(new ArrayList(nbMap.values()));
    }

    /**
     * Each call creates a new Volley queue and sends the NB and IB requests, plus the custom one
     * when a URL is set. The listener classes handle the replies and replace the matching lists.
     * The replies may arrive in any order, and failures are only logged.
     */
    public static void loadMappings() {
        RequestQueue queue = Volley.newRequestQueue(appContext);
        JsonObjectRequest nbrequest =
                new JsonObjectRequest(Request.Method.GET, nbMappingUrl, null,
                        new NbMappingListener(queue), new NbMappingErrorListener()
                );
        JsonObjectRequest birequest =
                new JsonObjectRequest(Request.Method.GET, ibMappingUrl, null,
                        new IbMappingListener(queue), new IbMappingErrorListener()
                );
        // zero initial timeout, at most one retry
        nbrequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));
        queue.add(nbrequest);
        birequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));
        queue.add(birequest);
        if (customMappingUrl != null && ! customMappingUrl.isEmpty()) {
            JsonObjectRequest requestCus =
                    new JsonObjectRequest(Request.Method.GET, customMappingUrl, null,
                            new CustomMappingListener(queue), new CustomMappingErrorListener()
                    );
            requestCus.setRetryPolicy(new DefaultRetryPolicy(
                    0, 1, 1.0f));
            queue.add(requestCus);
        }
    }
}
