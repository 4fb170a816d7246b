package bus;

/**
 * Keys of LiveDataBus channels.
 */
public final class BusKeys {
    /** Set to true when a list the chart screen polls for (index or future list) failed to load. */
    public static final String dataLoadFailed = "dataLoadFailed";

    private BusKeys() {
    }
}
