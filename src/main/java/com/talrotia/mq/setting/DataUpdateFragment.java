/*
 * Shows four data-update modes (hand, ss, 3s and 5s) as rows and puts a tick on the selected one.
 * The current mode is the shared static SettingHelper.updateType, with codes 0 to 3 mapping in
 * that order to the four rows. initViews draws the ticks once from that value, and each row's
 * click handler changes it through SettingHelper.changeUpdateType and then redraws. Back presses
 * are handed to the main settings page.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

/**
 * 数据更新方式设置页面
 * 显示手动更新、自动更新等选项
 */
public class DataUpdateFragment extends RefreshContentFragment {
    /**
     * Root of the inflated layout; initViews looks up every row and icon from it, so it must be
     * set before initViews runs.
     */
    private View view;
    private ImageView ivHandUpdate, ivAutoUpdateSs, ivAutoUpdate3s, ivAutoUpdate5s;
    private LinearLayout llHandUpdate, llAutoUpdateSs, llAutoUpdate3s, llAutoUpdate5s;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null parent means the layout is not attached here and the root's XML layout parameters
        // are not applied; the view is returned for the host to attach.
        view = inflater.inflate(R.layout.com_talrotia_setting_data_update, null);
        initViews();
        return view;
    }


    private void initViews() {
        llHandUpdate = view.findViewById(R.id.hand_update_layout);
        llAutoUpdateSs = view.findViewById(R.id.auto_update_ss_layout);
        llAutoUpdate3s = view.findViewById(R.id.auto_update_3s_layout);
        llAutoUpdate5s = view.findViewById(R.id.auto_update_5s_layout);

        ivHandUpdate = view.findViewById(R.id.hand_update);
        ivAutoUpdateSs = view.findViewById(R.id.auto_update_ss);
        ivAutoUpdate3s = view.findViewById(R.id.auto_update_3s);
        ivAutoUpdate5s = view.findViewById(R.id.auto_update_5s);
        // Draws the ticks for the stored mode before any listener exists, so the page opens with
        // the saved choice marked.
        refreshUpdateIcons();

        llHandUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A click on the row that is already selected does nothing; otherwise the mode is
                // changed to 0 and the icons are redrawn from updateType. The other three rows
                // follow the same pattern with 1, 2 and 3.
                if (SettingHelper.updateType != 0) {
                    SettingHelper.changeUpdateType(0);
                    refreshUpdateIcons();
                }
            }
        });
        llAutoUpdateSs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SettingHelper.updateType != 1) {
                    SettingHelper.changeUpdateType(1);
                    refreshUpdateIcons();
                }
            }
        });
        llAutoUpdate3s.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SettingHelper.updateType != 2) {
                    SettingHelper.changeUpdateType(2);
                    refreshUpdateIcons();
                }
            }
        });
        llAutoUpdate5s.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SettingHelper.updateType != 3) {
                    SettingHelper.changeUpdateType(3);
                    refreshUpdateIcons();
                }
            }
        });
    }

    /**
     * 更新各个更新方式对应的图标显示
     * 根据当前选中的更新方式，显示对应的图标
     */
    public void refreshUpdateIcons() {
        // Exactly one icon gets the tick drawable and the other three get the transparent colour;
        // for example, updateType 2 ticks only the 3s row. A value outside 0 to 3 matches no case
        // and leaves the icons as they were.
        switch (SettingHelper.updateType) {
            case 0:
                ivHandUpdate.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                ivAutoUpdateSs.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdate3s.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdate5s.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 1:
                ivHandUpdate.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdateSs.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                ivAutoUpdate3s.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdate5s.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 2:
                ivHandUpdate.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdateSs.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdate3s.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                ivAutoUpdate5s.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 3:
                ivHandUpdate.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdateSs.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdate3s.setImageResource(R.color.com_talrotia_transparent);
                ivAutoUpdate5s.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is routed through the main settings page by simulating a click on its back button,
        // and then true is returned.
        SettingMainFragment.getInstance().backButton.performClick();
        return true;
    }

    /**
     * Left empty because this page reads its state from SettingHelper and saves it in the click
     * handlers, not through a message or a request.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {

    }

}
