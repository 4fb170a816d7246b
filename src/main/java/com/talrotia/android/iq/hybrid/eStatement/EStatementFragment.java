package com.talrotia.android.iq.hybrid.eStatement;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import app.account.AppConfig;
import app.login.SessionStore;

/**
 * The client's e-statements: the broker's statement web page (AppConfig.estmtUrl) for the session
 * logged in, in the app language.
 */
public class EStatementFragment extends RefreshContentFragment {

    protected WebView webView;

    /** The page this fragment shows. */
    protected String pageUrl() {
        return AppConfig.estmtUrl;
    }

    /** The page with the session id and the language of the app. */
    protected String sessionUrl() {
        Object sessionId = SessionStore.values.get("sessionId");
        return pageUrl() + "?sessionId=" + (sessionId == null ? "" : sessionId) + "&lang=" + SettingHelper.getLanTopicCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(sessionUrl());
        return webView;
    }

    @Override
    public void sendRequest() {
        if (webView != null) {
            webView.loadUrl(sessionUrl());
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
