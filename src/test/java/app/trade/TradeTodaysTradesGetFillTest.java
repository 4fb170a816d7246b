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
public class TradeTodaysTradesGetFillTest {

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
    public void todaysTradesGetFill() throws Exception {
        TradeLogin.openHub(3);
        TradeLogin.buy700(380.0, 100);
        TradeServer.quote("SEHK", "700", 379.8);
        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getTrades().size() == 1));
        assertEquals(100, ((com.talrotia.android.iq.nstd.msg.Order) TradeStorage.getOrders().get(0)).getFillQty(), 0);
    }
}
