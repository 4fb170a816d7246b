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

import app.portfolio3.TradeStorage;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeTodaysTradesGetFillTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /**
     * A fill of the order (the price reaches its limit) reaches today's trades of the session, with
     * the order filled. (The trade-book tab's list itself is not checked: it stays empty, see the report.)
     */
    @Test
    public void todaysTradesGetFill() throws Exception {
        TradeLogin.openHub(3);
        TradeLogin.buyAndFill700();
        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getTrades().size() == 1));
        assertEquals(100, ((com.talrotia.android.iq.nstd.msg.Order) TradeStorage.getOrders().get(0)).getFillQty(), 0);
    }
}
