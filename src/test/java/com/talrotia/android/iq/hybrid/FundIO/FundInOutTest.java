package com.talrotia.android.iq.hybrid.FundIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.account.AppConfig;
import app.login.SessionStore;
import app.trade.TradeLogin;
import app.ui.AppBridge;

/** The trade hub's fund in/out tab, from the start and a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class FundInOutTest {

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    /**
     * Logged in (the login's modules include 10002), a tap on the hub's "fund in/out" tab loads the
     * broker's fund in/out page (answered by the server), and the page's start-up prompt gets the account and the session.
     */
    @Test
    public void fundTabLoadsFundPageForAccount() throws Exception {
        FundInOutFragment fund = TradeLogin.openHubTab(AppBridge.getFormattedString(R.string.trade_fund_io),
                FundInOutFragment.class, f -> f.visible);
        WebView web = TradeLogin.viewOf(fund.getView(), WebView.class);
        assertEquals(AppConfig.acctransUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(app.login.LoggedInStart.webPage(AppConfig.acctransUrl).contains("<h1>Fund in/out: main</h1>"));
        JSONObject init = new JSONObject(fund.jsBridge.getInitData());
        assertEquals("C1000002", init.getString("clientId"));
        assertNotNull(SessionStore.values.get("sessionId"));
        assertEquals(SessionStore.values.get("sessionId"), init.getString("sessionId"));
    }
}
