package com.talrotia.android.iq.hybrid.FundIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.components.TabPagerStrip;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.account.AppConfig;
import app.login.SessionStore;
import app.trade.TradeLogin;
import app.trade.TradeMainFragment;
import app.ui.AppBridge;

/** J34: the trade hub's fund in/out tab, from the start and a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class FundInOutTest {

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    /**
     * Logged in (the login's modules include 10002), a tap on the hub's "fund in/out" tab loads the
     * broker's fund in/out page, and the page's start-up prompt gets the account and the session.
     */
    @Test
    public void fundTabLoadsFundPageForAccount() throws Exception {
        TradeMainFragment hub = TradeLogin.openHub(0);
        TabPagerStrip strip = TradeLogin.viewOf(hub.getView(), TabPagerStrip.class);
        TextView tab = TradeLogin.tabTitled(strip, AppBridge.getFormattedString(R.string.trade_fund_io));
        assertNotNull("fund in/out tab", tab);
        tab.performClick();
        FundInOutFragment[] fund = new FundInOutFragment[1];
        assertTrue(TradeLogin.waitFor(() -> {
            fund[0] = TradeLogin.page(hub, FundInOutFragment.class);
            return fund[0] != null && fund[0].getView() != null && fund[0].visible;
        }));
        WebView web = TradeLogin.viewOf(fund[0].getView(), WebView.class);
        assertEquals(AppConfig.acctransUrl, shadowOf(web).getLastLoadedUrl());
        JSONObject init = new JSONObject(fund[0].jsBridge.getInitData());
        assertEquals("C1000002", init.getString("clientId"));
        assertNotNull(SessionStore.values.get("sessionId"));
        assertEquals(SessionStore.values.get("sessionId"), init.getString("sessionId"));
    }
}
