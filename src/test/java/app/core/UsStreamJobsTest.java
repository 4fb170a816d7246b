package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.login.LoggedInStart;
import app.res.IdRes;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.QuoteServer;

/** US streaming: a user with US streaming rights, logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class UsStreamJobsTest {

    /**
     * After the login the US core logs in over HTTP and opens the US quote stream; menu 93's
     * US stock list sorts over the stream and subscribes the sorted codes' quotes, which show in
     * the rows; a trade on the server is pushed: the list re-sorts and the row shows the new price.
     */
    @Test
    public void usStockListStreamsLivePrices() throws Exception {
        LoggedInStart.startAndLoginWithQuoteRight("11093");
        // the menu tap (the restarted main activity's first pages may still be opening the home)
        MarketTabFragment market = LoggedInStart.openMenu(93, MarketTabFragment.class);
        View[] view = new View[1];
        boolean streamed = LoggedInStart.waitFor(() -> {
            view[0] = market.getView();
            return view[0] != null && "191.560".equals(price(view[0], 0));
        });
        assertTrue("no streamed rows: " + MarketTabJobsTest.rows(view[0]) + " " + price(view[0], 0), streamed);
        assertEquals(List.of("AAPL", "KO", "MSFT"), MarketTabJobsTest.rows(view[0]));
        assertEquals("59.470", price(view[0], 1));

        QuoteServer.trade("US.KO", "60.10", 500);
        // KO's % change (+1.66) now tops AAPL's: the pushed sort moves it up, with its pushed price
        boolean pushed = LoggedInStart.waitFor(() -> "60.100".equals(price(view[0], 0)));
        assertTrue("no pushed price: " + MarketTabJobsTest.rows(view[0]) + " " + price(view[0], 0), pushed);
        assertEquals(List.of("KO", "AAPL", "MSFT"), MarketTabJobsTest.rows(view[0]));
    }

    /** The price the list's row at the position shows. */
    static String price(View root, int position) {
        ListView list = (ListView) root.findViewById(IdRes.listView);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter == null || adapter.getCount() <= position) {
            return null;
        }
        View price = adapter.getView(position, null, list).findViewById(IdRes.priceTxt);
        return price instanceof TextView ? String.valueOf(((TextView) price).getText()) : null;
    }
}
