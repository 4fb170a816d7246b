package app.chart.fullscreen;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * US trading session shown on the chart: all sessions, the core session, pre-market or
 * post-market. The id is what the chart preferences store; the index is the slot in
 * TradePeriodPopup.
 */
public enum TradePeriod {
    ALL(0, R.string.OrdTicket_TradingSession_PrePost),
    CORE(1, R.string.OrdTicket_TradingSession_N),
    PRE_MARKET(2, R.string.OrdTicket_TradingSession_Pre),
    POST_MARKET(3, R.string.OrdTicket_TradingSession_Post);

    private final int id;
    private final int labelRes;

    TradePeriod(int id, int labelRes) {
        this.id = id;
        this.labelRes = labelRes;
    }

    public int getId() {
        return id;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getIndex() {
        return ordinal();
    }

    /** An unknown id gives ALL. */
    public static TradePeriod fromId(int id) {
        for (TradePeriod p : values()) {
            if (p.id == id) {
                return p;
            }
        }
        return ALL;
    }

    public static TradePeriod fromIndex(int index) {
        return values()[index];
    }
}
