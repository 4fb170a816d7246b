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
public class TradeOrderBookShowsOrderTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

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
}
