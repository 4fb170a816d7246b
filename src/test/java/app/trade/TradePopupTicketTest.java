package app.trade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Buy from the pop-up ticket that a broker message's order link opens (menu 120). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradePopupTicketTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @Test
    public void messageOrderLinkOpensTicketAndBuyLandsInBook() throws Exception {
        TradeBidAskTicket ticket = TradeLogin.tapMessageOrderLink(TradeLogin.startAndLogin("demo2", "Passw0rd2"));
        assertNotNull(ticket);
        PopupWindow popup = ticket.popup;
        assertTrue(popup.isShowing());
        View root = popup.getContentView();
        ((EditText) root.findViewById(R.id.trade_price)).setText("380");
        ((EditText) root.findViewById(R.id.trade_qty)).setText("300");
        root.findViewById(R.id.confirm).performClick();
        TradeLogin.confirmOrder();

        TradeLogin.assertFirstOrder(null, "700", "B", 300, 380.0);
    }
}
