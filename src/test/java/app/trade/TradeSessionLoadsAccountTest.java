package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeSessionLoadsAccountTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** The trade socket opens with the session and fills the cache with the client's account. */
    @Test
    public void tradeSessionLoadsAccount() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        assertTrue(TradeLogin.waitFor(() -> TradeConnection.isConnected() && TradeStorage.getAccount("C1000002", "HKD") != null));
        assertEquals(1000000.0, TradeStorage.getAccount("C1000002", "HKD").getCurrentBal(), 0.001);
    }
}
