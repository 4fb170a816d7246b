package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An HK stock order from the trade hub's order ticket (menu 40, tab 0, local market). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class TradeHkOrderTicketTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /**
     * A typed code gets the stock's name and board lot from the quote server; price and quantity, buy,
     * confirm: the order comes back in the session's order book from the trade server.
     */
    @Test
    public void typedCodeGetsQuoteAndBuyLandsInBook() throws Exception {
        PlaceOrderHKFragment ticket = TradeLogin.openTicket(null, page -> page.localMarketFragment);
        TradeLogin.typeCode(ticket.stockCodeInput, "700", ticket.priceInput);
        assertTrue(TradeLogin.waitFor(() -> ticket.stockInfo.getLotSize() == 100));
        assertEquals("00700", ticket.stockCodeInput.getText().toString());
        assertEquals("騰訊控股", ticket.stockNameLabel.getText().toString());
        assertEquals("100 / " + ticket.getString(R.string.OrdTicket_Lot), ticket.lotLabel.getText().toString());
        // The quote time (the quote server's code info) reads as a date and time, not a raw number.
        assertTrue(TradeLogin.waitFor(() -> ticket.quoteTimeLabel.getText().toString().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}")));
        // The ticket lies inside its page, from its code field to its buy and sell buttons, which have words.
        for (android.widget.TextView view : new android.widget.TextView[]{ticket.stockCodeInput, ticket.bidButton, ticket.askButton}) {
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(view.getGlobalVisibleRect(shown) && view.getHeight() > 0);
            assertEquals(view.getWidth() + "x" + view.getHeight(), shown.width() + "x" + shown.height());
        }
        assertEquals(ticket.getString(R.string.OrdTicket_Bid), ticket.bidButton.getText().toString());
        assertEquals(ticket.getString(R.string.OrdTicket_Ask), ticket.askButton.getText().toString());

        TradeLogin.enterAndBuy(ticket.priceInput, "380", ticket.qtyInput, "200", ticket.bidButton);

        TradeLogin.assertFirstOrder(null, "00700", "B", 200, 380.0);
    }
}
