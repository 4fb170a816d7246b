package app.alarm.ui;

import java.util.List;
import java.util.Map;

/** Told how the price-alert requests of AlertManager went. */
public interface AlarmCallback {

    /** The alerts loaded: the result by code, and the codes. */
    void onAlertsLoaded(Map result, List codes);

    /** An alert was added or changed. */
    void onAlertModified();

    /** The alert at the position in the list was deleted. */
    void onAlertDeleted(int position);

    /** A request started (true) or ended (false). */
    void setLoading(boolean loading);
}
