/*
 * Lets the user choose which menu entries appear as menu bar shortcuts, plus an optional login
 * entry. initViews reads theme colors, builds a login row and then one checkbox row per
 * shortcut-capable menu from MenuIconManager, recording row index to menu id in pos2MenuMap. Rows
 * checked from saved settings are gathered in tmpPosList while building and copied into
 * menuPosList afterwards; later checkbox changes edit menuPosList through checkChange, capped so
 * the login entry and chosen menus together stay within five. The parent's save button, shown here
 * and hidden in onDestroy, accepts only certain counts, sorts positions with the trade row first,
 * maps them to menu ids and passes them to SettingHelper and MenuIconManager.
 */
package com.talrotia.mq.setting;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.ui.AppBridge;

import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.utilities.MenuStruct;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.stream.Collectors;

@Keep
public class SettingShortCutFM extends RefreshContentFragment{
	
	private View view;
	/**
	 * Row positions of the currently chosen menus; this list is what the save button turns into
	 * menu ids.
	 */
	private ArrayList<Integer> menuPosList = new ArrayList<>();
	/**
	 * Positions checked while rows are built, before their listeners exist; copied into
	 * menuPosList once all rows are built.
	 */
	private ArrayList<Integer> tmpPosList = new ArrayList<Integer>();
	/**
	 * Maps row index to menu id; indexes count only shortcut-capable menus and start at 0.
	 */
	private SparseIntArray pos2MenuMap = new SparseIntArray();
	private LinearLayout ly_main;
	private int color_divider, color_item;
	/**
	 * Row index of the fixed trade entry, or -1 when there is none; read by comparePositions.
	 */
	private int tradePosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_setting_shortcut, null);
		initViews();
		return view;
	}
	
	@Override
	public boolean onBackPressed() {
        if(SettingMainFragment.getInstance() != null && SettingMainFragment.getInstance().backButton != null)
		    SettingMainFragment.getInstance().backButton.performClick();
		return true;
	}
	
	private void initViews(){
		// Reads two theme colors, falling back to opaque white when an attribute is unset; the
		// TypedArray is recycled once both values are read.
		TypedArray array = AppBridge.getMainActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_separator_bg, R.attr.com_talrotia_setting_shortcut_item});
		color_divider = array.getColor(0, 0xFFFFFFFF);
		color_item = array.getColor(1, 0xFFFFFFFF);
		array.recycle();

		ly_main = (LinearLayout)view.findViewById(R.id.setting_shortcut_container);
		// The login row is built first with position -1 and no MenuStruct; that position never
		// enters pos2MenuMap.
		onLayout(true, new LinearLayout(AppBridge.getAppContext()),new ImageView(AppBridge.getAppContext()),new TextView(AppBridge.getAppContext(),null),new CheckBox(AppBridge.getAppContext()),null, -1);
		
		// Starts at -1 so the first shortcut row gets index 0.
		int index = -1;
		for(MenuStruct struct : MenuIconManager.getDisplayMenuList()){
			if(struct.getIsShortCut()){
				index++;
				pos2MenuMap.put(index, struct.getMenuId());
				LinearLayout itemL = new LinearLayout(AppBridge.getAppContext());
				ImageView icon = new ImageView(AppBridge.getAppContext());
				TextView text = new TextView(AppBridge.getAppContext(),null);
				CheckBox cb = new CheckBox(AppBridge.getAppContext());
                onLayout(false,itemL,icon,text,cb,struct,index);

				// menu id 40 is the trade entry, fixed once trade is settled
				if(struct.getMenuId() == 40 && SettingHelper.settledTrade){
					// The listener is already attached here, so this may run checkChange. The
					// position is also kept in tmpPosList so the rebuild below retains it.
					cb.setChecked(true);
					// The contains check avoids a second entry when onLayout already added this
					// index because the trade menu was among the saved shortcuts.
					if (!tmpPosList.contains(index))
						tmpPosList.add(index);
					// Not clickable, so the user cannot uncheck the fixed trade row.
					cb.setClickable(false);
					tradePosition = index;
					// bgColor 2 gives the trade row a dark gray background; any other value gives
					// a light one.
					if (SettingHelper.bgColor == 2)
						itemL.setBackgroundColor(0xFF5A5A5A);
					else
						itemL.setBackgroundColor(0xFFF0F0F0);
				}
			}
		}
		
		// Rebuilt from tmpPosList; the clear also drops anything checkChange added while the rows
		// were being built.
		menuPosList.clear();
		for (int i : tmpPosList) {
			menuPosList.add(i);
		}
		// The save button belongs to the parent fragment; its visibility is undone in onDestroy.
		SettingMainFragment.getInstance().saveButton.setVisibility(View.VISIBLE);
		SettingMainFragment.getInstance().saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepted counts are 3 with the login entry shown, 4 in either case, or 5 without
				// it; for example login shown with positions [2, 0, 5] is accepted, while login
				// shown with 5 positions shows the toast.
				if ((SettingHelper.isShowMenuLogin() && menuPosList.size() == 3) || menuPosList.size() == 4 ||
						(!SettingHelper.isShowMenuLogin() && menuPosList.size() == 5)) {
					// Example: with tradePosition 3 and menuPosList [1, 3, 0], the sort gives [3,
					// 0, 1], and each position is then mapped through pos2MenuMap to its menu id.
					ArrayList<Integer> menuList = (ArrayList<Integer>)menuPosList.stream().sorted((v1, v2) -> comparePositions(v1, v2)).
							map(pos2MenuMap::get).collect(Collectors.toList());
					SettingHelper.changeMenuIcon(menuList);
					MenuIconManager.setMenuBar(menuList);
					MenuFragment.changeMenuWhenChanged();
					SettingMainFragment.getInstance().backButton.performClick();
				} else {
					show();
				}
			}
		});
	}

	// keeps the trade position first, the rest in ascending order
	private int comparePositions(Integer v1, Integer v2) {
		// With tradePosition at -1 no row index matches, so the order is plain ascending.
		if (v1 == tradePosition) return -1;
		if (v2 == tradePosition) return 1;
		return v1.compareTo(v2);
	}

    /**
     * Builds one row of icon, text and checkbox followed by a 1-pixel divider and appends both to
     * ly_main. For the login row the checkbox toggles whether login is shown; for a menu row it
     * calls checkChange with the row position. The saved checked state is applied before the
     * listener is attached, so that initial setChecked does not reach the listener.
     */
    private void onLayout(boolean login, LinearLayout itemL, ImageView icon, TextView text, CheckBox cb, MenuStruct struct,final int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        itemL.setLayoutParams(layoutParams);
        itemL.setPadding(5, 5, 5, 5);
        itemL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        icon.setColorFilter(color_item);
        icon.setPadding(5,5,5,5);
        icon.setLayoutParams(iconLP);

        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        text.setTextColor(color_item);
        text.setLayoutParams(textLP);
        text.setGravity(Gravity.START);
        text.setGravity(Gravity.CENTER_VERTICAL);
        AppBridge.setTextSizeScaled(text, 16.0f);

        cb.setButtonDrawable(AppBridge.getDrawableById(R.drawable.com_talrotia_radio_button_selector));
        itemL.addView(icon);
        itemL.addView(text);
        itemL.addView(cb);

        ly_main.addView(itemL);

        View divider = new View(AppBridge.getAppContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                1));
        divider.setBackgroundColor(color_divider);

        if (login) {
            // Without a login shortcut the row and its divider are hidden, but the row is still
            // built and its listener attached.
            if (!SettingHelper.hasLoginShortCut) {
                itemL.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            icon.setImageDrawable(AppBridge.getDrawableById(R.drawable.com_talrotia_menu_login));
            text.setText(AppBridge.getFormattedString(R.string.com_talrotia_setting_loginon));
            if (SettingHelper.isShowMenuLogin()) {
                cb.setChecked(true);
            }
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SettingHelper.changeLoginIsShow(true);
                        // Login is switched on first and undone if five menus are already chosen;
                        // cb.setChecked(false) re-enters this listener with false, which also
                        // turns login off.
                        if(menuPosList.size() >= 5) {
                            show();
                            cb.setChecked(false);
                            SettingHelper.changeLoginIsShow(false);
                        }
                    } else {
                        SettingHelper.changeLoginIsShow(false);
                    }
                }
            });
        } else {
            icon.setImageResource(struct.getIcon());
            text.setText(AppBridge.getFormattedString(struct.getNameRes()));
            // A saved shortcut is checked before its listener exists, so its position is recorded
            // in tmpPosList instead of going through checkChange.
            if(SettingHelper.getMenuShortcuts().contains(struct.getMenuId())){
                cb.setChecked(true);
                tmpPosList.add(position);
            }
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkChange(cb, position, isChecked);
                }
            });
        }
        ly_main.addView(divider);
    }

	/**
	 * Refuses a new choice once the login entry plus chosen menus would exceed five, e.g. login
	 * shown and 4 menus chosen; unchecking cb then re-enters this method with false, and since pos
	 * was never added nothing is removed.
	 */
	private void checkChange(CheckBox cb, int pos, boolean isChecked) {
		if(isChecked){
			if ((SettingHelper.isShowMenuLogin() && menuPosList.size() >= 4) ||
					(!SettingHelper.isShowMenuLogin() && menuPosList.size() >= 5)){
				show();
				cb.setChecked(false);
			}else{
				menuPosList.add(Integer.valueOf(pos));
			}
		}else{
			if(menuPosList.contains(pos)){
				// Passing an Integer makes remove delete by value; an int would be taken as a list
				// index.
				menuPosList.remove(Integer.valueOf(pos));
			}
		}
	}
	
	private void show(){
		// Toast shown whenever a choice is refused or the save count is not accepted.
		new ToastPopup(AppBridge.getFormattedString(R.string.com_talrotia_setting_must_choose4), null).show();
	}

	@Override
	public void sendRequest() {
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Hides the save button shown by initViews, with null checks in case the parent or its
        // button is gone.
        if(SettingMainFragment.getInstance() != null && SettingMainFragment.getInstance().saveButton != null)
		    SettingMainFragment.getInstance().saveButton.setVisibility(View.GONE);
	}
}
