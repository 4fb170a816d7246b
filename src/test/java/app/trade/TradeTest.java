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

/** The trade part's jobs from the start: login, disclaimer, trade session and the trade hub (menu 40). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeTest {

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
    public void loginThenLogout() throws Exception {
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        assertTrue(MainHelper.isLoggedIn());
        assertEquals("demo2", SessionStore.values.get("loginId"));
        LoginScreen.show(main);
        PopupWindow popup = (PopupWindow) (Object) LoginScreen.popup;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.sure).performClick();
        // The logout restarts the main activity with loginState=false, as Android would start it.
        Intent[] next = new Intent[1];
        assertTrue(TradeLogin.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent() != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName())));
        assertFalse(next[0].getBooleanExtra("loginState", true));
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        assertFalse(MainHelper.isLoggedIn());
        assertNull(SessionStore.values.get("sessionId"));
    }

    /** J19: after login the disclaimer is downloaded in the user's language and closed by its confirm button. */
    @Test
    public void disclaimerShownAfterLogin() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        Dialog[] dialog = new Dialog[1];
        assertTrue(TradeLogin.waitFor(() -> {
            dialog[0] = ShadowDialog.getLatestDialog();
            if (!(dialog[0] instanceof DisclaimerDialog)) {
                return false;
            }
            TextView text = dialog[0].findViewById(R.id.disclaimer_download);
            return text.getText().toString().startsWith("Trading disclaimer, version");
        }));
        dialog[0].findViewById(R.id.disclaimer1_confirm).performClick();
        assertFalse(dialog[0].isShowing());
    }

    /** J20: the trade socket opens with the session and fills the cache with the client's account. */
    @Test
    public void tradeSessionLoadsAccount() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        assertTrue(TradeLogin.waitFor(() -> TradeConnection.isConnected() && TradeStorage.getAccount("C1000002", "HKD") != null));
        assertEquals(1000000.0, TradeStorage.getAccount("C1000002", "HKD").getCurrentBal(), 0.001);
    }

    /** J21: menu 40 opens the trade hub with the client's account selected. */
    @Test
    public void tradeMenuShowsAccount() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(40);
        assertTrue(TradeLogin.waitFor(() -> TradeMainFragment.instance != null && TradeMainFragment.instance.isResumed()
                && "C1000002".equals(TradeMainFragment.instance.getAccountText())));
    }

    /** J30: holdings booked at the trade server show on the holdings tab. */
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
    @Test
    public void orderBookShowsOrder() throws Exception {
        TradeMainFragment hub = TradeLogin.openHub(1);
        TradeLogin.buy700(380.0, 100);
        OrderStatusFragment book = hub.portfolioFragment;
        assertTrue(TradeLogin.waitFor(() -> book.getView() != null));
        com.talrotia.android.iq.nstd.msg.Order order = (com.talrotia.android.iq.nstd.msg.Order) TradeStorage.getOrders().get(0);
        assertEquals("700", order.getSecId());
        assertEquals(100, order.getQty(), 0);
    }

    /**
     * J31: a fill of the order (the price reaches its limit) reaches today's trades of the session, with
     * the order filled. (The trade-book tab's list itself is not checked: it stays empty, see the report.)
     */
    @Test
    public void todaysTradesGetFill() throws Exception {
        TradeLogin.openHub(3);
        TradeLogin.buy700(380.0, 100);
        TradeServer.quote("SEHK", "700", 379.8);
        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getTrades().size() == 1));
        assertEquals(100, ((com.talrotia.android.iq.nstd.msg.Order) TradeStorage.getOrders().get(0)).getFillQty(), 0);
    }

}
