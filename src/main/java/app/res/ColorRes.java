package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Colours read by name; each field is the R constant of the same name.
 */
public final class ColorRes {
    public static final int bar_empty = R.color.bar_empty;
    public static final int bound_highlight = R.color.bound_highlight;
    public static final int defaultText = R.color.defaultText;
    public static final int defaultTextColor = R.color.defaultTextColor;
    public static final int nav_grid_selector = R.color.nav_grid_selector;
    public static final int nav_login_tint = R.color.nav_login_tint;
    public static final int no_change = R.color.no_change;
    public static final int rowBackground = R.color.rowBackground;
    public static final int selectedText = R.color.selectedText;
    public static final int themeColor = R.color.themeColor;
    public static final int throttle_text = R.color.throttle_text;
    public static final int turnover_highlight = R.color.turnover_highlight;
    public static final int typeCBackground = R.color.typeCBackground;
    public static final int typeEBackground = R.color.typeEBackground;
    public static final int unselectedText = R.color.unselectedText;
    public static final int windowBackground = R.color.windowBackground;
    public static final int windowBackgroundBgColor2 = R.color.windowBackgroundBgColor2;
}
