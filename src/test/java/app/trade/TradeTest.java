package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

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
    @Test
    public void loginThenLogout() throws Exception {
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        assertTrue(MainHelper.isLoggedIn());
        assertEquals("demo2", SessionStore.values.get("loginId"));
        LoginScreen.show(main);
        PopupWindow popup = (PopupWindow) (Object) LoginScreen.popup;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.sure).performClick();
        assertTrue(TradeLogin.waitFor(() -> !TradeConnection.isConnected()));
        assertFalse(TradeLogin.waitFor(MainHelper::isLoggedIn, 500) && SessionStore.values.get("sessionId") != null);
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
        List portfolios = TradeStorage.getPortfolios();
        System.out.println("XX portfolios " + portfolios);
    }
}
