package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Arrays read by name; each field is the R constant of the same name.
 */
public final class ArrayRes {
    public static final int compInfoSimpleTabs = R.array.compInfoSimpleTabs;
    public static final int compInfoTabs = R.array.compInfoTabs;
    public static final int constituent_tabs = R.array.constituent_tabs;
    public static final int market_tabs = R.array.market_tabs;
    public static final int rankingTabTitles = R.array.rankingTabTitles;
    public static final int ranking_tabs = R.array.ranking_tabs;
    public static final int tabs_default = R.array.tabs_default;
    public static final int tabs_dividend = R.array.tabs_dividend;
    public static final int tabs_with_saved = R.array.tabs_with_saved;
    public static final int trading_type_names = R.array.trading_type_names;
    public static final int turnover_tab_titles = R.array.turnover_tab_titles;
    public static final int us_stock_tabs = R.array.us_stock_tabs;
    public static final int us_stocks_sorting_option = R.array.us_stocks_sorting_option;
    public static final int us_stocks_sorting_option_name = R.array.us_stocks_sorting_option_name;
    public static final int warrant_tabs = R.array.warrant_tabs;
}
