package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.portfolio3.TradeStorage;
import stubs.server.TradeServer;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeHoldingsTabShowsHoldingsTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /**
     * Holdings booked at the trade server show on the holdings tab, with a buy that filled while the order
     * page was shown: 500 held and 300 bought show as 800 when the tab is opened.
     */
    @Test
    public void holdingsTabShowsHoldings() throws Exception {
        TradeServer.deposit("C1000002", "HKD", TradeServer.openingCash);
        TradeServer.bookIn("C1000002", "SEHK", "700", "HKD", 500, 300.0);
        TradeMainFragment hub = TradeLogin.openHub(0);
        PortfolioFragment holdings = TradeLogin.page(hub, PortfolioFragment.class);
        assertTrue(TradeLogin.waitFor(() -> holdings.getView() != null && TradeStorage.getPortfolios().size() > 0));
        assertEquals("700", TradeStorage.getPortfolios().get(0).getSecId());
        TradeLogin.buy700(380.0, 300);
        TradeServer.quote("SEHK", "700", 379.8);
        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getPortfolios().get(0).getOnHandQty() == 800));

        // A tap on the holdings tab: the pager moves to it.
        TradeLogin.viewOf(hub.getView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(2);
        ListView list = holdings.getView().findViewById(R.id.listView);
        String[] shown = new String[1];
        TradeLogin.waitFor(() -> {
            View row = holdings.adapter.getCount() == 1 ? holdings.adapter.getView(0, null, list) : null;
            shown[0] = row == null ? null : ((TextView) row.findViewById(R.id.order_stockonhand)).getText().toString();
            return "800".equals(shown[0]);
        });
        assertEquals("800", shown[0]);
    }
}
