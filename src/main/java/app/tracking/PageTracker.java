package app.tracking;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * Counts page views for the usage statistics.
 */
public abstract class PageTracker {

    public static void trackPage(int page) {
        AppStateHelper.trackEvent("Page", "Page_" + page);
    }
}
