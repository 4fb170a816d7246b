package app.alarm.ui;

import java.util.List;
import java.util.Map;

/**
 * Results of the price-alert requests that AlertManager sends.
 */
public interface AlarmCallback {
    void onAlertDeleted(int position);

    void onAlertsLoaded(Map result, List codes);

    void onAlertModified();

    void setLoading(boolean loading);
}
