package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.talrotia.android.iq.TestMyApplication;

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
        TradeLogin.enterAndBuy(ticket.priceInput, "12.5", ticket.qtyInput, "1000", ticket.bidButton);

        TradeLogin.assertFirstOrder("GM", null, "B", 1000, 12.5);
    }
}
