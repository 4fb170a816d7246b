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
import stubs.server.LoginServer;
import stubs.server.TradeServer;

/** J24: an A-share (SH/SZ) order from the trade hub's order ticket (menu 40, tab 0, market ASHG). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeAShareOrderTicketTest {

    @Before
    public void freshTradeServer() {
        TradeServer.reset();
    }

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
        LoginServer.accounts.get("demo2").exchanges.remove("ASHG");
    }

    /**
     * An account with China A shares gets the A-share ticket; code (its quote shows), price, quantity, buy,
     * confirm: the order is in the book.
     */
    @Test
    public void aShareBuyLandsInBook() throws Exception {
        LoginServer.accounts.get("demo2").exchanges.add("ASHG");
        TradeServer.deposit("C1000002", "HKD", TradeServer.openingCash);
        TradeServer.deposit("C1000002", "CNY", 500000);
        TradeMainFragment hub = TradeLogin.openHub(0);
        PlaceOrderWithQuoteFragment page = TradeLogin.page(hub, PlaceOrderWithQuoteFragment.class);
        TradeLogin.pickMarket(page, "ASHG");
        assertTrue(TradeLogin.waitFor(() -> page.astockFragment != null && page.astockFragment.getView() != null));
        PlaceOrderAShareFragment ticket = page.astockFragment;

        assertTrue(ticket.stockCodeInput.requestFocus());
        ticket.stockCodeInput.setText("600519");
        ticket.priceInput.requestFocus();
        TradeLogin.waitFor(() -> false, 500);
        assertEquals("600519", ticket.stockCodeInput.getText().toString());
        // The ticket's quote comes from the login's quote host (ccds): the last price of SH.600519.
        assertTrue(TradeLogin.waitFor(() -> "1,541.500".equals(String.valueOf(ticket.nominalText.getText()))));
        TradeLogin.enterAndBuy(ticket.priceInput, "1540", ticket.qtyInput, "100", ticket.bidButton);

        TradeLogin.assertFirstOrder("ASHG", "600519", "B", 100, 1540.0);
    }
}
