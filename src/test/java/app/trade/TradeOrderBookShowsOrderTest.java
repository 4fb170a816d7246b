package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.LoggedInStart;
import app.portfolio3.TradeStorage;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeOrderBookShowsOrderTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** An order sent from the ticket shows in the order book tab; a tap on its row opens its detail, with its fill. */
    @Test
    public void orderBookShowsOrder() throws Exception {
        TradeMainFragment hub = TradeLogin.openHub(1);
        TradeLogin.buyAndFill700();
        OrderStatusFragment book = hub.portfolioFragment;
        assertTrue(TradeLogin.waitFor(() -> book.getView() != null && TradeStorage.getTrades().size() == 1
                && book.orderAdapter.getCount() == 1));
        com.talrotia.android.iq.nstd.msg.Order order = (com.talrotia.android.iq.nstd.msg.Order) TradeStorage.getOrders().get(0);
        assertEquals("700", order.getSecId());
        assertEquals(100, order.getQty(), 0);

        ViewGroup list = book.getView().findViewById(R.id.listView);
        // The order list is laid out inside the window, with a height (not pushed below it by the page's other views).
        int[] at = new int[2];
        assertTrue(TradeLogin.waitFor(() -> {
            list.getLocationInWindow(at);
            return list.getHeight() > 0 && at[1] >= 0 && at[1] + list.getHeight() <= list.getRootView().getHeight();
        }));
        book.orderAdapter.getView(0, null, list).findViewById(R.id.linearLayout).performClick();
        OrderDetailFragment[] detail = new OrderDetailFragment[1];
        assertTrue(TradeLogin.waitFor(() -> {
            detail[0] = LoggedInStart.find(hub.getChildFragmentManager(), OrderDetailFragment.class);
            return detail[0] != null && detail[0].getView() != null
                    && ((TableLayout) detail[0].getView().findViewById(R.id.tableLayout_price)).getChildCount() == 1;
        }));
        android.view.View view = detail[0].getView();
        assertEquals("100", ((TextView) view.findViewById(R.id.tv_orderDetail_totalQty)).getText().toString());
        TableRow priceRow = (TableRow) ((TableLayout) view.findViewById(R.id.tableLayout_price)).getChildAt(0);
        assertEquals(379.8, Double.parseDouble(((TextView) priceRow.getChildAt(0)).getText().toString()), 0.0001);
        TableRow qtyRow = (TableRow) ((TableLayout) view.findViewById(R.id.tableLayout_Qty)).getChildAt(0);
        assertEquals("100", ((TextView) qtyRow.getChildAt(0)).getText().toString());
    }
}
