package app.home2;

/**
 * Display options the dashboard pages share, reached as {@code options} or {@code shared}: the
 * colour of the current page's dot in the page indicators (null for the default).
 */
public class TiOptionStore {
    public static final TiOptionStore options = new TiOptionStore();
    public static final TiOptionStore shared = options;

    public Integer indicatorStyle;
}
