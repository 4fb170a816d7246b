package app.loading;

/**
 * Keys of the LiveDataBus channels that tell whether a screen's data failed to load.
 */
public final class LoadingKeys {
    /** True when the full-screen chart's history request failed; cleared when a new load starts. */
    public static final String CHART = "chartLoadFailed";

    private LoadingKeys() {
    }
}
