package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LoginServer;
import stubs.server.TradeServer;

/** An A-share (SH/SZ) order from the trade hub's order ticket (menu 40, tab 0, market ASHG). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeAShareOrderTicketTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @After
    public void leaveNoLogin() {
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
        PlaceOrderAShareFragment ticket = TradeLogin.openTicket("ASHG", page -> page.astockFragment);

        TradeLogin.typeCode(ticket.stockCodeInput, "600519", ticket.priceInput);
        TradeLogin.waitFor(() -> false, 500);
        assertEquals("600519", ticket.stockCodeInput.getText().toString());
        // The ticket's quote comes from the login's quote host (ccds): the last price of SH.600519.
        assertTrue(TradeLogin.waitFor(() -> "1,541.500".equals(String.valueOf(ticket.nominalText.getText()))));
        TradeLogin.enterAndBuy(ticket.priceInput, "1540", ticket.qtyInput, "100", ticket.bidButton);

        TradeLogin.assertFirstOrder("ASHG", "600519", "B", 100, 1540.0);
    }
}
