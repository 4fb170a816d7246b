package app.trade;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A grey-market (GM) order from the trade hub's order ticket (menu 40, tab 0, market GM). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeGmOrderTicketTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** The market picker's GM entry shows the GM ticket; code, price, quantity, buy, confirm: the order is in the book. */
    @Test
    public void gmBuyLandsInBook() throws Exception {
        GmOrderTicketFragment ticket = TradeLogin.openTicket("GM", page -> page.gmMarketFragment);

        TradeLogin.typeCode(ticket.stockCodeInput, "2655", ticket.priceInput);
        TradeLogin.waitFor(() -> false, 500);
        TradeLogin.enterAndBuy(ticket.priceInput, "12.5", ticket.qtyInput, "1000", ticket.bidButton);

        TradeLogin.assertFirstOrder("GM", null, "B", 1000, 12.5);
    }
}
