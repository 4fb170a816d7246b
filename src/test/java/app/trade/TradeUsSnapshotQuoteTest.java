package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The US order ticket with a US real-time-snapshot login (demo2, module 11092): the US ticket's quote. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeUsSnapshotQuoteTest {

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    /**
     * A snapshot login never opens the US stream: the ticket's quote of a typed symbol is asked once
     * over HTTP (the quote model's SecServlet) and shows the server's last price and change.
     */
    @Test
    public void snapshotLoginTicketShowsServerPrice() throws Exception {
        USOrderTicket ticket = TradeLogin.openTicket("US", page -> page.usMarketFragment);

        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("AAPL");
        assertTrue(TradeLogin.waitFor(() -> ticket.stockCodeInput.getAdapter().getCount() > 0));
        ticket.stockCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the quote server's last price of US.AAPL and its change from the previous close (189.84)
        assertTrue("no quote: [" + ticket.nominalText.getText() + "]",
                TradeLogin.waitFor(() -> "191.560".equals(ticket.nominalText.getText().toString())));
        assertEquals("+1.720", ticket.quoteDiffText.getText().toString());
    }
}
