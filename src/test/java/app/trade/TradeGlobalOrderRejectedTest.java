package app.trade;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.portfolio3.TradeStorage;
import app.res.IdRes;
import stubs.server.LoginServer;

/** A global-equities buy beyond the client's cash in the stock's currency is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeGlobalOrderRejectedTest {

    private final List<String> exchanges = LoginServer.accounts.get("demo2").exchanges;

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @After
    public void giveBackExchanges() {
        TradeGlobalOrderTicketTest.giveBack(exchanges);
    }

    /** 200 D05 at 38.50 (SGD 7,700) with SGD 1,000: the ticket shows the server's refusal and the book stays empty. */
    @Test
    public void buyBeyondCashIsRefused() throws Exception {
        GlobalOrderTicketFragment ticket = TradeGlobalOrderTicketTest.openTicket(exchanges, 1000);
        TradeGlobalOrderTicketTest.buy(ticket, "D05", "38.5", "200");

        assertTrue(TradeLogin.waitFor(() -> {
            Dialog result = ShadowDialog.getLatestDialog();
            TextView info = result == null || !result.isShowing() ? null : result.findViewById(IdRes.info);
            return info != null && String.valueOf(info.getText()).contains("Insufficient buying power");
        }));
        TradeLogin.waitFor(() -> false, 500);
        assertTrue(TradeStorage.getOrders().isEmpty());
    }
}
