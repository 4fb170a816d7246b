package com.talrotia.android.iq.hybrid.eStatement;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import app.account.AppConfig;
import app.login.SessionStore;

/**
 * The trade screen's e-statement tab: the broker's statement pages (AppConfig.estmtUrl) for the
 * selected account, in a web view. The page is reloaded when the account changes or on refresh.
 */
public class EStatementFragment extends RefreshContentFragment {

    private MyWebView webView;
    private String accountId = "";

    private String pageUrl() {
        // "sc" maps to zh-CN and "eng" to en; any other code falls back to zh-TW, as on the fund pages.
        String lang = SettingHelper.getLanTopicCode().equals("sc") ? "zh-CN" : SettingHelper.getLanTopicCode().equals("eng") ? "en" : "zh-TW";
        return AppConfig.estmtUrl.replace("[DOMAIN]", AppConfig.lastErrorMessage) + "?sessionId="
                + SessionStore.values.get("sessionId") + "&clientId=" + accountId + "&lang=" + lang;
    }

    private void loadPage() {
        if (webView == null) {
            return;
        }
        // "---" and "" both mean no account is selected.
        if (accountId.equals("---") || accountId.equals("")) {
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl(pageUrl());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getContext());
        webView = MyWebView.create(getContext());
        content.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        accountId = AppConfig.appVersion == null ? "" : AppConfig.appVersion;
        loadPage();
        return content;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page follows the account chosen on the trade screen.
        if (isVisibleToUser && AppConfig.appVersion != null && !accountId.equals(AppConfig.appVersion)) {
            accountId = AppConfig.appVersion;
            loadPage();
        }
    }

    @Override
    public void sendRequest() {
        loadPage();
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
