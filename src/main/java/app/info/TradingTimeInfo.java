package app.info;

/**
 * One market's trading hours from the trading-time list: open, lunch break start and end, close
 * and order cutoff, each as HHmm text ("0930"); empty when the list gives none.
 */
public class TradingTimeInfo {
    public String open = "";
    public String breakStart = "";
    public String breakEnd = "";
    public String close = "";
    public String cutoff = "";
}
