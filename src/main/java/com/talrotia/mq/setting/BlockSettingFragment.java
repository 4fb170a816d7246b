/*
 * Shows a two-way choice between block type 2 and block type 3, backed by the shared
 * SettingHelper.blockType value. onCreateView inflates the layout, and initViews sets the two
 * check boxes from the stored value. initViews then wires each row so that a tap selects that
 * option, clears the other box and saves the choice through SettingHelper.changeBlockType. Back
 * presses are passed to the settings screen's back button.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

public class BlockSettingFragment extends RefreshContentFragment {

    private View rootView;
    private CheckBox twoBlockCheck, threeBlockCheck;

    @Override
    public void sendRequest() {}

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Back is always consumed here; the click on SettingMainFragment's back button does the actual
     * navigation.
     */
    @Override
    public boolean onBackPressed() {
        SettingMainFragment.getInstance().backButton.performClick();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_setting_mygroup, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        LinearLayout twoBlockLayout = (LinearLayout) rootView.findViewById(R.id.setting_two_layout);
        LinearLayout threeBlockLayout = (LinearLayout) rootView.findViewById(R.id.setting_three_layout);
        twoBlockCheck = (CheckBox) rootView.findViewById(R.id.setting_btn_two);
        threeBlockCheck = (CheckBox) rootView.findViewById(R.id.setting_btn_three);

        // Only 2 and 3 are handled. Any other stored value leaves both boxes as the layout
        // inflates them.
        if (SettingHelper.blockType == 2) {
            twoBlockCheck.setChecked(true);
            threeBlockCheck.setChecked(false);
        } else if (SettingHelper.blockType == 3) {
            twoBlockCheck.setChecked(false);
            threeBlockCheck.setChecked(true);
        }

        twoBlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when this row is not already selected, so a second tap does nothing
                // and the two boxes work like a radio pair. The type 3 listener below mirrors
                // this.
                if (!twoBlockCheck.isChecked()) {
                    twoBlockCheck.setChecked(true);
                    threeBlockCheck.setChecked(false);
                    SettingHelper.changeBlockType(2);
                }
            }
        });

        threeBlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!threeBlockCheck.isChecked()) {
                    twoBlockCheck.setChecked(false);
                    threeBlockCheck.setChecked(true);
                    SettingHelper.changeBlockType(3);
                }
            }
        });
    }

}
