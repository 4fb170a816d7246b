package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Dimensions read by name; each field is the R constant of the same name.
 */
public final class DimenRes {
    public static final int fontSize = R.dimen.fontSize;
    public static final int headerTextSize = R.integer.headerTextSize;
    public static final int horizontalPadding = R.dimen.horizontalPadding;
    public static final int topPadding = R.dimen.topPadding;
}
