package calendar;

/**
 * The trading calendar's state: when a new trading day was last seen (AppInitializer calls refresh
 * when the day changes).
 */
public class TradingCalendar {

    public static volatile long refreshedAt;

    public static void refresh() {
        refreshedAt = System.currentTimeMillis();
    }
}
