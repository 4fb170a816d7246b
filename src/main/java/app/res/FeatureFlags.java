package app.res;

/**
 * Build switches of this app's quote screens.
 */
public final class FeatureFlags {

    /** Trade quotes may come from the BMP (delayed snapshot) feed when streaming is supported. */
    public static boolean bmpQuoteEnabled = false;
    /** Quotes run in real-time mode: HK hybrid, CN real time. */
    public static boolean realtimeQuoteMode = false;
    /** A row shows a loading bar while its chart icon is fetched. */
    public static boolean loadingEnabled = true;

    private FeatureFlags() {
    }

    public static boolean isRealtimeQuoteMode() {
        return realtimeQuoteMode;
    }

    public static boolean isLoadingEnabled() {
        return loadingEnabled;
    }
}
