package resources;

import com.ettrade.ssplus.android.ffgwm.R;

/** Layouts of the indicator configuration popup. */
public final class Layouts {
    private Layouts() {}

    public static final int chartTiConfigurationMain = R.layout.chartTiConfigurationMain;
    public static final int checkableInputView = R.layout.checkableInputView;
    public static final int numericPairInputView = R.layout.numericPairInputView;
}
