package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.nstd.msg.Order;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.portfolio3.TradeStorage;
import stubs.server.TradeServer;

/** J26: a grey-market (GM) order from the trade hub's order ticket (menu 40, tab 0, market GM). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeGmOrderTicketTest {

    @Before
    public void freshTradeServer() {
        TradeServer.reset();
    }

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    /** The market picker's GM entry shows the GM ticket; code, price, quantity, buy, confirm: the order is in the book. */
    @Test
    public void gmBuyLandsInBook() throws Exception {
        TradeMainFragment hub = TradeLogin.openHub(0);
        PlaceOrderWithQuoteFragment page = TradeLogin.page(hub, PlaceOrderWithQuoteFragment.class);
        TradeLogin.pickMarket(page, "GM");
        assertTrue(TradeLogin.waitFor(() -> page.gmMarketFragment != null && page.gmMarketFragment.getView() != null));
        GmOrderTicketFragment ticket = page.gmMarketFragment;

        assertTrue(ticket.stockCodeInput.requestFocus());
        ticket.stockCodeInput.setText("2655");
        ticket.priceInput.requestFocus();
        TradeLogin.waitFor(() -> false, 500);
        ticket.priceInput.setText("12.5");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("1000");
        ticket.bidButton.performClick();
        TradeLogin.confirmOrder();

        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getOrders().size() > 0));
        Order order = (Order) TradeStorage.getOrders().get(0);
        assertEquals("GM", order.getExchangeId());
        assertEquals("B", order.getOrderSide());
        assertEquals(1000, order.getQty());
        assertEquals(12.5, Double.parseDouble(order.getPrice()), 0.0001);
    }
}
