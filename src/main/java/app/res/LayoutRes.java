package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Layouts read by name; each field is the R constant of the same name.
 */
public final class LayoutRes {
    public static final int frag_full_chart = R.layout.frag_full_chart;
    public static final int fragment_full_chart_hk = R.layout.fragment_full_chart_hk;
    public static final int homeQuote = R.layout.homeQuote;
    public static final int p7_simple1_1G1_watchlist = R.layout.p7_simple1_1G1_watchlist;
    public static final int p7_watchlist_3G_row = R.layout.p7_watchlist_3G_row;
    public static final int quote_derivative_panel = R.layout.quote_derivative_panel;
    public static final int quote_index_panel = R.layout.quote_index_panel;
    public static final int quote_main = R.layout.quote_main;
    public static final int quote_stock_panel = R.layout.quote_stock_panel;
    public static final int quote_warrant_panel = R.layout.quote_warrant_panel;
    public static final int rank_fragment = R.layout.rank_fragment;
    public static final int rank_list_item = R.layout.rank_list_item;
    public static final int sector_pinned_list = R.layout.sector_pinned_list;
    public static final int talrotia2_listview_simple = R.layout.talrotia2_listview_simple;
    public static final int trading_record_footer = R.layout.trading_record_footer;
}
