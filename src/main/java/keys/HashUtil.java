package keys;

/**
 * Keys of the LiveDataBus channels.
 */
public final class HashUtil {

    /** Connection status shown on the chart screen: 0 none, 1 notice, 2 warning (Integer). */
    public static final String statusKey = "statusKey";
    /** Whether the chart screen's tip shows (Boolean). */
    public static final String tipKey = "tipKey";

    private HashUtil() {
    }
}
