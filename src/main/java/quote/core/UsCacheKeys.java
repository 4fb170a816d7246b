/*
 * String keys naming US-market cache entries for the industry overview, charts, watchlists,
 * rankings, market lists and the home-page rank lists. They are static but not final, so
 * reassigning one changes the key for every later reader. Many come in Up/Down pairs with separate
 * Sort and Quote keys.
 */
package quote.core;

public abstract class UsCacheKeys {

    public static String usMarketIndustryOverviewAduiQuoteKey = "usMarketIndustryOverviewADUIQuote";
    public static String usMarketIndustryOverviewQuoteKey = "usMarketIndustryOverviewQuote";
    public static String usMarketIndustryOverviewSortKey = "usMarketIndustryOverviewSort";
    public static String usAduiKey = "usADUI";
    public static String usFullChartKey = "usFullChart";
    public static String usChartQuoteKey = "usChartQuote";
    public static String usStockNameKey = "usStockName";
    /**
     * Written in snake_case, unlike most values here, so lookups must use this exact spelling.
     */
    public static String usEtfSortKey = "us_etf_sort";
    public static String us458AllCodesKey = "us458AllCodes";
    /**
     * Ends in an underscore, as does usQuoteChartPrefix, so it reads as a prefix to be extended
     * rather than a complete key.
     */
    public static String us458CodePrefix = "us458code_";
    public static String otherEventNameKey = "otherEventName";
    public static String usMarketStatusKey = "usMarketStatus";
    public static String usWatchlistUpQuoteKey = "usWatchlistUpQuote";
    public static String usWatchlistDownQuoteKey = "usWatchlistDownQuote";
    public static String usWatchlistUpSortKey = "usWatchlistUpSort";
    public static String usWatchlistDownSortKey = "usWatchlistDownSort";
    public static String usQuoteSingleKey = "usQuoteSingle";
    public static String usQuoteKey = "usQuote";
    public static String usPreQuoteKey = "usPreQuote";
    public static String usPostQuoteKey = "usPostQuote";
    public static String usQuoteChartPrefix = "usQuoteChart_";
    public static String usQuoteIndustryQuoteKey = "usQuoteIndustryQuote";
    public static String usQuoteIndustrySortKey = "usQuoteIndustrySort";
    public static String usDashboardRankSortKey = "usDashboardRankSort";
    public static String usDashboardRankQuoteKey = "usDashboardRankQuote";
    public static String usMarketRankingQuoteKey = "usMarketRankingQuote";
    public static String usMarketStocksSortKey = "usMarketStocksSort";
    public static String usMarketStocksQuoteKey = "usMarketStocksQuote";
    public static String usMarketConstituentSortKey = "usMarketConstituentSort";
    public static String usMarketConstituentQuoteKey = "usMarketConstituentQuote";
    /**
     * Up and Down variants come in pairs: each direction has a Sort key plus matching Quote and
     * IndustryQuote keys.
     */
    public static String usMarketIndustryUpSortKey = "usMarketIndustryUpSort";
    public static String usMarketIndustryDownSortKey = "usMarketIndustryDownSort";
    public static String usMarketIndustryUpQuoteKey = "usMarketIndustryUpQuote";
    public static String usMarketIndustryDownQuoteKey = "usMarketIndustryDownQuote";
    public static String usMarketIndustryUpIndustryQuoteKey = "usMarketIndustryUpIndustryQuote";
    public static String usMarketIndustryDownIndustryQuoteKey = "usMarketIndustryDownIndustryQuote";

    /** Keys of the home page's US top-gainer (up) and top-loser (down) lists. */
    public static String baseKey = "usHomeRankQuote";
    /**
     * baseKey shares the "usHomeRank" stem with the six direction-specific keys that follow.
     */
    public static String upSortKey = "usHomeRankUpSort";
    public static String downSortKey = "usHomeRankDownSort";
    public static String upListKey = "usHomeRankUpQuote";
    public static String downListKey = "usHomeRankDownQuote";
    public static String upRelatedKey = "usHomeRankUpRelatedQuote";
    public static String downRelatedKey = "usHomeRankDownRelatedQuote";
}
