package com.talrotia.android.iq.hybrid.Corporate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.external.utils.SettingHelper;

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

/** The trade hub's corporate-action tab, from the start and a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class CorporateTest {

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    /**
     * Logged in (the login's modules include 10003), a tap on the hub's corporate-action tab makes
     * it the hub's page and loads the broker's corporate-action page for the session, which names the client
     * (an unknown session is refused).
     */
    @Test
    public void corporateTabLoadsPageForSession() throws Exception {
        CorporateFragment page = TradeLogin.openHubTab(AppBridge.getFormattedString(R.string.trade_corporate),
                CorporateFragment.class, p -> TradeMainFragment.instance.childFM == p);
        assertNotNull(SessionStore.values.get("sessionId"));
        String url = shadowOf(TradeLogin.viewOf(page.getView(), WebView.class)).getLastLoadedUrl();
        assertEquals(AppConfig.corpactionUrl + "?sessionId=" + SessionStore.values.get("sessionId")
                + "&lang=" + SettingHelper.getLanTopicCode(), url);
        assertTrue(app.login.LoggedInStart.webPage(url).contains("Corporate actions: main</h1><p>Lee Siu Ming (C1000002)"));
        assertEquals("HTTP 403", app.login.LoggedInStart.webPage(AppConfig.corpactionUrl + "?sessionId=unknown"));
    }
}
