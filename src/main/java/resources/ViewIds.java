package resources;

import com.ettrade.ssplus.android.ffgwm.R;

/** View ids of the indicator configuration popup. */
public final class ViewIds {
    private ViewIds() {}

    public static final int cb_value_1 = R.id.cb_value_1;
    public static final int cb_value_2 = R.id.cb_value_2;
    public static final int cb_value_3 = R.id.cb_value_3;
    public static final int cb_value_4 = R.id.cb_value_4;
    public static final int checkBox = R.id.checkBox;
    public static final int checkBoxLabel = R.id.checkBoxLabel;
    public static final int checkableIntInput = R.id.checkableIntInput;
    public static final int closeButton = R.id.closeButton;
    public static final int configurationCard = R.id.configurationCard;
    public static final int et_two_row_1 = R.id.et_two_row_1;
    public static final int et_two_row_2 = R.id.et_two_row_2;
    public static final int et_two_row_alt_1 = R.id.et_two_row_alt_1;
    public static final int et_two_row_alt_2 = R.id.et_two_row_alt_2;
    public static final int et_value_1 = R.id.et_value_1;
    public static final int et_value_2 = R.id.et_value_2;
    public static final int et_value_3 = R.id.et_value_3;
    public static final int et_value_4 = R.id.et_value_4;
    public static final int mainTiList = R.id.mainTiList;
    public static final int mainTiTitle = R.id.mainTiTitle;
    public static final int pairDoubleInput = R.id.pairDoubleInput;
    public static final int pairIntInput = R.id.pairIntInput;
    public static final int resetButton = R.id.resetButton;
    public static final int settingLabel = R.id.settingLabel;
    public static final int settingTitle = R.id.settingTitle;
    public static final int settingValueLabel = R.id.settingValueLabel;
    public static final int subTiList = R.id.subTiList;
    public static final int subTiTitle = R.id.subTiTitle;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_two_row_1 = R.id.tv_two_row_1;
    public static final int tv_two_row_2 = R.id.tv_two_row_2;
    public static final int tv_two_row_alt_1 = R.id.tv_two_row_alt_1;
    public static final int tv_two_row_alt_2 = R.id.tv_two_row_alt_2;
    public static final int tv_value_1 = R.id.tv_value_1;
    public static final int tv_value_2 = R.id.tv_value_2;
    public static final int tv_value_3 = R.id.tv_value_3;
    public static final int tv_value_4 = R.id.tv_value_4;
}
