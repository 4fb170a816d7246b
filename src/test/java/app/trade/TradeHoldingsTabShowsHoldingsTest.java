package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import app.account.LoginScreen;
import app.login.SessionStore;
import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;
import stubs.server.TradeServer;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeHoldingsTabShowsHoldingsTest {

    @Before
    public void freshTradeServer() {
        TradeServer.reset();
    }

    /** J14: the login dialog logs in (restart logged in); the logout popup's confirm logs out. */
    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    @Test
    public void holdingsTabShowsHoldings() throws Exception {
        TradeServer.bookIn("C1000002", "SEHK", "700", "HKD", 500, 300.0);
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(40);
        TradeLogin.waitFor(() -> TradeMainFragment.instance != null && TradeMainFragment.instance.isResumed());
        TradeMainFragment.instance.changeMenu(2);
        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getPortfolios().size() > 0));
        com.talrotia.android.iq.nstd.msg.Portfolio holding = TradeStorage.getPortfolios().get(0);
        assertEquals("700", holding.getSecId());
    }

    /** J29: an order sent from the ticket shows in the order book tab. */
}
