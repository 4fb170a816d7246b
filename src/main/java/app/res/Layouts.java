package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Layouts read by name; each field is the R constant of the same name.
 */
public final class Layouts {
    public static final int chartTiConfigurationMain = R.layout.chartTiConfigurationMain;
    public static final int checkableInputView = R.layout.checkableInputView;
    public static final int layout_alert_main_tab = R.layout.layout_alert_main_tab;
    public static final int layout_message_history_tab = R.layout.layout_message_history_tab;
    public static final int numericPairInputView = R.layout.numericPairInputView;
}
