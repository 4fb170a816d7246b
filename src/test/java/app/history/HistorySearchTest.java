package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.nstd.msg.Order;

import com.talrotia.android.iq.components.xlistview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Duration;

import app.trade.TradeLogin;
import app.trade.TradeMainFragment;
import stubs.server.TradeServer;

/** From the start: the trade hub's history tab searches past orders by date range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class HistorySearchTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** An order placed yesterday is a row of the default search (the days before the trade date). */
    @Test
    public void searchShowsYesterdaysOrder() throws Exception {
        TradeMainFragment hub = TradeLogin.openHub(4);
        TradeServer.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1));
        TradeLogin.buy700(380.0, 100);
        TradeServer.clock = Clock.systemDefaultZone();

        HistoryFragment history = TradeLogin.page(hub, HistoryFragment.class);
        assertTrue(TradeLogin.waitFor(() -> history.getView() != null));
        ((Button) history.rootView.findViewById(R.id.history_search)).performClick();
        XListView list = (XListView) history.rootView.findViewById(R.id.history_list);
        assertTrue(TradeLogin.waitFor(() -> history.orderList != null && !history.orderList.isEmpty()
                && list.getVisibility() == View.VISIBLE));
        assertEquals("700", ((Order) history.orderList.get(0)).getSecId());
    }
}
