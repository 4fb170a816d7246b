package app.history;

import static org.junit.Assert.assertTrue;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.trade.TradeLogin;
import app.trade.TradeMainFragment;
import stubs.server.TradeServer;

/** J32 from the start: the trade hub's history tab (menu 40, tab 4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class HistoryTest {

    @Before
    public void freshTradeServer() {
        TradeServer.reset();
    }

    /** J32: the history tab's search lists the past orders of the date range. */
    @Test
    public void historySearchListsOrders() throws Exception {
        TradeMainFragment hub = TradeLogin.openHub(4);
        TradeLogin.buy700(380.0, 100);
        HistoryFragment history = TradeLogin.page(hub, HistoryFragment.class);
        history.getView().findViewById(R.id.search_btn).performClick();
        assertTrue(TradeLogin.waitFor(() -> history.orderList != null && history.orderList.size() == 1));
    }
}
