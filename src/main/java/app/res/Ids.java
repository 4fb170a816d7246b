package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * View ids read by name; each field is the R constant of the same name.
 */
public final class Ids {
    public static final int article_popup_menu = R.id.article_popup_menu;
    public static final int back = R.id.back;
    public static final int defaultLayer = R.id.defaultLayer;
    public static final int detail_pane = R.id.detail_pane;
    public static final int list_pane = R.id.list_pane;
    public static final int notificationIcon = R.id.notificationIcon;
    public static final int popup_menu = R.id.popup_menu;
    public static final int popup_sort = R.id.popup_sort;
    public static final int secondLayer = R.id.secondLayer;
    public static final int tabStrip = R.id.tabStrip;
    public static final int timeList = R.id.timeList;
    public static final int timeLst = R.id.timeLst;
}
