/*
 * Lets the user pick between two up/down colour schemes, red-up and red-down, and ticks the chosen
 * row. The starting choice comes from SettingHelper.upDownColor, 0 for red-up and 1 for red-down.
 * The isRedUp field mirrors what is on screen, so clicks on the already selected row are ignored.
 * Each change redraws the ticks first and then passes the new code to
 * SettingHelper.changeUpDownColorFronSetting.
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
 * 涨跌颜色设置页面
 * 处理红涨绿跌和绿涨红跌的切换
 */
public class UpDownColorFragment extends RefreshContentFragment {
    private View view;
    private ImageView ivRedUp, ivRedDown;
    /**
     * Tracks which row is currently ticked; only updateColorSelection sets it.
     */
    private boolean isRedUp;
    private LinearLayout llRedUp, llRedDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_setting_updown_color, null);
        initViews();
        return view;
    }

    /**
     * 初始化页面视图和事件
     * 设置红涨绿跌/绿涨红跌的切换逻辑
     */
    private void initViews() {
        llRedUp = view.findViewById(R.id.red_up_layout);
        llRedDown = view.findViewById(R.id.red_down_layout);

        ivRedUp = view.findViewById(R.id.red_up);
        ivRedDown = view.findViewById(R.id.red_down);

        // For any value other than 0 or 1, neither image is set and isRedUp keeps its default of
        // false.
        switch (SettingHelper.upDownColor) {
            case 0:
                updateColorSelection(true);
                break;
            case 1:
                updateColorSelection(false);
                break;
        }

        llRedUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The tick is moved first and then code 0 is passed to SettingHelper; the red-down
                // row below does the same with 1.
                if (!isRedUp) {
                    updateColorSelection(true);
                    SettingHelper.changeUpDownColorFronSetting(0);
                }
            }
        });
        llRedDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isRedUp) {
                    updateColorSelection(false);
                    SettingHelper.changeUpDownColorFronSetting(1);
                }
            }
        });
    }

    /**
     * Writes the field before drawing, so the click handlers compare against what is on screen.
     * Exactly one of the two images gets the tick, and the other gets the transparent colour.
     */
    public void updateColorSelection(boolean isRedUp) {
        this.isRedUp = isRedUp;
        if (isRedUp) {
            ivRedUp.setImageResource(R.drawable.com_talrotia_tick_dropdown);
            ivRedDown.setImageResource(R.color.com_talrotia_transparent);
        } else {
            ivRedDown.setImageResource(R.drawable.com_talrotia_tick_dropdown);
            ivRedUp.setImageResource(R.color.com_talrotia_transparent);
        }
    }

    @Override
    public void _refreshUI(Message arg0) {

    }

    @Override
    public void sendRequest() {
    }

    @Override
    public boolean onBackPressed() {
        SettingMainFragment.getInstance().backButton.performClick();
        return true;
    }

}
