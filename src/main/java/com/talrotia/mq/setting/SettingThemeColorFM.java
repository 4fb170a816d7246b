package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Background theme: white, red or dark. A new choice is saved and the main screen is made again in
 * it; this page opens again on top (pendingShow).
 */
public class SettingThemeColorFM extends RefreshContentFragment {

    /** Set before the main screen is recreated for a theme change; SettingMainFragment reopens this page. */
    public static boolean pendingShow = false;

    private static final int[] THEMES = {SettingHelper.WHITE, SettingHelper.RED, SettingHelper.DARK};
    private static final String[] NAMES = {"White", "Red", "Dark"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup group = (RadioGroup) inflater.inflate(R.layout.com_talrotia_setting_choice, null);
        for (int i = 0; i < THEMES.length; i++) {
            final int theme = THEMES[i];
            RadioButton button = new RadioButton(getActivity());
            button.setId(View.generateViewId());
            button.setText(NAMES[i]);
            button.setChecked(theme == SettingHelper.bgColor);
            button.setOnClickListener(v -> {
                if (SettingHelper.bgColor != theme) {
                    SettingHelper.changeThemeFromSetting(theme);
                    pendingShow = true;
                    SettingHelper.needRecreate = true;
                    AppStateHelper.hostActivity.recreate();
                }
            });
            group.addView(button);
        }
        return group;
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public boolean onBackPressed() {
        SettingMainFragment.getInstance().backButton.performClick();
        return true;
    }
}
