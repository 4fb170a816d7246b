package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.LoginServer;
import stubs.server.TradeServer;

/** A global-equities order from the trade hub's order ticket (menu 40, tab 0, market Global). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeGlobalOrderTicketTest {

    private final List<String> exchanges = LoginServer.accounts.get("demo2").exchanges;

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @After
    public void giveBackExchanges() {
        giveBack(exchanges);
    }

    /** Gives demo2 back its exchanges (HKG and US). */
    static void giveBack(List<String> exchanges) {
        exchanges.remove("SGX");
        if (!exchanges.contains("US")) {
            exchanges.add(1, "US");
        }
    }

    /**
     * An account that trades Singapore and no US gets the global ticket; a typed symbol is looked up
     * on the trade server, price and quantity, buy, confirm: the order is in the server's book.
     */
    @Test
    public void globalBuyLandsInBook() throws Exception {
        GlobalOrderTicketFragment ticket = openTicket(exchanges, 100000);
        buy(ticket, "D05", "38.5", "200");

        TradeLogin.assertFirstOrder("SGX", "D05", "B", 200, 38.5);
    }

    /**
     * The Global market saved while the account traded no US is not offered once it trades US again: the
     * order page opens on the local market instead of failing.
     */
    @Test
    public void savedGlobalMarketNotOfferedOpensLocal() throws Exception {
        com.talrotia.library.android.util.PrefStore.put(org.robolectric.RuntimeEnvironment.getApplication(), "stockMarket", "Global");
        PlaceOrderHKFragment ticket = TradeLogin.openTicket(null, page -> page.localMarketFragment);
        assertTrue(ticket.isAdded());
    }

    /** Logs demo2 in trading HKG and SGX (no US) with the Singapore dollars given, and opens the hub's global ticket. */
    static GlobalOrderTicketFragment openTicket(List<String> exchanges, double sgd) throws Exception {
        exchanges.remove("US");
        exchanges.add("SGX");
        TradeServer.deposit("C1000002", "HKD", TradeServer.openingCash);
        TradeServer.deposit("C1000002", "SGD", sgd);
        return TradeLogin.openTicket("Global", page -> page.globalMarketFragment);
    }

    /** Types the symbol (taking the server's first suggestion), price and quantity, taps buy and confirms. */
    static void buy(GlobalOrderTicketFragment ticket, String symbol, String price, String qty) throws Exception {
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText(symbol);
        assertTrue(TradeLogin.waitFor(() -> ticket.stockCodeInput.getAdapter().getCount() > 0));
        ticket.stockCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TradeLogin.waitFor(() -> false, 500);
        assertEquals(symbol, ticket.stockCodeInput.getText().toString());

        ticket.priceInput.requestFocus();
        TradeLogin.enterAndBuy(ticket.priceInput, price, ticket.qtyInput, qty, ticket.bidButton);
    }
}
