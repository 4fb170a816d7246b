/*
 * Builds a settings screen showing the quote access right for the hk, A-share, us and future rows,
 * reading flags from AccountState and AuthenticationUtils only when the view is inflated.
 * onCreateView inflates the layout and calls initViews, which finds the rows, scales their text,
 * decides which rows are visible and fills each right label. The A-share label joins a
 * Shanghai-prefixed part and a Shenzhen-prefixed part built by two helpers. sendRequest and
 * _refreshUI do nothing, so the labels are only set when the view is created, and back presses are
 * passed to SettingMainFragment's back button.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppBridge;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.external.RefreshContentFragment;
import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Shows the quote access rights of each market.
 */
public class SettingAccessRightFM extends RefreshContentFragment{
	
	/**
	 * Root of the inflated layout, kept so initViews can look up its child views.
	 */
	private View view;
    private TextView hkRight,ashareRight,usRight,futureRight;
    private LinearLayout ashareLayout,usLayout,futureLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_setting_access_right, null);
        initViews();
		return view;
	}
    /**
     * Tiers are tested in the order delayed, ccog, ss, and the first match wins, so an account
     * flagged both delayed and ss shows delayed; with no match it falls back to the na text, and
     * the result is always sh_prefix followed by the tier text.
     */
    private String getShRightText(){
        if(AccountState.isShDelayed()){
            return AppBridge.getFormattedString(R.string.sh_prefix)+ AppBridge.getFormattedString(R.string.quote_right_dl);
        }else if(AccountState.isShCcog()){
            return AppBridge.getFormattedString(R.string.sh_prefix)+ AppBridge.getFormattedString(R.string.quote_right_ccog);
        }else if(AccountState.isShSs()){
            return AppBridge.getFormattedString(R.string.sh_prefix)+ AppBridge.getFormattedString(R.string.quote_right_ss);
        }else{
            return AppBridge.getFormattedString(R.string.sh_prefix)+ AppBridge.getFormattedString(R.string.quote_right_na);
        }
    }
    /**
     * Same tier order and fallback as getShRightText, but prefixed with sz_prefix.
     */
    private String getSzRightText(){
        if(AccountState.isSzDelayed()){
            return AppBridge.getFormattedString(R.string.sz_prefix)+ AppBridge.getFormattedString(R.string.quote_right_dl);
        }else if(AccountState.isSzCcog()){
            return AppBridge.getFormattedString(R.string.sz_prefix)+ AppBridge.getFormattedString(R.string.quote_right_ccog);
        }else if(AccountState.isSzSs()){
            return AppBridge.getFormattedString(R.string.sz_prefix)+ AppBridge.getFormattedString(R.string.quote_right_ss);
        }else {
            return AppBridge.getFormattedString(R.string.sz_prefix)+ AppBridge.getFormattedString(R.string.quote_right_na);
        }
    }
    private void initViews(){
        ashareLayout = (LinearLayout) view.findViewById(R.id.ashare_layout);
        usLayout = (LinearLayout) view.findViewById(R.id.us_layout);
        futureLayout = (LinearLayout) view.findViewById(R.id.future_layout);
        hkRight = (TextView) view.findViewById(R.id.hk_right);
        ashareRight = (TextView) view.findViewById(R.id.ashare_right);
        usRight = (TextView) view.findViewById(R.id.us_right);
        futureRight = (TextView) view.findViewById(R.id.future_right);
        AppBridge.setTextSizeScaled(hkRight, 15.0f);
        AppBridge.setTextSizeScaled(ashareRight, 15.0f);
        AppBridge.setTextSizeScaled(usRight, 15.0f);
        AppBridge.setTextSizeScaled(futureRight, 15.0f);
        AppBridge.setTextSizeScaled(view.findViewById(R.id.tv_hk), 15.0f);
        AppBridge.setTextSizeScaled(view.findViewById(R.id.tv_ashare), 15.0f);
        AppBridge.setTextSizeScaled(view.findViewById(R.id.tv_us), 15.0f);
        AppBridge.setTextSizeScaled(view.findViewById(R.id.tv_future), 15.0f);
        // showUs is a field on AccountState, so the value written here outlives this screen; it
        // must be set before the check below reads it.
        AccountState.showUs = !AccountState.isUsDisabled();
        // These three checks only turn rows on; a row whose flag is false keeps whatever
        // visibility the layout gives it.
        if(AccountState.showAshare){
            ashareLayout.setVisibility(View.VISIBLE);
        }
        if (AccountState.showUs) {
            usLayout.setVisibility(View.VISIBLE);
        }
        if (AccountState.showFuture) {
            futureLayout.setVisibility(View.VISIBLE);
        }
        // Without a quote login every label gets an unknown-status string parsed as HTML, and the
        // us and future rows are hidden even if switched on above, while the A-share row keeps its
        // visibility.
        if(!AuthenticationUtils.quoteLoggedIn){
            hkRight.setText(Html.fromHtml(AppBridge.getFormattedString(R.string.quote_right_umsfailed_hk_unknown)));
            ashareRight.setText(Html.fromHtml(AppBridge.getFormattedString(R.string.quote_right_umsfailed_unknown)));
            usRight.setText(Html.fromHtml(AppBridge.getFormattedString(R.string.quote_right_umsfailed_unknown)));
            usLayout.setVisibility(View.GONE);
            futureRight.setText(Html.fromHtml(AppBridge.getFormattedString(R.string.quote_right_umsfailed_unknown)));
            futureLayout.setVisibility(View.GONE);
        }else {
            // If none of the three hk checks match, hkRight keeps the text from the layout; the us
            // chain below behaves the same way.
            if(AccountState.isHkDelayed()){
                hkRight.setText(AppBridge.getFormattedString(R.string.quote_right_dl));
            }else if(AccountState.isHkRealTime()){
                // The real-time string is formatted with the quote source as its argument.
                hkRight.setText(AppBridge.getFormattedString(R.string.quote_right_rt,AppStateHelper.getQuoteSource()));
            }else if(AccountState.isHkSs()){
                hkRight.setText(AppBridge.getFormattedString(R.string.quote_right_ss));
            }
            // Accounts with no A-share right get the bare na text; otherwise the label reads like
            // sh_prefix + dl text, then " / ", then sz_prefix + ss text.
            if(AccountState.hasNoAshareRight()){
                ashareRight.setText(AppBridge.getFormattedString(R.string.quote_right_na));
            }else{
                ashareRight.setText(getShRightText()+" / "+getSzRightText());
            }
            if(AccountState.isUsDelayed()){
                usRight.setText(AppBridge.getFormattedString(R.string.quote_right_dl));
            }else if(AccountState.isUsRealTime()){
                usRight.setText(AppBridge.getFormattedString(R.string.quote_right_us_rt));
            }else if(AccountState.isUsSs()){
                usRight.setText(AppBridge.getFormattedString(R.string.quote_right_ss));
            }
            // Feature 7100 decides the future row: with it the row shows the ss text, without it
            // the row shows na and is hidden, overriding the showFuture check above.
            if(AuthenticationUtils.isFeature7100()){
                futureRight.setText(AppBridge.getFormattedString(R.string.quote_right_ss));
            }else{
                futureRight.setText(AppBridge.getFormattedString(R.string.quote_right_na));
                futureLayout.setVisibility(View.GONE);
            }
        }
    }
	@Override
	public void sendRequest() {
	}

	/**
	 * Clicks the parent's back button and returns true so the press is treated as handled here.
	 */
	@Override
	public boolean onBackPressed() {
		SettingMainFragment.getInstance().backButton.performClick();
		return true;
	}

	@Override
	public void _refreshUI(Message msg) {
	}
}
