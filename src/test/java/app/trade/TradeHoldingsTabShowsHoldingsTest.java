package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.portfolio3.TradeStorage;
import stubs.server.TradeServer;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeHoldingsTabShowsHoldingsTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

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
}
