package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.LinkedHashSet;
import java.util.Set;

import app.ui.AppBridge;

/**
 * Auto-logout timeout: one choice per value of SettingHelper.TIMEOUT_ARRAY (minutes; 0 never). The
 * chosen value is saved and becomes the session timeout at once.
 */
public class SettingTimeoutFM extends RefreshContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup group = (RadioGroup) inflater.inflate(R.layout.com_talrotia_setting_choice, null);
        Set<Integer> values = new LinkedHashSet<>();
        for (int minutes : SettingHelper.TIMEOUT_ARRAY) {
            values.add(minutes);
        }
        for (int minutes : values) {
            RadioButton button = new RadioButton(getActivity());
            button.setId(View.generateViewId());
            button.setText(minutes == 0 ? "-" : String.valueOf(minutes));
            button.setChecked(minutes == SettingHelper.timeout);
            button.setOnClickListener(v -> {
                if (SettingHelper.timeout != minutes) {
                    SettingHelper.changeTimeout(minutes);
                    AppBridge.setSessionTimeout(minutes);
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
