package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.nstd.msg.AlgoOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.portfolio3.TradeStorage;
import stubs.server.TradeServer;

import java.time.Clock;
import java.time.Duration;

/** An HK condition (stop) order from the order ticket's condition tab (menu 40, tab 0), cancelled from the order book's condition tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeConditionOrderTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /**
     * Condition tab, condition type stop (the second of the types the server's settings offer), code,
     * stop price, price and quantity, buy, confirm: the condition order is listed in the session's
     * condition order book, in effect. A second one, a minute later, is listed before it (newest first,
     * as orders are); its cancel in the order book's condition list cancels it.
     */
    @Test
    public void stopOrderIsListedAndCancelled() throws Exception {
        PlaceOrderHKFragment ticket = TradeLogin.openTicket(null, page -> page.localMarketFragment);
        TradeMainFragment hub = TradeMainFragment.instance;
        ticket.conditionOrderTab.performClick();
        assertEquals("1", ticket.algoOrderTypes.get(ticket.selectedAlgoIndex));
        ticket.getView().findViewById(R.id.conditionType_ll).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = (ListView) types.findViewById(R.id.sort_list);
        list.performItemClick(null, 1, 1);
        assertEquals("3", ticket.algoOrderTypes.get(ticket.selectedAlgoIndex));

        TradeLogin.typeCode(ticket.stockCodeInput, "700", ticket.priceInput);
        assertTrue(TradeLogin.waitFor(() -> ticket.stockInfo.getLotSize() == 100));
        // The first order a minute before the second (the server stamps orders with its clock).
        TradeServer.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(-1));
        ticket.stopPriceInput.setText("370");
        TradeLogin.enterAndBuy(ticket.priceInput, "371", ticket.qtyInput, "100", ticket.bidButton);
        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getAlgoOrders().size() == 1));
        TradeServer.clock = Clock.systemDefaultZone();
        ticket.stopPriceInput.setText("360");
        TradeLogin.enterAndBuy(ticket.priceInput, "361", ticket.qtyInput, "100", ticket.bidButton);

        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getAlgoOrders().size() == 2));
        AlgoOrder algo = (AlgoOrder) TradeStorage.getAlgoOrders().get(0);
        AlgoOrder first = (AlgoOrder) TradeStorage.getAlgoOrders().get(1);
        assertEquals(360.0, algo.getInstructions().get(0).getConditionPrice(), 0.0001);
        assertEquals(370.0, first.getInstructions().get(0).getConditionPrice(), 0.0001);
        assertEquals("3", algo.getAlgoOrderType());
        assertEquals("E", algo.getAlgoOrderStatus());

        // Order book tab, its condition order list: the row's cancel, then the confirm dialog's confirm.
        TradeLogin.viewOf(hub.getView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(1);
        OrderStatusFragment book = hub.portfolioFragment;
        assertTrue(TradeLogin.waitFor(() -> book.getView() != null && book.algoAdapter.getCount() == 2));
        book.conditionOrderTab.performClick();
        android.view.View row = book.algoAdapter.getView(0, null, (android.view.ViewGroup) book.getView().findViewById(R.id.algo_listView));
        assertEquals("In effect", ((android.widget.TextView) row.findViewById(R.id.algo_order_status)).getText().toString());
        row.findViewById(R.id.order_cancel).performClick();
        TradeLogin.confirmOrder();

        assertTrue(TradeLogin.waitFor(() -> "CN".equals(((AlgoOrder) TradeStorage.getAlgoOrders().get(0)).getAlgoOrderStatus())));
        row = book.algoAdapter.getView(0, null, (android.view.ViewGroup) book.getView().findViewById(R.id.algo_listView));
        assertEquals("Cancelled", ((android.widget.TextView) row.findViewById(R.id.algo_order_status)).getText().toString());
        assertEquals(android.view.View.INVISIBLE, row.findViewById(R.id.order_cancel).getVisibility());
    }
}
