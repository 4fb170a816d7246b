/*
 * Offers three voice input languages as rows coded 0, 1 and 2: traditional Chinese, simplified
 * Chinese and English. It ticks the selected row. The selection is the shared static
 * SettingHelper.voiceInputLan, drawn once when the view is built. Each row click changes it
 * through SettingHelper.changeVoiceInputLan and then redraws from the value that call leaves. Back
 * presses are handed to the main settings page.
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
 * 语音输入语言设置页面
 * 允许用户选择语音输入时使用的语言（繁体中文/简体中文/英文）
 */
public class VoiceInputFragment extends RefreshContentFragment {
    private View view;
    /**
     * Tick images for the traditional, simplified and English rows, in the same order as codes 0,
     * 1 and 2.
     */
    private ImageView tcbtn, scbtn, enbtn;
    private LinearLayout tcLayout, scLayout, enLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_setting_voice_input, null);
        initViews();
        return view;
    }

    /**
     * 初始化页面视图和事件
     * 设置繁体中文、简体中文、英文三个选项的点击事件
     */
    private void initViews() {
        tcbtn = view.findViewById(R.id.tc_btn);
        scbtn = view.findViewById(R.id.sc_btn);
        enbtn = view.findViewById(R.id.en_btn);
        tcLayout = view.findViewById(R.id.tc_layout);
        scLayout = view.findViewById(R.id.sc_layout);
        enLayout = view.findViewById(R.id.en_layout);

        // Marks the stored language before the listeners are attached.
        refreshLanguageIcons();

        tcLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A click on the language that is already selected does nothing; otherwise the
                // code is changed and the icons are redrawn. The other two rows do the same with 1
                // and 2.
                if (SettingHelper.voiceInputLan != 0) {
                    SettingHelper.changeVoiceInputLan(0);
                    refreshLanguageIcons();
                }
            }
        });
        scLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SettingHelper.voiceInputLan != 1) {
                    SettingHelper.changeVoiceInputLan(1);
                    refreshLanguageIcons();
                }
            }
        });
        enLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SettingHelper.voiceInputLan != 2) {
                    SettingHelper.changeVoiceInputLan(2);
                    refreshLanguageIcons();
                }
            }
        });
    }

    /**
     * 刷新语言选项图标显示
     * 根据SettingHelper.voiceInputLan的值，设置对应选项的选中状态
     */
    public void refreshLanguageIcons() {
        // Each case ticks one image and makes the other two transparent; for example, 1 ticks only
        // the simplified row. A value outside 0 to 2 falls to default and is shown as traditional
        // Chinese, the same as 0, without any change to the stored value.
        switch (SettingHelper.voiceInputLan) {
            case 0:
                tcbtn.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                scbtn.setImageResource(R.color.com_talrotia_transparent);
                enbtn.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 1:
                tcbtn.setImageResource(R.color.com_talrotia_transparent);
                scbtn.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                enbtn.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 2:
                tcbtn.setImageResource(R.color.com_talrotia_transparent);
                scbtn.setImageResource(R.color.com_talrotia_transparent);
                enbtn.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                break;
            default:
                tcbtn.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                scbtn.setImageResource(R.color.com_talrotia_transparent);
                enbtn.setImageResource(R.color.com_talrotia_transparent);
                break;
        }
    }


    /**
     * Left empty because the language is read from SettingHelper and saved through it in the click
     * handlers, so no message or request is needed.
     */
    @Override
    public void _refreshUI(Message arg0) {

    }

    @Override
    public void sendRequest() {
    }

    @Override
    public boolean onBackPressed() {
        // Back is routed through the main settings page's back button, and then true is returned.
        SettingMainFragment.getInstance().backButton.performClick();
        return true;
    }

}
