/*
 * Named string keys for quote-related cache entries, each paired with a twin whose value appends
 * "_dl" to the same string, e.g. "quoteUs" and "quoteUs_dl". The fields are static but not final,
 * so any code can reassign one and every later reader sees the new value.
 */
package quote.core;

/**
 * Abstract and holding only static fields, so it is used through the class name and cannot be
 * instantiated directly.
 */
public abstract class QuoteCacheKeys {
    public static String quoteUsKey = "quoteUs";
    public static String quoteUsDlKey = "quoteUs_dl";
    public static String stockNameKey = "stockName";
    public static String stockNameDlKey = "stockName_dl";
    public static String usPreMarketKey = "usPreMarketContent";
    public static String usPreMarketDlKey = "usPreMarketContent_dl";
    public static String usPostMarketKey = "usPostMarketContent";
    public static String usPostMarketDlKey = "usPostMarketContent_dl";
    public static String commonSortKey = "commonSort";
    public static String commonSortDlKey = "commonSort_dl";
    public static String usTradeStatusKey = "us_tradeStatus";
    public static String usTradeStatusDlKey = "us_tradeStatus_dl";
    /**
     * The wl_ and mkt_ values share one stem and differ only in their prefix.
     */
    public static String wlUsStockCollapseKey = "wl_usStockCollapse";
    public static String wlUsStockCollapseDlKey = "wl_usStockCollapse_dl";
    public static String mktUsStockCollapseKey = "mkt_usStockCollapse";
    public static String mktUsStockCollapseDlKey = "mkt_usStockCollapse_dl";
    public static String usIndustryAdUiKey = "us_industryADUI";
    public static String usIndustryAdUiDlKey = "us_industryADUI_dl";
    public static String mktLeadStockKey = "mkt_leadStock";
    public static String mktLeadStockDlKey = "mkt_leadStock_dl";
    public static String chtQuoteKey = "cht_quote";
    public static String chtQuoteDlKey = "cht_quote_dl";
    public static String commonIndustrySortKey = "commonIndustrySort";
    public static String commonIndustrySortDlKey = "commonIndustrySort_dl";
}
