package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.talrotia.android.iq.TestMyApplication;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.portfolio3.TradeStorage;
import stubs.server.QuoteServer;
import stubs.server.TradeServer;

/** A US stock order from the trade hub's order ticket (menu 40, tab 0, market US). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeUsOrderTicketTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /**
     * The market picker's US entry shows the US ticket; a typed symbol is looked up on the trade server
     * (its suggestion sets the settlement currency) and its quote comes over the US core's stream (a
     * US-streaming login); price and quantity, buy, confirm: the order comes back in the order book, whose tab
     * names its stock right.
     */
    @Test
    public void symbolLookupAndBuyLandsInBook() throws Exception {
        // The client holds Hong Kong and US dollars (each a settlement account of the login's account info).
        TradeServer.deposit("C1000002", "HKD", TradeServer.openingCash);
        TradeServer.deposit("C1000002", "USD", 100000);
        // demo2 gets the US streaming right (module 11093) on the server before logging in
        QuoteServer.rights.getJSONObject("demo2").put("11093", new JSONArray());
        USOrderTicket ticket = TradeLogin.openTicket("US", page -> page.usMarketFragment);

        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("AAPL");
        assertTrue(TradeLogin.waitFor(() -> ticket.stockCodeInput.getAdapter().getCount() > 0));
        ticket.stockCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TradeLogin.waitFor(() -> false, 500);
        assertEquals("AAPL", ticket.stockCodeInput.getText().toString());
        assertEquals("USD", ticket.settleCcyText.getText().toString());
        // the quote server's last price of US.AAPL and its change from the previous close (189.84)
        assertTrue("no quote: [" + ticket.nominalText.getText() + "]",
                TradeLogin.waitFor(() -> "191.560".equals(ticket.nominalText.getText().toString())));
        assertEquals("+1.720", ticket.quoteDiffText.getText().toString());

        ticket.priceEdit.setText("190");
        ticket.qtyEdit.requestFocus();
        ticket.qtyEdit.setText("10");
        ticket.bidButton.performClick();
        TradeLogin.confirmOrder();

        TradeLogin.assertFirstOrder("US", "AAPL", "B", 10, 190.0);

        // The order book tab names the order's stock as the server holds it (the securities answer of /i/sec/info, read as UTF-8).
        TradeMainFragment hub = TradeMainFragment.instance;
        TradeLogin.viewOf(hub.getView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(1);
        android.widget.ListView[] book = new android.widget.ListView[1];
        assertTrue(TradeLogin.waitFor(() -> {
            book[0] = hub.portfolioFragment.getView() == null ? null : hub.portfolioFragment.getView().findViewById(com.ettrade.ssplus.android.ffgwm.R.id.listView);
            return book[0] != null && book[0].getAdapter().getCount() > 0
                    && !android.text.TextUtils.isEmpty(((com.talrotia.android.iq.trade.struct.OrderStruct) book[0].getAdapter().getItem(0)).getStockName());
        }));
        String name = ((com.talrotia.android.iq.trade.struct.OrderStruct) book[0].getAdapter().getItem(0)).getStockName();
        org.json.JSONObject aapl = QuoteServer.quotes.get("US.AAPL");
        assertTrue(name, name.equals(aapl.getString("tcName")) || name.equals(aapl.getString("scName")) || name.equals(aapl.getString("enName")));
    }

    /**
     * The system recreates the screen (a configuration change) while the US ticket shows: the screen comes
     * back with the US ticket, and a buy from it reaches the order book.
     */
    @Test
    public void recreatedTicketStillPlacesOrder() throws Exception {
        TradeServer.deposit("C1000002", "HKD", TradeServer.openingCash);
        TradeServer.deposit("C1000002", "USD", 100000);
        android.app.Activity main = TradeLogin.openTicket("US", page -> page.usMarketFragment).getActivity();

        main.recreate();
        USOrderTicket[] shown = new USOrderTicket[1];
        assertTrue(TradeLogin.waitFor(() -> TradeMainFragment.instance != null && TradeMainFragment.instance.getActivity() != main
                && (shown[0] = TradeLogin.page(TradeMainFragment.instance, PlaceOrderWithQuoteFragment.class).usMarketFragment) != null
                && shown[0].getView() != null));
        USOrderTicket ticket = shown[0];
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("AAPL");
        assertTrue(TradeLogin.waitFor(() -> ticket.stockCodeInput.getAdapter().getCount() > 0));
        ticket.stockCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TradeLogin.enterAndBuy(ticket.priceEdit, "190", ticket.qtyEdit, "10", ticket.bidButton);
        TradeLogin.assertFirstOrder("US", "AAPL", "B", 10, 190.0);
        // The quote stream's core outlives the test; the next login starts its own.
        quote.core.CoreConnectionManager.getInstance().dispose();
    }
}
