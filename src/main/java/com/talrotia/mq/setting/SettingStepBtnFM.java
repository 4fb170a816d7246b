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

/**
 * Order ticket step buttons: minus on the left and plus on the right (0), or the other way round
 * (1). The order tickets read SettingHelper.buttonType.
 */
public class SettingStepBtnFM extends RefreshContentFragment {

    private static final String[] LABELS = {"-  +", "+  -"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup group = (RadioGroup) inflater.inflate(R.layout.com_talrotia_setting_choice, null);
        for (int i = 0; i < LABELS.length; i++) {
            final int type = i;
            RadioButton button = new RadioButton(getActivity());
            button.setId(View.generateViewId());
            button.setText(LABELS[i]);
            button.setChecked(type == SettingHelper.buttonType);
            button.setOnClickListener(v -> SettingHelper.changeStepUpBtn(type));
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
