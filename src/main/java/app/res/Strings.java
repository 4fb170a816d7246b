package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * String resources read by name; each field is the R constant of the same name.
 */
public final class Strings {
    public static final int fixedCountFormat = R.string.fixedCountFormat;
    public static final int mainTiTitle = R.string.mainTiTitle;
    public static final int maxCountFormat = R.string.maxCountFormat;
    public static final int notification_history_title = R.string.notification_history_title;
    public static final int pinalert_title = R.string.pinalert_title;
    public static final int push_alert_center_title = R.string.push_alert_center_title;
    public static final int push_server_url = R.string.push_server_url;
    public static final int selectedCountFormat = R.string.selectedCountFormat;
    public static final int subTiTitle = R.string.subTiTitle;
}
