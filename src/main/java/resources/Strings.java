package resources;

import com.ettrade.ssplus.android.ffgwm.R;

/** Texts of the indicator configuration popup. */
public final class Strings {
    private Strings() {}

    public static final int fixedCountFormat = R.string.fixedCountFormat;
    public static final int mainTiTitle = R.string.mainTiTitle;
    public static final int maxCountFormat = R.string.maxCountFormat;
    public static final int selectedCountFormat = R.string.selectedCountFormat;
    public static final int subTiTitle = R.string.subTiTitle;
}
